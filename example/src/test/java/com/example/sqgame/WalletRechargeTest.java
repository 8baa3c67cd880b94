package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static com.example.sqgame.WalletSteps.ACCOUNT;
import static com.example.sqgame.WalletSteps.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.ui.activity.AtyMLH5;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;

/**
 * 钱包里的平台币充值（原生支付）：用户中心 → 充值 → 平台币充值页 → 支付宝、微信 H5。
 * 支付宝替身回答用户取消，微信 H5 页不会把玩家带到微信：两笔订单都未支付，充值页收到失败，余额不变。
 * 提交订单打开平台币 H5 充值页（AtyMLH5 type 8），没付款就关掉：这不是游戏的支付，游戏收不到支付事件。
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WalletRechargeTest.PageLoadingWebView.class)
public class WalletRechargeTest {

    /** WebView 的页面引擎替身：每个页面都加载完成（回调 onPageStarted/onPageFinished），记下创建过的 WebView */
    @Implements(WebView.class)
    public static class PageLoadingWebView extends ShadowWebView {
        static final List<WebView> LOADED = new CopyOnWriteArrayList<>();

        @RealObject
        private WebView webView;

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
            LOADED.add(webView);
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url, additionalHttpHeaders);
        }
    }

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void alipayThenWeChatH5StayUnpaid() throws Exception {
        backend = WalletSteps.backend(null);
        AtyUserCenter center = WalletSteps.openRecharge();
        step("平台币充值页，支付方式：" + ((TextView) view(center, "tv_payway")).getText() + "，点确认支付");
        click(view(center, "btn_recharge"));
        waitFor("Alipay's answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        step("支付宝回答未支付，充值页提示：" + ShadowToast.getTextOfLatestToast());
        assertEquals("one order, unpaid, nothing credited", "0", backend.account(ACCOUNT).get("blackBean"));

        WalletSteps.choosePayWay(center, "微信支付");
        step("改选微信支付，点确认支付");
        click(view(center, "btn_recharge"));
        final WebView[] h5 = new WebView[1];
        waitFor("WeChat H5 pay page", () -> {
            for (WebView w : PageLoadingWebView.LOADED) {
                String url = shadowOf(w).getLastLoadedUrl();
                if (url != null && url.startsWith(backend.url() + "pay?orderId=")) h5[0] = w;
            }
            return h5[0] != null;
        });
        step("隐藏的 WebView 打开微信 H5 支付页 " + shadowOf(h5[0]).getLastLoadedUrl()
                + "，Referer " + shadowOf(h5[0]).getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals("http://127.0.0.1:" + backend.port(), shadowOf(h5[0]).getLastAdditionalHttpHeaders().get("Referer"));
        waitFor("end of the H5 pay (7 s without WeChat)", 15_000, () -> shadowOf(h5[0]).wasDestroyCalled());
        step("7 秒内没有进入微信：支付结束（未支付），充值页仍在");
        assertNotNull("the recharge page stays open", WalletSteps.find(center, "grid_rechargeList"));
        String orders = backend.account(ACCOUNT).get("orders");
        step("后台的订单：" + orders + "，余额 " + backend.account(ACCOUNT).get("blackBean"));
        assertTrue(orders, orders.split(",").length == 2);
        assertEquals("0", backend.account(ACCOUNT).get("blackBean"));

        GameActivity game = (GameActivity) ActivityTracker.getGameActivity();
        click(view(center, "btn_submit_order"));
        AtyMLH5 page = GameHarness.nextActivity(AtyMLH5.class);
        step("提交订单：平台币 H5 充值页（AtyMLH5 type " + page.getIntent().getIntExtra("H5_TYPE", 0) + "），玩家没付款就关掉");
        assertEquals(8, page.getIntent().getIntExtra("H5_TYPE", 0));
        GameHarness.close(page);
        GameHarness.idle(500);
        assertEquals("the game started no pay: no pay event", 0, game.events.stream().filter(e -> (int) e[0] >= 6 && (int) e[0] <= 9).count());
    }
}
