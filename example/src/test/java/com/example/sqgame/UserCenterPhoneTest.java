package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.type;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.talvinix.vvsdk.ui.activity.AtyUserCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** B10 解绑手机、B9 在用户中心绑定手机：用户中心“我” → 解绑（短信验证码）→ 后台去掉手机号 → 再绑定 → 后台记下 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterPhoneTest {

    private static final String PHONE = "13600136000";

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = GameHarness.startBackend();
        GameHarness.seedAccount(backend, "player04", "abc123456", PHONE);
    }

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void unbindAndBindAgain() {
        GameActivity game = GameHarness.startInitialized();
        GameHarness.login(game, "player04", "abc123456");
        game.showUserCenter();
        AtyUserCenter center = nextActivity(AtyUserCenter.class);
        click(view(center, "rbtn_me"));
        assertEquals("解绑手机", phoneOption(center));
        click(view(center, "llyt_modifyPhone"));
        assertEquals("绑定手机号:+86 136****6000", ((TextView) view(center, "tv_bindInfo")).getText().toString());
        click(view(center, "btn_toUnbind"));
        click(view(center, "btn_sendVerifyCode"));
        GameHarness.toast("验证码发送中，请稍候");
        type(view(center, "edit_verifyCode"), backend.smsCode(PHONE, 13));
        click(view(center, "btn_confirm"));
        GameHarness.toast("解绑成功");
        assertNull(backend.account("player04").get("phone"));
        waitFor("personal centre", () -> "绑定手机".equals(phoneOption(center)));

        click(view(center, "llyt_modifyPhone"));
        type(view(center, "edit_account"), PHONE);
        click(view(center, "btn_sendVerifyCode"));
        GameHarness.toast("验证码发送中，请稍候");
        type(view(center, "edit_verifyCode"), backend.smsCode(PHONE, 5));
        click(view(center, "btn_confirm"));
        GameHarness.toast("绑定成功");
        assertEquals(PHONE, backend.account("player04").get("phone"));
        waitFor("personal centre", () -> "解绑手机".equals(phoneOption(center)));
    }

    /** 个人中心里手机一项的文字（不在个人中心时为 null） */
    private static String phoneOption(AtyUserCenter center) {
        TextView option = center.findViewById(center.getResources().getIdentifier("tv_phoneOption", "id", center.getPackageName()));
        return option == null ? null : option.getText().toString();
    }
}
