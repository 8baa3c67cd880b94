/*
 * Handles the pre-sign reply for the four prepay channels. On success it reads the voucher (tn)
 * and appId from the reply's mask and launches the matching payment path: the Alipay SDK thread, a
 * WeChat screen chosen by respOutputType, the QQ WAP screen or the UnionPay control. Error,
 * failure and finish handling is inherited from MhtPayCallback. A launch sets thirdPartyLaunched,
 * which onResume checks, and a failed launch reports PE014 or PE010 and tears down.
 */
package com.bramelio.plugin.presenter;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bramelio.plugin.core.result.ErrorCode;
import com.bramelio.plugin.core.type.PayChannel;
import com.bramelio.plugin.inner_plugin.miniprogram.activity.MiniProgramPayActivity;
import com.bramelio.plugin.inner_plugin.qqwp.activity.QQWapPayActivity;
import com.bramelio.plugin.inner_plugin.wechatwp.activity.WeChatNotifyActivity;
import com.bramelio.plugin.manager.context.PluginContext;
import com.bramelio.plugin.manager.route.Router;
import com.bramelio.plugin.data.model.result.PayResult;
import com.bramelio.plugin.utils.StringUtils;
import com.unionpay.UPPayAssistEx;

import java.util.Map;

final class ThirdPartyPayCallback extends MhtPayCallback {
    /**
     * Refers to the same activity as the inherited field, stored again under its own name.
     */
    final PayMethodActivity activity2;

    ThirdPartyPayCallback(PayMethodActivity payMethodActivity) {
        super(payMethodActivity);
        this.activity2 = payMethodActivity;
    }

    @Override
    public final void onSuccess(PayResult response) {
        Map resultMap = response.mask;
        String payVoucher = (String) resultMap.get("tn");
        String appId = (String) resultMap.get("appId");
        // The loading dialog is dismissed before any channel branch runs, so it is gone even when
        // the launch then fails.
        activity2.checker.dismissLoading();
        if (PayChannel.ALIPAY.getCode().equals(activity2.payChannel)) {
            new AlipayPayThread(this.activity2, payVoucher).start();
        }
        if (PayChannel.WECHAT_WAPORBANK_PAY.getCode().equals(activity2.payChannel)) {
            String respOutputType = (String) resultMap.get("respOutputType");
            // respOutputType values 0, 1 and 2 all open WeChatNotifyActivity with the voucher, the
            // appId from the reply and the reply's order number.
            if (StringUtils.isEquals(respOutputType, "0") ||
                    StringUtils.isEquals(respOutputType, "1") ||
                    StringUtils.isEquals(respOutputType, "2")) {
                Intent intent = new Intent(this.activity2, WeChatNotifyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("tn", payVoucher);
                bundle.putString("appId", appId);
                bundle.putString("mhtOrderNo", (String) resultMap.get("mhtOrderNo"));
                bundle.putString("respOutputType", (String) resultMap.get("respOutputType"));
                intent.putExtras(bundle);
                this.activity2.startActivity(intent);
                this.activity2.thirdPartyLaunched = true;
            } else if (StringUtils.isEquals(respOutputType, "3")) {
                Intent intent = new Intent();
                String packageName = this.activity2.getPackageName();
                intent.setComponent(new ComponentName(packageName, new StringBuilder(String.valueOf(packageName)).append(".wxapi.WXPayEntryActivity").toString()));
                Bundle bundle = new Bundle();
                bundle.putString("appId", this.activity2.requestParams.appId);
                bundle.putString("mhtOrderNo", (String) resultMap.get("mhtOrderNo"));
                bundle.putString("payVoucher", payVoucher);
                intent.putExtras(bundle);
                this.activity2.startActivity(intent);
                this.activity2.thirdPartyLaunched = true;
            } else if (StringUtils.isEquals(respOutputType, "8")) {
                Intent intent = new Intent(this.activity2, MiniProgramPayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("appId", this.activity2.requestParams.appId);
                bundle.putString("mhtOrderNo", (String) resultMap.get("mhtOrderNo"));
                bundle.putString("payVoucher", payVoucher);
                intent.putExtras(bundle);
                this.activity2.startActivity(intent);
            } else {
                Router.getInstance().onFail(ErrorCode.PE014.name(), ErrorCode.PE014.getErrorMsg());
                this.activity2.finishAll();
                PluginContext.getInstance().release();
            }
        }

        if (PayChannel.QQ_PAY.getCode().equals(activity2.payChannel)) {
            Intent intent = new Intent(this.activity2, QQWapPayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("appId", this.activity2.requestParams.appId);
            bundle.putString("mhtOrderNo", (String) resultMap.get("mhtOrderNo"));
            bundle.putString("payVoucher", payVoucher);
            intent.putExtras(bundle);
            this.activity2.startActivity(intent);
            this.activity2.thirdPartyLaunched = true;
        }
        if (PayChannel.UPMP.getCode().equals(activity2.payChannel)) {
            // Throwable is caught because loading the UnionPay library can fail; the launch flag
            // is then cleared and PE010 reported.
            try {
                UPPayAssistEx.startPay(this.activity2, null, null, payVoucher, "00");
                this.activity2.thirdPartyLaunched = true;
            } catch (Throwable e) {
                Log.e("bramelio", "银联动态库加载失败");
                e.printStackTrace();
                this.activity2.thirdPartyLaunched = false;
                Router.getInstance().onFail(ErrorCode.PE010.name(), ErrorCode.PE010.getErrorMsg());
                this.activity2.finishAll();
                PluginContext.getInstance().release();
            }
        }
    }
}
