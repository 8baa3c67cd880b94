package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.dialogWith;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.type;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

/** A8 客服中心：showServiceCenter 在初始化、登录之前各有提示，登录后打开客服页（AtyMLH5 type 4） */
@RunWith(RobolectricTestRunner.class)
public class ServiceCenterTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = GameHarness.startBackend();
        Map<String, String> account = new HashMap<>();
        account.put("account", "player01");
        account.put("password", "abc123456");
        backend.seed("account", account);
    }

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void serviceCenterOpensTheServicePageOnlyAfterInitAndLogin() {
        GameActivity game = GameHarness.startGame();
        game.showServiceCenter();
        waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("[test] before init: " + ShadowToast.getTextOfLatestToast());
        assertEquals("SDK未初始化完成!", ShadowToast.getTextOfLatestToast());

        GameHarness.grantPermissions(game);   // 之前 SDK 只打开了系统的权限对话框
        waitFor("init event", () -> event(game, 1) != null);
        game.showServiceCenter();
        waitFor("toast", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        System.out.println("[test] before login: " + ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        game.login();
        AtyLoginRegister login = nextActivity(AtyLoginRegister.class);
        type(view(login, "edit_account"), "player01");
        type(view(login, "edit_password"), "abc123456");
        ((CheckBox) view(login, "cbox_protocol")).setChecked(true);
        click(view(login, "btn_enterGame"));
        waitFor("login event", () -> event(game, 4) != null);
        Dialog bindTip = dialogWith("btn_bind");
        click(view(bindTip, "btn_cancel"));

        game.showServiceCenter();
        AtyMLH5 service = nextActivity(AtyMLH5.class);
        String url = shadowOf((WebView) ((ViewGroup) view(service, "lyt_wvParent")).getChildAt(0)).getLastLoadedUrl();
        System.out.println("[test] service page type " + service.getIntent().getIntExtra("H5_TYPE", 0) + ": " + url);
        assertEquals(4, service.getIntent().getIntExtra("H5_TYPE", 0));
        Uri uri = Uri.parse(url);
        assertEquals(backend.url() + "service", uri.getScheme() + "://" + uri.getAuthority() + uri.getPath());
        assertEquals(GameActivity.APP_ID, uri.getQueryParameter("gameId"));
        assertEquals(backend.account("player01").get("userId"), uri.getQueryParameter("userId"));
        assertEquals(backend.account("player01").get("token"), uri.getQueryParameter("token"));
    }
}
