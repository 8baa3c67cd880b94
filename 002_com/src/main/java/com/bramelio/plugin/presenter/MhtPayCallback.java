/*
 * Handles the reply to the order-init request for PayMethodActivity. Error and failure replies are
 * reported through the Router, then every presenter is closed and the plugin context released. A
 * success stores the returned order number and sign in PluginContext and, when a pay channel is
 * set, sends a voucher request through the activity's PayMethodModel.
 */
package com.bramelio.plugin.presenter;

import com.bramelio.plugin.core.result.ErrorCode;
import com.bramelio.plugin.manager.context.PluginContext;
import com.bramelio.plugin.manager.route.Router;
import com.bramelio.plugin.network.api.callback.ApiCaller;
import com.bramelio.plugin.data.model.result.PayResult;

class MhtPayCallback extends ApiCaller {
    final PayMethodActivity activity;

    MhtPayCallback(PayMethodActivity payMethodActivity) {
        this.activity = payMethodActivity;
    }

    @Override
    public void onFinish(PayResult response) {
        super.onFinish(response);
        if (activity != null) {
            activity.checker.dismissLoading();
        }
    }

    @Override
    public void onError(PayResult response) {
        // An error reply is reported with the fixed PE002 code and message, while onFail below
        // passes the server's own errorCode and respMsg.
        Router.getInstance().onFail(ErrorCode.PE002.name(), ErrorCode.PE002.getErrorMsg());
        activity.finishAll();
        PluginContext.getInstance().release();
    }
    @Override
    public void onFail(PayResult response) {
        Router.getInstance().onFail(response.errorCode, response.respMsg);
        activity.finishAll();
        PluginContext.getInstance().release();
    }

    @Override
    public void onSuccess(PayResult response) {
        PluginContext.getInstance().setNowPayOrderNo((String) response.mask.get("nowPayOrderNo"))
                .setOrderSysReserveSign((String) response.mask.get("orderSysReserveSign"));
        if (activity.payChannel != null && !"".equals(activity.payChannel)) {
            String nowPayOrderNo = (String) response.mask.get("nowPayOrderNo");
            String orderSysReserveSign = (String) response.mask.get("orderSysReserveSign");
            // mhtOrderNo is kept on the activity so VoucherPayCallback can pass it to the WeChat
            // and QQ pay screens.
            activity.mhtOrderNo = activity.requestParams.mhtOrderNo;
            activity.payHelper.sendVoucherGet(activity.requestParams.appId, nowPayOrderNo, orderSysReserveSign, activity.requestParams.payChannelType);
        }
    }
}
