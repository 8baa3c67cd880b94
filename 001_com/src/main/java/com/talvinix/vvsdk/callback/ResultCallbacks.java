/*
 * Callback for a register result: a success string, or an error code with its message.
 */
package com.talvinix.vvsdk.callback;

public interface ResultCallbacks {

    // 结果信息接口-------------------------------------------------------
    interface ResultMessageCallback {
        void onRegisterSuccess(String result);
        void onRegisterError(int code, String error);
    }
}
