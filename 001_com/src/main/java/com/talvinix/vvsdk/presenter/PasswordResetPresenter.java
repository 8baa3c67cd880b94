/*
 * Resets a password through ApiService.updatePassword using a ReportInfo. On success it removes
 * the password AccountStore has saved for that info's channel id, then reports a fixed success
 * text; a failure reports the server's error message. Both reach the optional
 * AccountMessageCallback on the main thread.
 */
package com.talvinix.vvsdk.presenter;

import com.talvinix.vvsdk.api3.ApiClient;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.ApiService;
import com.talvinix.vvsdk.h.model.ReportInfo;
import com.talvinix.vvsdk.callback.AccountCallbacks;
import com.talvinix.vvsdk.storage.AccountStore;
import com.talvinix.vvsdk.util.ThreadUtils;

public class PasswordResetPresenter implements AccountCallbacks.AccountInfoCallback {

    private AccountCallbacks.AccountMessageCallback listener = null;

    public PasswordResetPresenter(AccountCallbacks.AccountMessageCallback listener) {
        this.listener = listener;
    }


    @Override
    public void resetPassword(final ReportInfo info) {
        ApiService.getInstance().updatePassword(info, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String body) {
                // Clearing runs before the listener check, so the stored password is removed even
                // when no listener is set.
                AccountStore.clearSavedPassword(info.getChannelId());
                if (listener != null)
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess("重置密码成功");
                        }
                    });
            }

            @Override
            public void onError(final ApiError error) {
                if (listener != null)
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // Only the message text leaves the ApiError; its state code is not
                            // passed on.
                            listener.onFailed(error.getErrorMessage());
                        }
                    });
            }
        });
    }
}
