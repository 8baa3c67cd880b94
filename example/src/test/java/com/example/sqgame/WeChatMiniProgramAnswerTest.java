package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static com.example.sqgame.WalletSteps.ACCOUNT;
import static com.example.sqgame.WalletSteps.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.privatra.pay.activity.UnifiedPay;
import com.talvinix.vvsdk.pay.WXEntryActivity;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

/**
 * 威富通的微信小程序支付（服务端把钱包的威富通微信支付配成小程序）：支付页 UnifiedPay 拉起微信小程序；
 * 微信回到游戏时启动 WXEntryActivity，它按 pendingPayType 把回答交给 UnifiedPay，支付页向网关查单（未支付），
 * 结果回到充值页。
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatMiniProgramAnswerTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void weChatAnswerReachesUnifiedPay() throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put("tuowoWxReturnUrl", "");
        config.put("weiFuTongTradeType", "pay.weixin.miniprogram");
        config.put("wxAppId", "wx0sqgame01");
        config.put("miniProgramId", "gh_0swiftpass");
        backend = WalletSteps.backend(config);
        GameActivity game = GameHarness.startGame();
        AtyUserCenter center = WalletSteps.openRecharge(game);
        WalletSteps.choosePayWay(center, "微信支付");
        click(view(center, "btn_recharge"));

        UnifiedPay payPage = nextActivity(UnifiedPay.class);
        step("威富通支付页 UnifiedPay 拉起微信小程序 " + payPage.getIntent().getStringExtra("miniProgramId")
                + "（" + payPage.getIntent().getStringExtra("smallPayType") + "）");
        assertEquals("gh_0swiftpass", payPage.getIntent().getStringExtra("miniProgramId"));

        step("微信回到游戏：启动 " + RuntimeEnvironment.getApplication().getPackageName() + ".wxapi.WXEntryActivity");
        Intent answer = new Intent().setClassName(RuntimeEnvironment.getApplication(), WXEntryActivity.class.getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("_wxapi_command_type", 19);
        RuntimeEnvironment.getApplication().startActivity(answer);
        WXEntryActivity entry = nextActivity(WXEntryActivity.class);
        assertTrue(entry.isFinishing());
        UnifiedPay tag = nextActivity(UnifiedPay.class);
        step("WXEntryActivity 把回答交给 UnifiedPay（" + tag.getIntent().getStringExtra("send_tag") + "），支付页回到前台向网关查单");
        assertEquals("wx_mini_type", tag.getIntent().getStringExtra("send_tag"));

        waitFor("pay page closed", payPage::isFinishing);
        GameHarness.deliverResult(center, payPage);
        waitFor("result on the recharge page", () -> "未支付".equals(ShadowToast.getTextOfLatestToast()));
        step("查单结果 " + shadowOf(payPage).getResultIntent().getStringExtra("resultCode") + " 回到充值页，提示："
                + ShadowToast.getTextOfLatestToast() + "；后台余额 " + backend.account(ACCOUNT).get("blackBean"));
        assertEquals("0", backend.account(ACCOUNT).get("blackBean"));
    }
}
