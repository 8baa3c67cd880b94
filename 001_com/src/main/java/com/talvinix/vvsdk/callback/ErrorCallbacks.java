/*
 * Callback for a register outcome: a success string, or an error code with its message.
 */
package com.talvinix.vvsdk.callback;

public interface ErrorCallbacks {
    // 错误信息接口-------------------------------------------------------
    interface ErrorMessageCallback {
        void onRegisterSuccess(String error);
        void onRegisterError(int code, String error);
    }
}
