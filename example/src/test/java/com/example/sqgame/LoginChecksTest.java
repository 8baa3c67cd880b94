package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.type;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;
import com.talvinix.vvsdk.ui.activity.AtyMLH5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * B1 登录界面的检查：没勾协议（协议链接打开协议页）、账号或密码为空、密码格式不对 → SDK 自己的提示，不发请求；
 * 密码错 → 后台的提示显示在界面上，游戏收到事件 5，界面留着可再试。
 */
@RunWith(RobolectricTestRunner.class)
public class LoginChecksTest {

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
    public void theLoginScreenChecksItsFieldsAndShowsTheServersRefusal() {
        GameActivity game = GameHarness.startInitialized();
        game.login();
        AtyLoginRegister screen = nextActivity(AtyLoginRegister.class);
        CheckBox protocol = (CheckBox) view(screen, "cbox_protocol");
        View login = view(screen, "btn_enterGame");

        type(view(screen, "edit_account"), "player01");
        type(view(screen, "edit_password"), "abc123456");
        protocol.setChecked(false);
        click(login);
        GameHarness.toast(screen.getString(screenString(screen, "ml_protocol_agree_tip")));
        click(view(screen, "tv_clause")); // 先看用户协议
        AtyMLH5 agreement = nextActivity(AtyMLH5.class);
        assertEquals(1, agreement.getIntent().getIntExtra("H5_TYPE", 0));
        WebView page = (WebView) ((ViewGroup) view(agreement, "lyt_wvParent")).getChildAt(0);
        assertEquals(backend.url() + "agree/VVSdk/user_protocol.html", shadowOf(page).getLastLoadedUrl());
        GameHarness.close(agreement);

        protocol.setChecked(true);
        type(view(screen, "edit_password"), "");
        click(login);
        GameHarness.toast(screen.getString(screenString(screen, "ml_account_pwd_disable_blank")));

        type(view(screen, "edit_password"), "abc");
        click(login);
        GameHarness.toast(screen.getString(screenString(screen, "ml_password_format_desc")));
        assertEquals("no login request yet", "0", backend.account("player01").get("logins"));

        type(view(screen, "edit_password"), "abc1234567");
        click(login);
        waitFor("login failed event", () -> event(game, 5) != null);
        assertArrayEquals(new Object[]{5, "密码不正确"}, event(game, 5));
        waitFor("the server's message on screen", () -> ShadowToast.showedToast("密码不正确"));
        assertNull(event(game, 4));
        assertEquals("the login screen is back for another try", View.VISIBLE, screen.getWindow().getDecorView().getVisibility());
        assertFalse(screen.isFinishing());
    }

    private static int screenString(AtyLoginRegister screen, String name) {
        return screen.getResources().getIdentifier(name, "string", screen.getPackageName());
    }
}
