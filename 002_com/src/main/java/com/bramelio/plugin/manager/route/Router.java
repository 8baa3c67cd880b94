package com.bramelio.plugin.manager.route;

import com.bramelio.plugin.core.result.CallResult;
import com.bramelio.plugin.log.LogUtils;
import com.bramelio.plugin.manager.context.PluginContext;
import com.bramelio.plugin.manager.route.dto.ResponseParams;
import com.bramelio.plugin.manager.route.impl.ReceivePayResult;

/**
 * 把支付结果路由给商户设置的结果接收者
 */
public class Router {

    Router() {
    }

    public static Router getInstance() {
        return RouterHolder.router;
    }

    public void onSuccess() {
        route(CallResult.CALL_MHT_SUCCESS, null, CallResult.CALL_MHT_SUCCESS.getName());
    }

    public void onFail(String errorCode, String msg) {
        route(CallResult.CALL_MHT_FAIL, errorCode, msg);
    }

    public void onCancel() {
        route(CallResult.CALL_MHT_CANCEL, null, CallResult.CALL_MHT_CANCEL.getName());
    }

    public void onUnknown(String msg) {
        route(CallResult.CALL_MHT_UNKNOWN, null, msg);
    }

    private void route(CallResult result, String errorCode, String msg) {
        ResponseParams response = new ResponseParams();
        response.respCode = result.getCode();
        response.errorCode = errorCode;
        response.respMsg = msg;
        LogUtils.log("支付结果: " + result.getName() + " " + errorCode + " " + msg);
        ReceivePayResult receiver = PluginContext.getInstance().getCallResultReceiver();
        if (receiver != null) {
            receiver.onBramelioTransResult(response);
        }
    }
}
