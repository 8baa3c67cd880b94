package com.talvinix.vvsdk.callback;

public interface LogoutCallbacks {
    interface LogoutMessageCallback {
        void onSuccess();
        void onFailure(String message);
    }
}
