/*
 * Ad callbacks: one reports load success or an ApiError, the other reports one or more
 * UserInfoField events.
 */
package com.talvinix.vvsdk.callback;

import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.config.UserInfoField;

public interface AdCallbacks {

    interface AdStateCallback {
        void onSuccess();
        void onLoadFailed(ApiError error);
    }

    interface AdItemCallback {
        void reportEvents(UserInfoField... field);
    }
}
