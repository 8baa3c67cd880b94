package com.bramelio.plugin.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bramelio.plugin.common.code.ErrorCode;
import com.bramelio.plugin.common.type.PayChannelType;
import com.bramelio.plugin.inner_plugin.qqwp.activity.QQWapPayActivity;
import com.bramelio.plugin.inner_plugin.wechatwp.activity.WeChatNotifyActivity;
import com.bramelio.plugin.manager.context.PluginContext;
import com.bramelio.plugin.manager.route.PayResultRouter;
import com.bramelio.plugin.network.api.callback.ApiCaller;
import com.bramelio.plugin.network.api.response.ApiResponse;
import com.bramelio.plugin.utils.StringUtils;
import com.unionpay.UPPayAssistEx;

final class VoucherPayCallback extends ApiCaller {
    final PayMethodActivity activity;

    VoucherPayCallback(PayMethodActivity payMethodActivity) {
        this.activity = payMethodActivity;
    }

    @Override
    public final void onFinish(ApiResponse response) {
        super.onFinish(response);
        activity.checker.dismissLoading();
    }

    @Override
    public final void onError(ApiResponse response) {
        PayResultRouter.getInstance().onFail(ErrorCode.PE002.name(), ErrorCode.PE002.getErrorMsg());
        activity.finishAll();
        PluginContext.getInstance().release();
    }

    @Override
    public final void onFail(ApiResponse response) {
        if ("A002".equals(response.respCode)) {
            PayResultRouter.getInstance().onFail(response.errorCode, response.respMsg);
        } else {
            if ("A003".equals(response.respCode)) {
                PayResultRouter.getInstance().onFail(response.errorCode, response.respMsg);
            } else if (response.errorCode == null || response.respMsg == null) {
                PayResultRouter.getInstance().onFail(ErrorCode.PE011.name(), ErrorCode.PE011.getErrorMsg());
            } else {
                PayResultRouter.getInstance().onFail(response.errorCode, response.respMsg);
            }
        }

        activity.finishAll();
        PluginContext.getInstance().release();
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        String payVoucher;
        payVoucher = (String) response.mask.get("payVoucher");
        if (StringUtils.isBlank(payVoucher)) {
            PayResultRouter.getInstance().onFail(ErrorCode.PE011.name(), ErrorCode.PE011.getErrorMsg());
            activity.finishAll();
            PluginContext.getInstance().release();
            return;
        }
        if (PayChannelType.UPMP.getCode().equals(activity.payChannel)) {
            try {
                UPPayAssistEx.startPay(this.activity, null, null, payVoucher, "00");
                this.activity.thirdPartyLaunched = true;
            } catch (Throwable e) {
                Log.e("bramelio", "银联动态库加载失败");
                e.printStackTrace();
                this.activity.thirdPartyLaunched = false;
                PayResultRouter.getInstance().onFail(ErrorCode.PE010.name(), ErrorCode.PE010.getErrorMsg());
                this.activity.finishAll();
                PluginContext.getInstance().release();
            }
        }
        if (PayChannelType.ALIPAY.getCode().equals(this.activity.payChannel)) {
            ;
        }
        if (PayChannelType.WECHAT_PLUGIN_PAY.getCode().equals(this.activity.payChannel)) {
            ;
        }
        if (PayChannelType.WECHAT_WAPORBANK_PAY.getCode().equals(this.activity.payChannel)) {
            Intent intent = new Intent(this.activity, WeChatNotifyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("payVoucher", payVoucher);
            bundle.putString("appId", this.activity.requestParams.appId);
            bundle.putString("mhtOrderNo", this.activity.mhtOrderNo);
            intent.putExtras(bundle);
            this.activity.startActivity(intent);
            this.activity.thirdPartyLaunched = true;
        }
        if (PayChannelType.QQ_PAY.getCode().equals(this.activity.payChannel)) {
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
