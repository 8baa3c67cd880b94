package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.dialogWith;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.type;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.talvinix.vvsdk.ui.activity.AtyUserCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * B9 绑定手机：没有手机号的账号登录后 SDK 提示绑定 → 绑定对话框 → 短信验证码 → 后台记下手机号；
 * 之后用户中心“我”显示该手机号已绑定（选项为解绑）。
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

    private static final String PHONE = "13700137000";

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = GameHarness.startBackend();
        GameHarness.seedAccount(backend, "player03", "abc123456", null);
    }

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void bindAfterLogin() {
        GameActivity game = GameHarness.startInitialized();
        GameHarness.login(game, "player03", "abc123456");
        click(view(dialogWith("btn_bind"), "btn_bind"));
        Dialog bind = dialogWith("btn_sendVerifyCode");
        type(view(bind, "edit_account"), PHONE);
        click(view(bind, "btn_sendVerifyCode"));
        GameHarness.toast("验证码发送中，请稍候");
        type(view(bind, "edit_verifyCode"), backend.smsCode(PHONE, 5));
        click(view(bind, "btn_confirm"));
        GameHarness.toast("绑定成功");
        waitFor("bind dialog closed", () -> !bind.isShowing());
        assertEquals(PHONE, backend.account("player03").get("phone"));

        game.showUserCenter();
        AtyUserCenter center = nextActivity(AtyUserCenter.class);
        click(view(center, "rbtn_me"));
        assertEquals("解绑手机", ((TextView) view(center, "tv_phoneOption")).getText().toString());
    }
}
