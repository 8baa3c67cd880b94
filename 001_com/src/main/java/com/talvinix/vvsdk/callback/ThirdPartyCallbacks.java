package com.talvinix.vvsdk.callback;

import com.talvinix.vvsdk.h.model.ReportInfo;

public interface ThirdPartyCallbacks {
    interface ThirdPartyInfoCallback {
        void onInfo(ReportInfo info);
    }

    interface ThirdPartyMessageCallback {
        void onMessage(String message);
        void onError(String error);
    }
}
