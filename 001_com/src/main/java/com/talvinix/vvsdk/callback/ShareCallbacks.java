/*
 * Share callbacks: one is handed LoginParams, the other reports success or a failure code with a
 * message.
 */
package com.talvinix.vvsdk.callback;

import com.talvinix.vvsdk.h.model.LoginParams;

public interface ShareCallbacks {
    // 分享相关信息数据加载-------------------------------------------------------
    interface ShareInfoCallback {
        void login2(LoginParams shareInfo);
    }

    // 分享结果回调
    interface ShareResultCallback {
        void onSuccess();
        void onFailure(int code, String message);
    }
}
