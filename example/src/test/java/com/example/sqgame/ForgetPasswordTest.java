package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.type;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.CheckBox;
import android.widget.EditText;

import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** B4 忘记密码：绑定的手机收短信验证码 → 设新密码 → 回到登录界面，旧密码登录失败，新密码登录成功 */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    private static final String PHONE = "13900139000";

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = GameHarness.startBackend();
        GameHarness.seedAccount(backend, "player02", "old123456", PHONE);
    }

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void resetPassword() {
        GameActivity game = GameHarness.startInitialized();
        game.login();
        AtyLoginRegister screen = nextActivity(AtyLoginRegister.class);
        click(view(screen, "tv_forgetPassword"));
        type(view(screen, "edit_account"), PHONE);
        click(view(screen, "btn_sendVerifyCode"));
        GameHarness.toast("验证码发送中，请稍候");
        type(view(screen, "edit_verifyCode"), backend.smsCode(PHONE, 2));
        type(view(screen, "edit_password"), "new123456");
        click(view(screen, "btn_confirm"));
        GameHarness.toast("重置密码成功");

        assertEquals("back on the login screen with the phone", PHONE,
                ((EditText) view(screen, "edit_account")).getText().toString());
        type(view(screen, "edit_password"), "old123456");
        ((CheckBox) view(screen, "cbox_protocol")).setChecked(true);
        click(view(screen, "btn_enterGame"));
        waitFor("login failure", () -> event(game, 5) != null);
        assertEquals("密码不正确", event(game, 5)[1]);
        assertNull(event(game, 4));
        type(view(screen, "edit_password"), "new123456");
        click(view(screen, "btn_enterGame"));
        waitFor("login event", () -> event(game, 4) != null);
    }
}
