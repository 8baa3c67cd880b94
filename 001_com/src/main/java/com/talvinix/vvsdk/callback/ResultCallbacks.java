package com.talvinix.vvsdk.callback;

public interface ResultCallbacks {

    // 结果信息接口-------------------------------------------------------
    interface ResultMessageCallback {
        void onMessage(String result);
        void onError(int code, String error);
    }
}
