package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static com.example.sqgame.WalletSteps.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;

import com.privatra.pay.activity.UnifiedPay;
import com.talvinix.vvsdk.pay.WXEntryActivity;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        AtyUserCenter center = WalletSteps.openRecharge();
        WalletSteps.choosePayWay(center, "微信支付");
        click(view(center, "btn_recharge"));

        UnifiedPay payPage = nextActivity(UnifiedPay.class);
        step("威富通支付页 UnifiedPay 拉起微信小程序 " + payPage.getIntent().getStringExtra("miniProgramId")
                + "（" + payPage.getIntent().getStringExtra("smallPayType") + "）");
        assertEquals("gh_0swiftpass", payPage.getIntent().getStringExtra("miniProgramId"));

        step("微信回到游戏：启动 " + RuntimeEnvironment.getApplication().getPackageName() + ".wxapi.WXEntryActivity");
        assertTrue("WeChat may start it", RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(new ComponentName(
                RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getPackageName() + ".wxapi.WXEntryActivity"), 0).exported);
        Intent answer = new Intent().setClassName(RuntimeEnvironment.getApplication(), WXEntryActivity.class.getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("_wxapi_command_type", 19);
        RuntimeEnvironment.getApplication().startActivity(answer);
        WXEntryActivity entry = nextActivity(WXEntryActivity.class);
        assertTrue(entry.isFinishing());
        UnifiedPay tag = nextActivity(UnifiedPay.class);
        step("WXEntryActivity 把回答交给 UnifiedPay（" + tag.getIntent().getStringExtra("send_tag") + "），支付页回到前台向网关查单");
        assertEquals("wx_mini_type", tag.getIntent().getStringExtra("send_tag"));

        WalletSteps.unpaidResultReachesRecharge(center, payPage, backend);
    }
}
