package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.dialogWith;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.shownWindowView;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.windowView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.talvinix.vvsdk.ui.activity.AtyNotice;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import backend.BackendServer;

/**
 * F1 登录后的流程（LoginPresenter.runStartupChecks）：登录事件 → 绑定手机提示 → 公告 → 活动广告 → 悬浮球 → 礼包提示 → 悬浮窗权限提示，
 * 每一步等玩家答完上一步才开始。
 */
@RunWith(RobolectricTestRunner.class)
public class PostLoginChainTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void stepsRunInOrderEachHandingOn() throws Exception {
        backend = GameHarness.startBackend();
        GameHarness.seed(backend, "account", "account", "player02", "password", "abc123456");          // 没有绑定手机
        GameHarness.seed(backend, "notice", "NoticeID", "n1", "Title", "开服公告", "Info", "<p>欢迎</p>");
        GameHarness.seed(backend, "activity", "id", "a1", "imgState", "3", "startUpImg", "{base}img/a1.png",
                "H5Url", "{base}sdkactivity/activity.do");
        GameHarness.seed(backend, "gift", "packageid", "g1", "packagename", "新手礼包", "codes", "C1,C2");

        GameActivity game = GameHarness.startInitialized();
        GameHarness.login(game, "player02", "abc123456");
        step("登录事件 4");

        Dialog bindTip = dialogWith("btn_bind");
        step("绑定手机提示 " + bindTip.getClass().getSimpleName());
        GameHarness.idle(1000);
        assertNull("notices wait for the bind-phone tip", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        click(view(bindTip, "btn_cancel"));

        AtyNotice notice = nextActivity(AtyNotice.class);
        step("公告 " + notice.getClass().getSimpleName());
        GameHarness.idle(1000);
        assertNull("the ad waits for the notices", shownWindowView("iv_activityBanner", v -> true));
        click(view(notice, "iv_exit"));

        View ad = windowView("iv_activityBanner", v -> true);
        step("活动广告 ActivityAdPopup");
        GameHarness.idle(1000);
        assertEquals("the gift check waits for the ad", 0, backend.requests("Api/GiftListH5.do").size());
        click(ad);   // 点横幅：用户中心打开活动页（tab 10），玩家看完关掉
        AtyUserCenter activityPage = nextActivity(AtyUserCenter.class);
        step("活动页 AtyUserCenter tab " + activityPage.getIntent().getIntExtra("EXTRA_KEY_DEFAULT_UI", -1)
                + " " + activityPage.getIntent().getStringExtra("H5_URL"));
        assertEquals(10, activityPage.getIntent().getIntExtra("EXTRA_KEY_DEFAULT_UI", -1));
        assertEquals(backend.url() + "sdkactivity/activity.do", activityPage.getIntent().getStringExtra("H5_URL"));
        GameHarness.close(activityPage);

        assertNotNull("float", windowView("flow_image", v -> true));
        step("悬浮球");
        View giftTip = windowView("tv_tipContent", v -> "您有新的礼包可领取".contentEquals(((TextView) v).getText()));
        step("礼包提示（GiftListH5.do 之后）：" + ((TextView) giftTip).getText());
        assertEquals(1, backend.requests("Api/GiftListH5.do").size());
        GameHarness.idle(1000);
        assertNull("the overlay prompt waits for the gift tip", shownWindowView("btn_confirm", v -> true));
        click(giftTip.getRootView());

        Dialog overlayTip = dialogWith("btn_confirm");
        step("悬浮窗权限提示：" + ((TextView) view(overlayTip, "tv_tipContent")).getText() + "，点去开启");
        click(view(overlayTip, "btn_confirm"));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    private static void step(String text) {
        System.out.println("[chain] " + text);
    }
}
