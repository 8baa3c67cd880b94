package com.bramelio.plugin.network.api.callback;

import com.bramelio.plugin.data.model.result.PayResult;
import com.bramelio.plugin.log.LogUtils;

/**
 * 按处理结果分发接口应答：超时onError，业务失败onFail，成功onSuccess
 */
public abstract class ApiCaller {

    public void handle(PayResult response) {
        onFinish(response);
        switch (response.status) {
            case HANDLE_NET_TIME_OUT:
                onError(response);
                break;
            case HANDLE_SUCCESS:
                onSuccess(response);
                break;
            default:
                onFail(response);
                break;
        }
    }

    public void onFinish(PayResult response) {
        LogUtils.debug("接口处理完成: " + response.funcode + " " + response.status);
    }

    public abstract void onError(PayResult response);

    public abstract void onFail(PayResult response);

    public abstract void onSuccess(PayResult response);
}
