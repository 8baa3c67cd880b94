/*
 * Payment callbacks: one is handed AppCredentials to submit, the other reports queue state as
 * QueueInfo on success or a message on failure.
 */
package com.talvinix.vvsdk.callback;

import com.talvinix.vvsdk.h.model.AppCredentials;
import com.talvinix.vvsdk.model.QueueInfo;

public interface PayCallbacks {
    // 返回AppCredentials-----------------------------------------------
    interface ProductCallback {
        void submitAccount(AppCredentials product);
    }

    // 排队状态回调-------------------------------------------------------
    interface OrderCallback {
        void onSuccess(QueueInfo queueInfo);
        void onFailed(String message);
    }
}
