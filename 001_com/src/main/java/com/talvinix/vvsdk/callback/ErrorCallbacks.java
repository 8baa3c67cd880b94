package com.talvinix.vvsdk.callback;

public interface ErrorCallbacks {
    // 错误信息接口-------------------------------------------------------
    interface ErrorMessageCallback {
        void onMessage(String error);
        void onError(int code, String error);
    }
}
