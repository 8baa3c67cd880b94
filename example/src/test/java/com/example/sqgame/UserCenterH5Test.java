package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.dialogWith;
import static com.example.sqgame.GameHarness.form;
import static com.example.sqgame.GameHarness.navigate;
import static com.example.sqgame.GameHarness.shownWebView;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.text;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.talvinix.vvsdk.ui.activity.AtyMLH5;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;
import com.talvinix.vvsdk.ui.fragment.FrgUserCenterH5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import backend.BackendServer;

/**
 * A7 用户中心的 H5 页：悬浮窗菜单的特权页（福利 H5），页面经 JS 对象 sqJavaObject 调用的方法，
 * 页面跳转到的 sqsdk://、openbrowser:// 链接（经 WebView 的 WebViewClient，如页面导航一样）。
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterH5Test {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = GameHarness.startBackend();
        backend.seed("config", form("menu", "[{\"menuType\":2,\"menuName\":\"特权\",\"menuUrl\":\"\",\"iconUrl\":\"{base}img/tab2.png\"}]"));
        backend.seed("account", form("account", "player01", "password", "abc123456", "nickName", "剑圣",
                "realName", "张三", "idCard", "11010519491231002X"));
        backend.seed("gift", form("packageid", "g1", "packagename", "新手礼包", "codes", "CODE-A1"));
    }

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void pagesBridgeAndLinks() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);   // 玩家已允许悬浮窗
        GameActivity game = GameHarness.startAndLogin("player01", "abc123456");
        String userId = backend.account("player01").get("userId");

        View flow = GameHarness.windowView("flow_image", v -> true).getRootView();
        click(view(flow, "flow_image"));
        View left = view(flow, "lv_left");
        GridView menu = (GridView) (left.isShown() ? left : view(flow, "lv_right"));
        step("悬浮窗菜单 " + menu.getAdapter().getCount() + " 项，点特权");
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        AtyUserCenter center = nextActivity(AtyUserCenter.class);
        WebView page = shownWebView(view(center, "fly_container"));
        Uri welfare = Uri.parse(shadowOf(page).getLastLoadedUrl());
        step("特权页：" + welfare);
        assertEquals(backend.url() + "sdk/welfare/welfare/index.html", welfare.getScheme() + "://" + welfare.getAuthority() + welfare.getPath());
        assertEquals(userId, welfare.getQueryParameter("userId"));

        FrgUserCenterH5.JsBridge js = (FrgUserCenterH5.JsBridge) shadowOf(page).getJavascriptInterface("sqJavaObject");
        assertFalse("no platform app here", js.isInstallPrerogativeApp());
        assertTrue("GiftListH5 after login named a claimable gift", js.hasGetableGift());
        js.hideTab();
        assertEquals(View.GONE, view(center, "rgroup_tab").getVisibility());
        js.showTab();
        assertEquals(View.VISIBLE, view(center, "rgroup_tab").getVisibility());
        String query = "userId=" + userId + "&nickName=nickName&appId=" + GameActivity.APP_ID;
        String answer = GameHarness.post(backend.url() + "Api/GetUserInfo.do", query + "&sign=" + js.getApiParamSign(query));
        step("页面用 getApiParamSign 签名的请求，后台答：" + answer);
        assertTrue(answer, answer.contains("\"state\":1") && answer.contains("剑圣"));
        js.test("来自页面");
        waitFor("page toast", () -> "来自页面".equals(ShadowToast.getTextOfLatestToast()));

        js.showGiftAtPrerogative();
        waitFor("knapsack gifts", () -> center.findViewById(id(center, "lv_gift")) != null
                && ((ListView) view(center, "lv_gift")).getChildCount() == 1);
        ListView gifts = (ListView) view(center, "lv_gift");
        step("特权页里的礼包：" + text(view(center, "tv_title")) + "，" + text(view(gifts.getChildAt(0), "tv_giftTitle")) + "；点返回");
        click(view(center, "lyt_backArea"));
        waitFor("back to the welfare page", () -> shownWebView(view(center, "fly_container")) != null);

        navigate(page, "openbrowser://" + backend.url() + "news/1");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        step("openbrowser:// → " + browser.getAction() + " " + browser.getData());
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(backend.url() + "news/1", String.valueOf(browser.getData()));
        navigate(page, "openedvv://platform.example?page=gift");
        View appTip = view(center, "tipv_appDownload");
        step("openedvv://（没装平台 App）→ 提示：" + text(view(appTip, "tv_tipContent")) + "，" + text(view(appTip, "btn_confirm_tipView")));
        assertTrue(appTip.isShown());
        navigate(page, "sqsdk://wallet");
        waitFor("wallet tab", () -> ((RadioButton) view(center, "rbtn_recharge")).isChecked() && view(center, "tv_ingots").isShown());
        navigate(page, "sqsdk://gift");
        waitFor("gift tab", () -> ((RadioButton) view(center, "rbtn_gift")).isChecked() && view(center, "lv_gift").isShown());
        step("sqsdk://wallet、sqsdk://gift 切到钱包、礼包");

        js.toSdkService("13800138000");
        AtyMLH5 service = nextActivity(AtyMLH5.class);
        Uri serviceUrl = Uri.parse(shadowOf(shownWebView(view(service, "lyt_wvParent"))).getLastLoadedUrl());
        step("toSdkService → AtyMLH5 type " + service.getIntent().getIntExtra("H5_TYPE", 0) + " " + serviceUrl);
        assertEquals(4, service.getIntent().getIntExtra("H5_TYPE", 0));
        assertEquals("13800138000", serviceUrl.getQueryParameter("remark"));
        GameHarness.close(service);

        navigate(page, "sqsdk://openPay4platformCoin?money=600&productId=b6&userId=" + userId
                + "&token=" + backend.account("player01").get("token") + "&sdkVersion=3.5.2");
        AtyMLH5 pay = nextActivity(AtyMLH5.class);
        String payUrl = shadowOf(shownWebView(view(pay, "lyt_wvParent"))).getLastLoadedUrl();
        step("sqsdk://openPay4platformCoin → AtyMLH5 type " + pay.getIntent().getIntExtra("H5_TYPE", 0) + " " + payUrl
                + "，用户中心关闭：" + center.isFinishing());
        assertEquals(8, pay.getIntent().getIntExtra("H5_TYPE", 0));
        assertTrue(center.isFinishing());
        assertNotNull(Uri.parse(payUrl).getQueryParameter("orderExtends"));
        HttpURLConnection cashier = (HttpURLConnection) new URL(payUrl).openConnection();
        cashier.setInstanceFollowRedirects(false);
        step("收银台（后台替身）按 orderExtends 验签后建单：" + cashier.getResponseCode() + " " + cashier.getHeaderField("Location"));
        assertEquals(302, cashier.getResponseCode());
        GameHarness.close(pay);

        game.showUserCenter();
        AtyUserCenter again = nextActivity(AtyUserCenter.class);
        click(view(again, "rbtn_more"));
        waitFor("more page", () -> shownWebView(view(again, "fly_container")) != null);
        navigate(shownWebView(view(again, "fly_container")), "sqsdk://certification");
        View realName = view(dialogWith("edit_realName"), "edit_realName");
        step("sqsdk://certification → 用户中心关闭：" + again.isFinishing() + "，实名认证对话框：" + realName.isShown());
        assertTrue(again.isFinishing());
    }

    private static int id(Context c, String idName) {
        return c.getResources().getIdentifier(idName, "id", c.getPackageName());
    }

    private static void step(String text) {
        System.out.println("[test] " + text);
    }
}
