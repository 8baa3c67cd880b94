package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.dialogWith;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talvinix.vvsdk.ui.activity.AtyMLH5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * A8 客服中心：登录后 showServiceCenter 打开客服页（AtyMLH5 type 4，h5SdkUrl 的 service 加会话参数）。
 * 它与 A7 showUserCenter 同样先查初始化、再查登录：之前只各有提示，不打开界面。
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceCenterTest {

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
    public void serviceCentreAfterInitAndLogin() {
        GameActivity game = GameHarness.startGame();
        game.showServiceCenter();
        waitFor("toast", () -> "SDK未初始化完成!".equals(ShadowToast.getTextOfLatestToast()));
        game.showUserCenter();
        waitFor("toast", () -> ShadowToast.shownToastCount() == 2);
        step("初始化前：" + ShadowToast.getTextOfLatestToast());
        assertEquals("SDK未初始化完成!", ShadowToast.getTextOfLatestToast());

        GameHarness.grantPermissions(game);   // 在此之前 SDK 只打开了系统的权限对话框
        waitFor("init event", () -> event(game, 1) != null);
        game.showServiceCenter();
        waitFor("toast", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        game.showUserCenter();
        waitFor("toast", () -> ShadowToast.shownToastCount() == 4);
        step("登录前：" + ShadowToast.getTextOfLatestToast());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        GameHarness.login(game, "player01", "abc123456");
        click(view(dialogWith("btn_bind"), "btn_cancel"));   // 没绑手机：登录后的绑定提示
        game.showServiceCenter();
        AtyMLH5 service = nextActivity(AtyMLH5.class);
        Uri url = Uri.parse(shadowOf((WebView) ((ViewGroup) view(service, "lyt_wvParent")).getChildAt(0)).getLastLoadedUrl());
        step("客服页 AtyMLH5 type " + service.getIntent().getIntExtra("H5_TYPE", 0) + "：" + url);
        assertEquals(4, service.getIntent().getIntExtra("H5_TYPE", 0));
        assertEquals(backend.url() + "service", url.getScheme() + "://" + url.getAuthority() + url.getPath());
        assertEquals(GameActivity.APP_ID, url.getQueryParameter("gameId"));
        assertEquals(backend.account("player01").get("userId"), url.getQueryParameter("userId"));
        assertEquals(backend.account("player01").get("token"), url.getQueryParameter("token"));
    }

    private static void step(String text) {
        System.out.println("[test] " + text);
    }
}
