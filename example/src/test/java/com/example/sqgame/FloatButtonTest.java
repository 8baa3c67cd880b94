package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;

import com.talvinix.vvsdk.model.MainConfig;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import backend.BackendServer;

/**
 * B14 悬浮球：登录后显示（WindowManager 上的悬浮窗），点开后每个菜单项打开用户中心的对应页；长按拖到“隐藏”区域 → FlowClosePopup，
 * 点隐藏后悬浮球不再显示。直播（tab 4，默认菜单）、广场（tab 3，后台下发的菜单）在用户中心打开各自的页面。
 */
@RunWith(RobolectricTestRunner.class)
public class FloatButtonTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void floatButtonMenuOpensUserCenterTabsAndDragHidesIt() throws Exception {
        backend = GameHarness.startBackend();
        ShadowSettings.setCanDrawOverlays(true);   // 玩家已允许游戏显示在其他应用上层（悬浮球）
        backend.seed("account", PayPageTest.payer("floater"));
        GameActivity game = GameHarness.startInitialized();
        GameHarness.login(game, "floater", "abc123456");

        View flow = GameHarness.windowView("flow_image", v -> true).getRootView();
        int type = ((WindowManager.LayoutParams) flow.getLayoutParams()).type;
        System.out.println("[test] float button shown, window type " + type);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, type);

        click(view(flow, "flow_image"));
        GridView menu = (GridView) view(flow, "lv_right");
        assertEquals(View.VISIBLE, view(flow, "lyt_expansionAreaRight").getVisibility());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            int tab = ((MainConfig.MenuItem) menu.getAdapter().getItem(i)).getTabType();
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            AtyUserCenter center = nextActivity(AtyUserCenter.class);
            System.out.println("[test] menu item " + i + " (tab " + tab + ") -> AtyUserCenter tab "
                    + center.getIntent().getIntExtra("EXTRA_KEY_DEFAULT_UI", -1) + ", float button hidden: " + (GameHarness.shownWindowView("flow_image", v -> true) == null));
            assertEquals(tab, center.getIntent().getIntExtra("EXTRA_KEY_DEFAULT_UI", -1));
            if (tab == 4) {   // 直播：直播间列表页
                assertPage(center, "sdk/videoRoomList/videoRoomList/index.html");
            }
            GameHarness.close(center);
        }

        // 长按悬浮球，拖到屏幕下方的“隐藏”区域松手
        View ball = GameHarness.windowView("flow_image", v -> true);
        ball.performLongClick();
        int[] at = new int[2];
        ball.getLocationOnScreen(at);
        GameHarness.touch(ball, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
        GameHarness.touch(ball, MotionEvent.ACTION_MOVE, at[0] + 60, at[1] + 60);
        View zone = GameHarness.windowView("lyt_closeFlow", v -> true);
        zone.getLocationOnScreen(at);
        System.out.println("[test] dragging: FlowClosePopup shows the hide area at " + at[0] + "," + at[1]);
        GameHarness.touch(ball, MotionEvent.ACTION_MOVE, at[0] + 5, at[1] + 5);
        GameHarness.touch(ball, MotionEvent.ACTION_MOVE, at[0] + 6, at[1] + 6);
        GameHarness.touch(ball, MotionEvent.ACTION_UP, at[0] + 6, at[1] + 6);
        View tip = GameHarness.windowView("btn_hide", View::isShown).getRootView();
        assertNull("dropped on the hide area: the float button is gone", GameHarness.shownWindowView("flow_image", v -> true));
        assertEquals(View.VISIBLE, view(tip, "lyt_closeTipSetting").getVisibility());
        System.out.println("[test] dropped: float button gone, FlowClosePopup asks 隐藏/取消; player taps 隐藏");
        click(view(tip, "btn_hide"));
        assertNull(GameHarness.shownWindowView("btn_hide", v -> true));

        game.showUserCenter();          // 回到游戏时也不再显示
        GameHarness.close(nextActivity(AtyUserCenter.class));
        assertNull(GameHarness.shownWindowView("flow_image", v -> true));
    }

    /** 后台下发的菜单里的 tab 3（广场）：新进程（新 sandbox），SDKInit 带着这个菜单 */
    @Test
    @Config(instrumentedPackages = {"com.bramelio.plugin.core", "server.menu"})
    public void serverMenuTab3OpensTheSquarePage() throws Exception {
        backend = GameHarness.startBackend();
        ShadowSettings.setCanDrawOverlays(true);
        GameHarness.seed(backend, "config", "menu", "[{\"menuType\":3,\"menuName\":\"广场\",\"iconUrl\":\"{base}img/tab3.png\"}]");
        backend.seed("account", PayPageTest.payer("floater"));
        GameActivity game = GameHarness.startInitialized();
        GameHarness.login(game, "floater", "abc123456");
        View flow = GameHarness.windowView("flow_image", v -> true).getRootView();
        click(view(flow, "flow_image"));
        GridView menu = (GridView) view(flow, "lv_right");
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        assertPage(nextActivity(AtyUserCenter.class), "sdk/square/index.html");
    }

    /** 用户中心显示该路径的后台页面 */
    private void assertPage(AtyUserCenter center, String path) {
        waitFor(path, () -> GameHarness.shownWebView(view(center, "fly_container")) != null);
        String url = shadowOf(GameHarness.shownWebView(view(center, "fly_container"))).getLastLoadedUrl();
        System.out.println("[test] AtyUserCenter shows " + url);
        assertTrue(url, url.startsWith(backend.url() + path + "?"));
    }
}
