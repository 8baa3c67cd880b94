/*
 * Callback for a token update: success, or failure with a message.
 */
package com.talvinix.vvsdk.callback;

public interface TokenCallbacks {
    // 结果信息接口-------------------------------------------------------
    interface TokenStateCallback {
        void onUpdateSuccess();
        void onUpdateFailed(String message);
    }
}
