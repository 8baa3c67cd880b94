package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/**
 * B6 自动登录：玩家登录后在个人中心打开"自动登录"；游戏下次启动时 login 直接用保存的账号登录
 * （LoginProcessPopup 显示"账号,登录中"），点"切换账号"则进入登录界面（填好了保存的账号；账号下拉列表的
 * "添加其他账号"打开历史账号页，列出它）。
 * 一个场景三次启动，按名称顺序运行：后两次各用一个新的 sandbox（instrumentedPackages 不同），
 * 即新进程，SDK 的静态状态从头开始，设备存储是第一次启动留下的（GameHarness.keepStorage/restoreStorage）。
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AutoLoginTest {

    private static final String STORAGE = "auto-login";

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
    public void start1_loginAndTurnOnAutoLogin() throws Exception {
        GameActivity game = GameHarness.startAndLogin("player01", "abc123456");

        game.showUserCenter();
        AtyUserCenter center = nextActivity(AtyUserCenter.class);
        click(view(center, "rbtn_me"));
        CheckBox autoLogin = (CheckBox) view(center, "switch_autoLogin");
        assertEquals(View.VISIBLE, view(center, "lyt_autoLogin").getVisibility());
        click(autoLogin);
        assertTrue(autoLogin.isChecked());
        GameHarness.close(center);
        GameHarness.keepStorage(STORAGE);
    }

    @Test
    @Config(instrumentedPackages = {"com.bramelio.plugin.core", "next.start.two"})
    public void start2_loginUsesTheSavedAccount() throws Exception {
        GameHarness.restoreStorage(STORAGE);
        GameActivity game = GameHarness.startInitialized();
        game.login();
        PopupWindow progress = loginProgress();
        String loggingIn = RuntimeEnvironment.getApplication().getString(RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("ml_login_ing", "string", RuntimeEnvironment.getApplication().getPackageName()));
        assertEquals("player01," + loggingIn, ((TextView) view(progress.getContentView(), "tv_loginDesc")).getText().toString());
        assertEquals(View.VISIBLE, view(progress.getContentView(), "btn_switchAccount").getVisibility());
        waitFor("auto-login event", () -> event(game, 4) != null || event(game, 5) != null);
        assertNotNull("auto-login failed", event(game, 4));
        assertEquals("the server signed the account in", "1", backend.account("player01").get("logins"));
        assertNull("no login screen", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    @Config(instrumentedPackages = {"com.bramelio.plugin.core", "next.start.three"})
    public void start3_switchAccountGoesToTheLoginScreen() throws Exception {
        GameHarness.restoreStorage(STORAGE);
        GameActivity game = GameHarness.startInitialized();
        game.login();
        click(view(loginProgress().getContentView(), "btn_switchAccount"));
        AtyLoginRegister loginScreen = nextActivity(AtyLoginRegister.class);
        assertEquals("the saved account", "player01", ((EditText) view(loginScreen, "edit_account")).getText().toString());
        GameHarness.idle(3_000); // 被打断的自动登录（进度至少显示 2.5 秒）结束，不通知游戏
        assertNull("the interrupted auto-login is not reported", event(game, 4));

        click(view(loginScreen, "iv_accountListArrow"));   // 账号下拉列表底部的"添加其他账号" → 历史账号页
        ListView dropDown = (ListView) view(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView(), "lv_account");
        click(dropDown.getAdapter().getView(dropDown.getCount() - 1, null, dropDown));
        GameHarness.idle(100);
        assertEquals("history lists the saved account", 1, ((ListView) view(loginScreen, "lv_account")).getCount());
        assertEquals("no 'no history' tip above it", View.GONE, view(loginScreen, "tv_noDataTip").getVisibility());
        loginScreen.onBackPressed();
        GameHarness.idle(100);
        ((CheckBox) view(loginScreen, "cbox_protocol")).setChecked(true);
        click(view(loginScreen, "btn_enterGame")); // 保存的密码已填好
        waitFor("login event", () -> event(game, 4) != null || event(game, 5) != null);
        assertNotNull("login with the saved password failed", event(game, 4));
    }

    /** SDK 的自动登录进度（LoginProcessPopup） */
    private static PopupWindow loginProgress() {
        waitFor("login progress", () -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing();
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
