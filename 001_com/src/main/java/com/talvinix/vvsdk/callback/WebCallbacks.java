/*
 * Web callbacks: one gets ContactInfo to bind or unbind an account, the other reports success or
 * failure as text.
 */
package com.talvinix.vvsdk.callback;

import com.talvinix.vvsdk.h.model.ContactInfo;

public interface WebCallbacks {

    // 联系信息回调--------------------------------------------------------
    interface WebInfoCallback {
        void bindAccount(ContactInfo payInfo);
        void unbind(ContactInfo payInfo);
    }

    // 结果信息回调
    interface WebMessageCallback {
        void onSuccess(String message);
        void onFailure(String error);
    }
}
