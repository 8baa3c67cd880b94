package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.type;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.CheckBox;
import android.widget.EditText;

import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;
import com.talvinix.vvsdk.ui.popup.CommonTipDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * B2 手机号注册：登录界面的“手机注册” → 短信验证码（后台替身记下的）→ 注册 → 以新账号登录（事件 4），
 * 不再提示绑定手机；账号存在本机，下次登录界面填好该手机号。
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRegisterTest {

    private static final String PHONE = "13800138000";

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = GameHarness.startBackend();
    }

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void registerWithSmsCode() {
        GameActivity game = GameHarness.startInitialized();
        game.login();
        AtyLoginRegister screen = nextActivity(AtyLoginRegister.class);
        click(view(screen, "tv_phoneNumberRegister"));
        type(view(screen, "edit_account"), PHONE);
        click(view(screen, "btn_sendVerifyCode"));
        GameHarness.toast("验证码发送中，请稍候");
        type(view(screen, "edit_verifyCode"), backend.smsCode(PHONE, 1));
        type(view(screen, "edit_password"), "abc12345");
        ((CheckBox) view(screen, "cbox_protocol")).setChecked(true);
        click(view(screen, "btn_register"));
        waitFor("login event", () -> event(game, 4) != null || event(game, 5) != null);
        assertNotNull("login event", event(game, 4));
        assertEquals(PHONE, backend.account(PHONE).get("phone"));
        // 手机号已绑定：登录后的链不停在绑定手机的提示上，走到悬浮窗权限的提示
        assertEquals(CommonTipDialog.class, GameHarness.dialogWith("tv_tipContent").getClass());

        game.logout();
        waitFor("logout event", () -> event(game, 13) != null);
        game.login();
        screen = nextActivity(AtyLoginRegister.class);
        assertEquals(PHONE, ((EditText) view(screen, "edit_account")).getText().toString());
    }
}
