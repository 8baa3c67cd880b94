package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.dialogWith;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.type;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import backend.BackendServer;

/**
 * A2/B1 登录：游戏调 login → SDK 的登录界面 → 输入账号密码、勾选协议、点登录 → Api/SDKLogin.do →
 * 游戏收到事件 4，悬浮球显示。
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = GameHarness.startBackend();
        GameHarness.seedAccount(backend, "player01", "abc123456", null);
    }

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void loginOnTheSdksScreenTellsTheGameAndShowsTheFloatingButton() {
        ShadowSettings.setCanDrawOverlays(true); // 玩家已允许游戏显示在其他应用上层（悬浮球要这个权限）
        GameActivity game = GameHarness.startInitialized();

        game.login();
        AtyLoginRegister loginScreen = nextActivity(AtyLoginRegister.class);
        type(view(loginScreen, "edit_account"), "player01");
        type(view(loginScreen, "edit_password"), "abc123456");
        ((CheckBox) view(loginScreen, "cbox_protocol")).setChecked(true);
        click(view(loginScreen, "btn_enterGame"));
        waitFor("login event", () -> event(game, 4) != null || event(game, 5) != null);
        assertNull("login failed", event(game, 5));
        assertArrayEquals("event 4 (not a trusteeship account, auto-login allowed)", new Object[]{4, false, true}, event(game, 4));
        assertEquals("the server signed the account in", "1", backend.account("player01").get("logins"));

        Dialog bindTip = dialogWith("btn_bind"); // 没绑手机的账号：先提示绑定，之后才显示悬浮球
        click(view(bindTip, "btn_cancel"));
        assertEquals(View.VISIBLE, GameHarness.windowView("flow_image", v -> true).getRootView().getVisibility());
    }
}
