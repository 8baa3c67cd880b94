package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talvinix.vvsdk.ui.activity.AtyNotice;
import com.talvinix.vvsdk.ui.popup.ActivityAdPopup;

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
 * F8 预加载：初始化时 SDK 取公告（SDKNotice.do）、活动广告（SdkStartActivity.do）和菜单图标（初始化应答的 menu），
 * 登录后显示公告与广告；只弹一次的公告和广告在下次启动（新的 sandbox，即新进程，设备存储是第一次留下的）时不再出现。
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PreloadTest {

    private static final String STORAGE = "preload";

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Before
    public void setUp() throws Exception {
        backend = GameHarness.startBackend();
        GameHarness.seed(backend, "account", "account", "player03", "password", "abc123456", "phone", "13800138003");
        GameHarness.seed(backend, "notice", "NoticeID", "n1", "Title", "停服维护公告", "Info", "今晚 2 点停服维护", "OpenNum", "1");
        GameHarness.seed(backend, "notice", "NoticeID", "n2", "Title", "充值返利", "Info", "充值返利活动进行中", "OpenNum", "0");
        GameHarness.seed(backend, "activity", "id", "a1", "H5Url", "{base}sdkactivity/activity.do", "startUpImg", "{base}img/ad1.png", "imgState", "1");
        GameHarness.seed(backend, "activity", "id", "a2", "H5Url", "{base}sdkactivity/activity.do", "startUpImg", "{base}img/ad2.png", "imgState", "3");
        GameHarness.seed(backend, "config", "menu", "[{\"menuType\":1,\"menuName\":\"我的\",\"iconUrl\":\"{base}img/tab1.png\"},"
                + "{\"menuType\":8,\"menuName\":\"礼包\",\"iconUrl\":\"{base}img/tab8.png\"}]");
    }

    @Test
    public void start1_noticesAdsAndTabIconsLoadedAtInitAreShownAfterLogin() throws Exception {
        GameActivity game = GameHarness.startInitialized();
        waitFor("tab icons preloaded", () -> fetched("img/tab1.png") && fetched("img/tab8.png"));
        System.out.println("[test] 初始化后已取菜单图标 img/tab1.png、img/tab8.png");

        GameHarness.login(game, "player03", "abc123456");
        AtyNotice notice = nextActivity(AtyNotice.class);
        String content = shadowOf((WebView) view(notice, "wv_noticeContent")).getLastLoadDataWithBaseURL().data;
        System.out.println("[test] 登录后公告 " + notices(notice) + " 条，第一条：" + content);
        assertEquals(2, notices(notice));
        assertEquals("今晚 2 点停服维护", content);
        click(view(notice, "iv_exit"));
        assertEquals("two ads, one after the other", 2, closeAds());
        assertTrue(fetched("img/ad1.png") && fetched("img/ad2.png"));
        GameHarness.keepStorage(STORAGE);
    }

    /** 下次启动：只弹一次的公告（OpenNum 1）和广告（imgState 1）不再出现，每次都弹的还在 */
    @Test
    @Config(instrumentedPackages = {"com.bramelio.plugin.core", "next.start.preload"})
    public void start2_whatWasShownOnceStaysAway() throws Exception {
        GameHarness.restoreStorage(STORAGE);
        GameActivity game = GameHarness.startInitialized();
        GameHarness.login(game, "player03", "abc123456");
        AtyNotice notice = nextActivity(AtyNotice.class);
        String content = shadowOf((WebView) view(notice, "wv_noticeContent")).getLastLoadDataWithBaseURL().data;
        System.out.println("[test] 再次启动后公告 " + notices(notice) + " 条：" + content);
        assertEquals(1, notices(notice));
        assertEquals("充值返利活动进行中", content);
        click(view(notice, "iv_exit"));
        assertEquals("only the ad shown every time", 1, closeAds());
    }

    /** 玩家逐张关掉活动广告，返回看到的张数 */
    private static int closeAds() {
        waitFor("activity ad", () -> adPopup() != null);
        PopupWindow popup = adPopup();
        ImageView banner = (ImageView) view(popup.getContentView(), "iv_activityBanner");
        int n = 0;
        while (popup.isShowing()) {
            waitFor("ad image", () -> banner.getDrawable() != null);
            n++;
            banner.setImageDrawable(null);
            click(view(popup.getContentView(), "iv_cancel"));
            GameHarness.waitFor("next ad", 1000, () -> banner.getDrawable() != null || !popup.isShowing());
        }
        System.out.println("[test] 活动广告 " + n + " 张");
        return n;
    }

    private static int notices(AtyNotice notice) {
        return ((ListView) view(notice, "lv_noticeTitle")).getAdapter().getCount();
    }

    /** 显示中的活动广告弹窗，没有时为 null */
    private static PopupWindow adPopup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p instanceof ActivityAdPopup && p.isShowing() ? p : null;
    }

    private boolean fetched(String path) {
        for (String r : backend.reports()) {
            if (r.startsWith(path + " ")) {
                return true;
            }
        }
        return false;
    }
}
