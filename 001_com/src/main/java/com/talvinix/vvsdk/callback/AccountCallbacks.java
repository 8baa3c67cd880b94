/*
 * Account callbacks: one receives a ReportInfo for a password reset, the other gets success or
 * failure message text.
 */
package com.talvinix.vvsdk.callback;

import com.talvinix.vvsdk.h.model.ReportInfo;

public interface AccountCallbacks {

    // 账号相关数据加载-------------------------------------------------------
    interface AccountInfoCallback {
        void resetPassword(ReportInfo userInfo);
    }

    // 账号相关信息回调
    interface AccountMessageCallback {
        void onSuccess(String message);
        void onFailed(String message);
    }
}
