package com.talvinix.vvsdk.callback;

import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.config.UserInfoField;

public interface AdCallbacks {

    interface AdStateCallback {
        void onStateChanged();
        void onError(ApiError error);
    }

    interface AdItemCallback {
        void onItemsLoaded(UserInfoField... field);
    }
}
