package com.example.sqgame;

import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.waitFor;
import static com.example.sqgame.WalletSteps.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.bramelio.plugin.inner_plugin.miniprogram.activity.MiniProgramPayActivity;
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

import java.net.URLEncoder;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;

/**
 * Bramelio 小程序支付插件：没有哪个支付方式选择它（适配器不列出 TYPE_BRAMELIO_XCX，PayOrder 也不为它带 payChannel），
 * 所以从它的处理器开始：BramelioPayHandler.pay 交给插件 → 插件的 PayMethodActivity 向插件服务器下单；
 * 插件服务器（plugin_phone.server 指向本机的后台替身，它没有插件的接口）不应答 → 插件按通讯超时结束，处理器报告失败。
 * 之后微信的回答回到 WXEntryActivity，它按 pendingPayType 转给插件的 MiniProgramPayActivity，处理器报告小程序的回答。
 */
@RunWith(RobolectricTestRunner.class)
public class BramelioPluginTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void payMethodActivityReportsUnreachableServer() throws Exception {
        backend = GameHarness.startBackend();
        String server = backend.url().substring(0, backend.url().length() - 1);
        System.setProperty("plugin_phone.server", server);   // 在插件的类读它之前
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        System.setProperty("plugin_phone.rsak", Base64.encodeToString(rsa.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
        System.setProperty("https.proxyHost", "127.0.0.1");  // 插件的异常上报地址是 https：也只到本机
        System.setProperty("https.proxyPort", String.valueOf(backend.port()));
        GameActivity game = GameHarness.startGame();

        final List<Integer> states = new CopyOnWriteArrayList<>();
        ActivityCallbacks.ActivityResultCallback payer = new ActivityCallbacks.ActivityResultCallback() {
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
        };
        String preSign = "appId=sqgame01&mhtOrderNo=M" + System.currentTimeMillis() + "&payChannelType=13&mhtOrderAmt=600";
        step("BramelioPayHandler.pay：" + preSign + "（插件服务器 " + server + "/api/payment）");
        new BramelioPayHandler().pay(game, payer, URLEncoder.encode(preSign, "utf-8"));

        PayMethodActivity plugin = nextActivity(PayMethodActivity.class);
        step("插件界面 " + plugin.getClass().getSimpleName() + " 启动，向插件服务器下单");
        waitFor("the plugin's result", 20_000, () -> !states.isEmpty());
        step("插件服务器无应答，插件结束支付，处理器报告状态 " + states);
        assertEquals("pay failed", Integer.valueOf(0), states.get(0));
        assertTrue("the plugin's screen closed", plugin.isFinishing());

        step("微信的回答（小程序未支付，用户取消）回到游戏：启动 WXEntryActivity");
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "{\"payResult\":\"cancel\"}";
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        RuntimeEnvironment.getApplication().startActivity(new Intent().putExtras(answer)
                .setClassName(RuntimeEnvironment.getApplication(), WXEntryActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        nextActivity(WXEntryActivity.class);
        MiniProgramPayActivity miniProgram = nextActivity(MiniProgramPayActivity.class);
        waitFor("the mini program's answer", () -> states.size() > 1);
        step("WXEntryActivity 按 pendingPayType（Bramelio）转给 " + miniProgram.getClass().getSimpleName() + "，处理器报告状态 " + states);
        assertEquals("pay cancelled", Integer.valueOf(2), states.get(1));
    }
}
