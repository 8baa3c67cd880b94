package com.example.sqgame;

import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.navigate;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talvinix.vvsdk.open.PayInfo;
import com.talvinix.vvsdk.open.SDKParamKey;
import com.talvinix.vvsdk.open.SDKParams;
import com.talvinix.vvsdk.ui.activity.AtyMLH5;
import com.tormevex.sdk.open.SQPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import backend.BackendServer;

/**
 * A3 的规则与分支：未登录、订单参数不合格时只提示（不问后台、不开支付页）；支付页的 sqsdk://pay/cancel、failure、error
 * 分别成为游戏的支付取消（8）、失败（7）、状态未知（9）；后台不可达时 RechargeFront 出错 → 支付失败（7）。
 */
@RunWith(RobolectricTestRunner.class)
public class PayAnswersTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void checksToastAndPageAnswersBecomePayEvents() throws Exception {
        backend = GameHarness.startBackend();
        backend.seed("account", PayPageTest.payer("payer02"));
        GameActivity game = GameHarness.startInitialized();

        game.pay("CP2000", 600);
        toastShown("请先登录");
        GameHarness.login(game, "payer02", "abc123456");

        pay(game, p -> p.setOrderID(" "));
        toastShown("订单Id不能为空!");
        pay(game, p -> p.setPrice(0));
        toastShown("订单金额必须大于0(单位分)");
        pay(game, p -> p.setProductName(""));
        toastShown("商品Id和商品名称不能为空!");
        pay(game, p -> p.setServerId(null));
        toastShown("区服Id和区服名不能为空!");

        // 之后 SDK 打开的第一个界面是下面这笔订单的支付页：前面的都没有建单
        String[][] answers = {{"sqsdk://pay/cancel", "8"}, {"sqsdk://pay/failure", "7"}, {"sqsdk://pay/error", "9"}};
        for (String[] answer : answers) {
            game.events.clear();
            String orderId = "CP2" + answer[1];
            game.pay(orderId, 600);
            AtyMLH5 page = nextActivity(AtyMLH5.class);
            WebView web = (WebView) ((ViewGroup) view(page, "lyt_wvParent")).getChildAt(0);
            assertEquals(orderId, Uri.parse(loadedUrl(web)).getQueryParameter("cpOrderId"));
            navigate(web, answer[0]);
            int id = Integer.parseInt(answer[1]);
            waitFor("pay event " + id, () -> event(game, id) != null);
            System.out.println("[test] " + answer[0] + " -> event " + id + " " + event(game, id)[1]);
            assertFalse("the page stays until the player closes it", page.isFinishing());
            GameHarness.close(page);
            assertEquals("closing after an answer gives no second event", 1, game.events.size());
        }
        assertNull(event(game, 6));

        backend.stop();                                 // 后台不可达：RechargeFront 出错 → 支付失败
        game.events.clear();
        game.pay("CP2404", 600);
        waitFor("pay failure event", () -> event(game, 7) != null);
        System.out.println("[test] backend unreachable: RechargeFront fails -> event 7, toast " + ShadowToast.getTextOfLatestToast());
        assertNull("no pay page", shadowOf(game.getApplication()).getNextStartedActivity());
    }

    private static String loadedUrl(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    /** 游戏下单：合格的订单，再按 change 改掉一项 */
    private static void pay(GameActivity game, Consumer<PayInfo> change) {
        PayInfo payInfo = new PayInfo();
        payInfo.setOrderID("CP2100");
        payInfo.setPrice(600);
        payInfo.setProductId("gem_60");
        payInfo.setProductName("60钻石");
        payInfo.setServerId("s1");
        payInfo.setServerName("一区");
        payInfo.setRoleId("r1001");
        payInfo.setRoleName("剑客");
        change.accept(payInfo);
        SQPlatform.defaultSdk().pay(game, new SDKParams(SDKParamKey.PAY_INFO, payInfo));
    }

    private static void toastShown(String text) {
        GameHarness.toast(text);
        System.out.println("[test] toast " + text);
    }
}
