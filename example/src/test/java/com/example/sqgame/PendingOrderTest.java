package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.dialogWith;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvinix.vvsdk.ui.activity.AtyMLH5;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import backend.BackendServer;

/**
 * F3 待确认订单：玩家在支付页（AtyMLH5 type 7）没等到结果就关掉，游戏回到前台时 SDK 每 4 秒问一次 Api/GetOrderStatus.do；
 * 后台把订单标为已支付后，SDK 弹出充值弹窗 PayWindowPopup（SDKInit 的 payWindow 配置）。
 */
@RunWith(RobolectricTestRunner.class)
public class PendingOrderTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void paidPendingOrderShowsPayWindow() throws Exception {
        backend = GameHarness.startBackend();
        GameHarness.seed(backend, "config", "payWindow", "{\"popupTitle\":\"下载平台App充值更优惠\",\"popupIcon\":\"{base}img/p1.png\","
                + "\"centerIcon\":\"{base}img/p2.png\",\"rightIcon\":\"{base}img/p3.png\"}");
        GameHarness.seed(backend, "account", "account", "player06", "password", "abc123456", "phone", "13800000006",
                "realName", "赵六", "idCard", "11010519491231002X");
        GameActivity game = GameHarness.startInitialized();
        GameHarness.login(game, "player06", "abc123456");
        click(view(dialogWith("btn_confirm"), "btn_cancel"));   // 悬浮窗权限提示：拒绝

        String cpOrderId = "CP" + System.currentTimeMillis();
        game.pay(cpOrderId, 600);
        AtyMLH5 payPage = GameHarness.nextActivity(AtyMLH5.class);
        String url = shadowOf((WebView) ((ViewGroup) view(payPage, "lyt_wvParent")).getChildAt(0)).getLastLoadedUrl();
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();   // 收银台页面加载时建单（如浏览器所做）
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        String orderId = backend.account("player06").get("orders");
        System.out.println("[order] cashier page created order " + orderId + " for " + cpOrderId + "; the player closes the page unpaid");
        GameHarness.close(payPage);
        waitFor("pay cancel event", () -> event(game, 8) != null);

        waitFor("order status query", () -> backend.requests("Api/GetOrderStatus.do").size() >= 1);
        assertEquals(cpOrderId, backend.requests("Api/GetOrderStatus.do").get(0).get("cpOrderId"));
        backend.markPaid(orderId);
        View title = GameHarness.windowView("tv_title", v -> ((TextView) v).getText().length() > 0);
        System.out.println("[order] after " + backend.requests("Api/GetOrderStatus.do").size() + " queries: PayWindowPopup \""
                + ((TextView) title).getText() + "\"");
        assertEquals("下载平台App充值更优惠", ((TextView) title).getText().toString());
        assertEquals("下载VV语音", GameHarness.text(view(title.getRootView(), "btn_option")));
    }
}
