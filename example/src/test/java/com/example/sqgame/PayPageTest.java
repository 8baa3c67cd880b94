package com.example.sqgame;

import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.navigate;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talvinix.vvsdk.ui.activity.AtyMLH5;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/**
 * A3 游戏支付：pay → Api/RechargeFront.do → 支付页（AtyMLH5 type 7，带订单参数）；收银台建单，支付后页面跳到
 * sqsdk://pay/success → 支付页关闭，游戏收到支付成功（事件 6）。
 */
@RunWith(RobolectricTestRunner.class)
public class PayPageTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void paidOrderOnTheCashierPageReachesTheGame() throws Exception {
        backend = GameHarness.startBackend();
        backend.seed("account", payer("payer01"));
        GameActivity game = GameHarness.startInitialized();
        GameHarness.login(game, "payer01", "abc123456");

        game.pay("CP1001", 600);
        AtyMLH5 page = nextActivity(AtyMLH5.class);
        WebView web = (WebView) ((ViewGroup) view(page, "lyt_wvParent")).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        Uri query = Uri.parse(url);
        System.out.println("[test] pay page type " + page.getIntent().getIntExtra("H5_TYPE", 0) + ": " + url);
        assertEquals(7, page.getIntent().getIntExtra("H5_TYPE", 0));
        assertEquals(backend.url() + "pay", url.substring(0, url.indexOf('?')));
        assertEquals("CP1001", query.getQueryParameter("cpOrderId"));
        assertEquals("600", query.getQueryParameter("money"));
        assertEquals(backend.account("payer01").get("token"), query.getQueryParameter("token"));

        // 如 WebView：打开收银台（后台按订单参数建单并重定向到该订单），支付后再次加载，页面跳到支付结果
        String html = load(url);
        String orderId = backend.account("payer01").get("orders");
        System.out.println("[test] cashier created order " + orderId + " for CP1001");
        assertTrue(html, html.contains("等待支付"));
        assertTrue(backend.markPaid(orderId));
        Matcher next = Pattern.compile("location.href='(sqsdk://pay/[a-z]+)'").matcher(load(backend.url() + "pay?orderId=" + orderId));
        assertTrue(next.find());
        System.out.println("[test] paid page goes to " + next.group(1));
        navigate(web, next.group(1));

        waitFor("pay success event", () -> event(game, 6) != null);
        assertTrue("the pay page closed", page.isDestroyed());
        GameHarness.idle(1000);
        assertTrue("the answered order is not polled", backend.requests("Api/GetOrderStatus.do").isEmpty());
    }

    static Map<String, String> payer(String name) {
        Map<String, String> account = new HashMap<>();
        account.put("account", name);
        account.put("password", "abc123456");
        account.put("phone", "13800000001");
        account.put("realName", "张三");          // 已实名的成年人：后台在实名前不许充值
        account.put("idCard", "11010519491231002X");
        return account;
    }

    /** 如 WebView 加载页面（跟随重定向），返回 HTML */
    static String load(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }
}
