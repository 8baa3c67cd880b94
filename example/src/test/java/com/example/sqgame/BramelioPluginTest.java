package com.example.sqgame;

import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.waitFor;
import static com.example.sqgame.WalletSteps.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bramelio.plugin.inner_plugin.miniprogram.activity.MiniProgramPayActivity;
import com.bramelio.plugin.inner_plugin.qqwp.activity.QQWapPayActivity;
import com.bramelio.plugin.presenter.PayMethodActivity;
import com.talvinix.vvsdk.callback.ActivityCallbacks;
import com.talvinix.vvsdk.h.model.PayRequest;
import com.talvinix.vvsdk.pay.BramelioPayHandler;
import com.talvinix.vvsdk.pay.WXEntryActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;

/**
 * Bramelio 支付插件：没有哪个支付方式选择它（适配器不列出 TYPE_BRAMELIO_XCX，PayOrder 也不为它带 payChannel），
 * 所以从它的处理器开始：BramelioPayHandler.pay 把预签名串交给插件，插件的 PayMethodActivity 把加密的订单发到支付服务器替身
 * （后台替身的 api/payment），验签应答后按渠道拉起支付宝（替身 PayTask：用户取消）或 QQ 钱包（回到插件后查单），
 * 结果经 onBramelioTransResult 回到处理器；别的密钥签的应答被插件的验签拒绝。
 * 微信的回答回到 WXEntryActivity 时，它按 pendingPayType 转给插件的 MiniProgramPayActivity。
 */
@RunWith(RobolectricTestRunner.class)
public class BramelioPluginTest {

    private BackendServer backend;
    private final List<Integer> states = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void pluginPaysThroughItsServer() throws Exception {
        backend = GameHarness.startBackend();
        GameActivity game = GameHarness.startInitialized();
        String order = "M" + System.currentTimeMillis();

        pay(game, order + "A", "12");
        waitFor("the Alipay result", 20_000, () -> states.size() == 1);
        Map<String, String> received = backend.requests("api/payment").get(0);
        step("支付服务器替身解密出的订单 " + received + "；支付宝用户取消，处理器报告状态 " + states);
        assertEquals("SK001 " + order + "A 600 12", received.get("funcode") + " " + received.get("mhtOrderNo") + " "
                + received.get("mhtOrderAmt") + " " + received.get("payChannelType"));
        assertEquals(Integer.valueOf(2), states.get(0));

        pay(game, order + "Q", "25");
        nextActivity(QQWapPayActivity.class);
        step("插件用支付凭证打开 QQ 钱包 " + GameHarness.nextIntent(Intent.ACTION_VIEW).getData() + "；测试把订单标为已支付，玩家回到插件");
        assertTrue(backend.bramelio.markPaid(order + "Q"));
        GameHarness.switchAwayAndBack();
        waitFor("the query result", () -> states.size() == 2);
        step("插件查单后处理器报告状态 " + states);
        assertEquals(Integer.valueOf(1), states.get(1));

        backend.bramelio.signWith(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        pay(game, order + "F", "12");
        waitFor("the refused answer", () -> states.size() == 3);
        String result = ShadowLog.getLogs().stream().map(l -> l.msg).filter(m -> m.contains("ipaynow结果")).reduce((a, b) -> b).orElse("");
        step("应答由别的密钥签名：" + result.replace('\n', ' ') + "，处理器报告状态 " + states);
        assertTrue(result, result.contains("PE011"));
        assertEquals(Integer.valueOf(0), states.get(2));

        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "{\"payResult\":\"cancel\"}";
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        RuntimeEnvironment.getApplication().startActivity(new Intent().putExtras(answer)
                .setClassName(RuntimeEnvironment.getApplication(), WXEntryActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        nextActivity(WXEntryActivity.class);
        nextActivity(MiniProgramPayActivity.class);
        waitFor("the mini program's answer", () -> states.size() > 3);
        step("微信的回答（小程序支付取消）经 WXEntryActivity 转给 MiniProgramPayActivity，处理器报告状态 " + states);
        assertEquals(Integer.valueOf(2), states.get(3));
    }

    /** 游戏自己的预签名串（600 分，该渠道）交给 BramelioPayHandler，插件界面启动 */
    private void pay(GameActivity game, String orderNo, String channel) throws Exception {
        String preSign = "appId=sqgame01&mhtOrderNo=" + orderNo + "&mhtOrderAmt=600&payChannelType=" + channel;
        step("BramelioPayHandler.pay：" + preSign);
        new BramelioPayHandler().pay(game, new ActivityCallbacks.ActivityResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
            }

            @Override
            public void onStart(Activity activity, PayRequest payRequest) {
            }

            @Override
            public void onState(int state) {
                states.add(state);
            }

            @Override
            public void onAttach(ActivityCallbacks.ActivityStateCallback callback) {
            }
        }, URLEncoder.encode(preSign, "utf-8"));
        nextActivity(PayMethodActivity.class);
    }
}
