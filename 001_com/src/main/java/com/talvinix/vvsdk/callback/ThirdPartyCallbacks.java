/*
 * Callbacks pairing a password change that carries ReportInfo with its success or failure message.
 */
package com.talvinix.vvsdk.callback;

import com.talvinix.vvsdk.h.model.ReportInfo;

public interface ThirdPartyCallbacks {
    interface ThirdPartyInfoCallback {
        void modifyPassword(ReportInfo info);
    }

    interface ThirdPartyMessageCallback {
        void onModifySuccess(String message);
        void onModifyFailure(String error);
    }
}
