package com.bramelio.plugin.presenter;

import android.os.Handler;
import android.os.Message;

import com.bramelio.plugin.common.code.ResultCode;
import com.bramelio.plugin.manager.context.PluginContext;
import com.bramelio.plugin.manager.route.PayResultRouter;
import com.bramelio.plugin.model.PayMethodModel;

import java.util.Map;

final class ResultHandler extends Handler {
    final PayMethodActivity activity;

    ResultHandler(PayMethodActivity payMethodActivity) {
        super();
        this.activity = payMethodActivity;
    }

    public final void handleMessage(Message msg) {
        Map resultMap = PayMethodModel.parseAlipayResult((Map) msg.obj);
        String respCode = (String) resultMap.get("respCode");
        String errCode = (String) resultMap.get("errorCode");
        String errCodeMsg = (String) resultMap.get("respMsg");
        if (ResultCode.CALL_MHT_SUCCESS.getCode().equals(respCode)) {
            PayResultRouter.getInstance().onSuccess();
        }
        if (ResultCode.CALL_MHT_FAIL.getCode().equals(respCode)) {
            PayResultRouter.getInstance().onFail(errCode, errCodeMsg);
        }
        if (ResultCode.CALL_MHT_CANCEL.getCode().equals(respCode)) {
            PayResultRouter.getInstance().onCancel();
        }
        if (ResultCode.CALL_MHT_UNKNOWN.getCode().equals(respCode)) {
            PayResultRouter.getInstance().onUnknown(errCodeMsg);
        }
        activity.finishAll();
        PluginContext.getInstance().release();
    }
}
