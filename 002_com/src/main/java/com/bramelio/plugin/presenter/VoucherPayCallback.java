/*
 * Handles replies dispatched under the VOUCHER_GET funcode. Errors and failures are reported
 * through the Router with the server's codes or a fixed PE code, then all presenters are finished
 * and the context released. A success with a non-blank payVoucher launches the channel's payment
 * path: the UnionPay control, WeChatNotifyActivity or QQWapPayActivity. These use the mhtOrderNo
 * that MhtPayCallback stored on the activity.
 */
package com.bramelio.plugin.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bramelio.plugin.core.result.ErrorCode;
import com.bramelio.plugin.core.type.PayChannel;
import com.bramelio.plugin.inner_plugin.qqwp.activity.QQWapPayActivity;
import com.bramelio.plugin.inner_plugin.wechatwp.activity.WeChatNotifyActivity;
import com.bramelio.plugin.manager.context.PluginContext;
import com.bramelio.plugin.manager.route.Router;
import com.bramelio.plugin.network.api.callback.ApiCaller;
import com.bramelio.plugin.data.model.result.PayResult;
import com.bramelio.plugin.utils.StringUtils;
import com.unionpay.UPPayAssistEx;

final class VoucherPayCallback extends ApiCaller {
    final PayMethodActivity activity;

    VoucherPayCallback(PayMethodActivity payMethodActivity) {
        this.activity = payMethodActivity;
    }

    @Override
    public final void onFinish(PayResult response) {
        super.onFinish(response);
        activity.checker.dismissLoading();
    }

    @Override
    public final void onError(PayResult response) {
        Router.getInstance().onFail(ErrorCode.PE002.name(), ErrorCode.PE002.getErrorMsg());
        activity.finishAll();
        PluginContext.getInstance().release();
    }

    @Override
    public final void onFail(PayResult response) {
        // A002, A003 and any other respCode with both fields present all forward the server's
        // errorCode and respMsg. Only outside A002 and A003, when either field is null, is the
        // fixed PE011 used instead, so for A002 and A003 a null field is passed through as is.
        if ("A002".equals(response.respCode)) {
            Router.getInstance().onFail(response.errorCode, response.respMsg);
        } else {
            if ("A003".equals(response.respCode)) {
                Router.getInstance().onFail(response.errorCode, response.respMsg);
            } else if (response.errorCode == null || response.respMsg == null) {
                Router.getInstance().onFail(ErrorCode.PE011.name(), ErrorCode.PE011.getErrorMsg());
            } else {
                Router.getInstance().onFail(response.errorCode, response.respMsg);
            }
        }

        activity.finishAll();
        PluginContext.getInstance().release();
    }

    @Override
    public final void onSuccess(PayResult response) {
        String payVoucher;
        payVoucher = (String) response.mask.get("payVoucher");
        // A blank voucher cannot start any payment, so it is reported as PE011 and the flow stops
        // here.
        if (StringUtils.isBlank(payVoucher)) {
            Router.getInstance().onFail(ErrorCode.PE011.name(), ErrorCode.PE011.getErrorMsg());
            activity.finishAll();
            PluginContext.getInstance().release();
            return;
        }
        if (PayChannel.UPMP.getCode().equals(activity.payChannel)) {
            // Throwable is caught so that a failure to load the UnionPay library becomes a PE010
            // failure with the launch flag cleared instead of a crash. On success,
            // PayMethodActivity.onActivityResult reads this control's result.
            try {
                UPPayAssistEx.startPay(this.activity, null, null, payVoucher, "00");
                this.activity.thirdPartyLaunched = true;
            } catch (Throwable e) {
                Log.e("bramelio", "银联动态库加载失败");
                e.printStackTrace();
                this.activity.thirdPartyLaunched = false;
                Router.getInstance().onFail(ErrorCode.PE010.name(), ErrorCode.PE010.getErrorMsg());
                this.activity.finishAll();
                PluginContext.getInstance().release();
            }
        }
        if (PayChannel.ALIPAY.getCode().equals(this.activity.payChannel)) {
            ;
        }
        if (PayChannel.WECHAT_PLUGIN_PAY.getCode().equals(this.activity.payChannel)) {
            ;
        }
        // The WeChat and QQ paths pass the voucher with requestParams.appId and the mhtOrderNo
        // saved by MhtPayCallback.
        if (PayChannel.WECHAT_WAPORBANK_PAY.getCode().equals(this.activity.payChannel)) {
            Intent intent = new Intent(this.activity, WeChatNotifyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("payVoucher", payVoucher);
            bundle.putString("appId", this.activity.requestParams.appId);
            bundle.putString("mhtOrderNo", this.activity.mhtOrderNo);
            intent.putExtras(bundle);
            this.activity.startActivity(intent);
            this.activity.thirdPartyLaunched = true;
        }
        if (PayChannel.QQ_PAY.getCode().equals(this.activity.payChannel)) {
            Intent intent = new Intent(this.activity, QQWapPayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("appId", this.activity.requestParams.appId);
            bundle.putString("mhtOrderNo", this.activity.mhtOrderNo);
            bundle.putString("payVoucher", payVoucher);
            intent.putExtras(bundle);
            this.activity.startActivity(intent);
            this.activity.thirdPartyLaunched = true;
        }
    }
}
