/*
 * Main-thread handler that receives the Alipay result map posted by AlipayPayThread and normalises
 * it with PayMethodModel.parseAlipayResult. It maps respCode to the Router's success, fail, cancel
 * or unknown callback. Whatever the code, even one matching none of the four, it then finishes all
 * presenters and releases the plugin context.
 */
package com.bramelio.plugin.presenter;

import android.os.Handler;
import android.os.Message;

import com.bramelio.plugin.core.result.CallResult;
import com.bramelio.plugin.manager.context.PluginContext;
import com.bramelio.plugin.manager.route.Router;
import com.bramelio.plugin.model.PayMethodModel;

import java.util.Map;

final class ResultHandler extends Handler {
    final PayMethodActivity activity;

    ResultHandler(PayMethodActivity payMethodActivity) {
        super();
        this.activity = payMethodActivity;
    }

    public final void handleMessage(Message msg) {
        // msg.obj must be a Map; any message posted to this handler is treated as a payment
        // result.
        Map resultMap = PayMethodModel.parseAlipayResult((Map) msg.obj);
        String respCode = (String) resultMap.get("respCode");
        String errCode = (String) resultMap.get("errorCode");
        String errCodeMsg = (String) resultMap.get("respMsg");
        if (CallResult.CALL_MHT_SUCCESS.getCode().equals(respCode)) {
            Router.getInstance().onSuccess();
        }
        if (CallResult.CALL_MHT_FAIL.getCode().equals(respCode)) {
            Router.getInstance().onFail(errCode, errCodeMsg);
        }
        if (CallResult.CALL_MHT_CANCEL.getCode().equals(respCode)) {
            Router.getInstance().onCancel();
        }
        if (CallResult.CALL_MHT_UNKNOWN.getCode().equals(respCode)) {
            Router.getInstance().onUnknown(errCodeMsg);
        }
        activity.finishAll();
        PluginContext.getInstance().release();
    }
}
