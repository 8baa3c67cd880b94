/*
 * Callback for a send-code step: signals its start, or an error message.
 */
package com.talvinix.vvsdk.callback;

public interface LogoutCallbacks {
    interface LogoutMessageCallback {
        void onSendCodeStart();
        void onSendCodeError(String message);
    }
}
