package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static com.example.sqgame.WalletSteps.ACCOUNT;
import static com.example.sqgame.WalletSteps.step;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.privatra.pay.activity.UnifiedPay;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import backend.BackendServer;

/**
 * 钱包里用威富通微信支付（服务端没有给微信 H5 的返回地址时，充值页的“微信支付”是威富通）：
 * PayOrder 给出 token → SwiftpayPayment → privatra PayPlugin 到支付网关下单 → 支付页 UnifiedPay；
 * 玩家不付款按返回键、确认结束交易 → 未支付的结果经用户中心交回充值页。
 */
@RunWith(RobolectricTestRunner.class)
public class WeiFuTongRechargeTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void unifiedPayEndsUnpaid() throws Exception {
        backend = WalletSteps.backend(Collections.singletonMap("tuowoWxReturnUrl", ""));
        AtyUserCenter center = WalletSteps.openRecharge();
        WalletSteps.choosePayWay(center, "微信支付");
        step("平台币充值页，支付方式：" + ((TextView) view(center, "tv_payway")).getText() + "（威富通），点确认支付");
        click(view(center, "btn_recharge"));

        UnifiedPay payPage = nextActivity(UnifiedPay.class);
        String url = payPage.getIntent().getStringExtra("url");
        step("威富通支付页 UnifiedPay 打开网关给的收银台 " + url + "，token " + payPage.getIntent().getStringExtra("tokenId"));
        assertEquals(backend.url() + "pay?orderId=" + backend.account(ACCOUNT).get("orders"), url);

        step("玩家不付款，按返回键");
        payPage.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        step("支付页问：" + shadowOf(confirm).getMessage() + "，点确定");
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        WalletSteps.unpaidResultReachesRecharge(center, payPage, backend);
    }
}
