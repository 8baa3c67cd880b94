/*
 * Sends the given ServerAddress to ApiService.updateInfo. On success it stores that address as the
 * current account's nickname, then reports success or the error message to an optional
 * TokenStateCallback through ThreadUtils.postToMain.
 */
package com.talvinix.vvsdk.presenter;

import com.talvinix.vvsdk.callback.TokenCallbacks;
import com.talvinix.vvsdk.api3.ApiClient;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.ApiService;
import com.talvinix.vvsdk.h.model.ServerAddress;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.util.ThreadUtils;

public class OrderRequester {

    /**
     * Checked when each result arrives, not when the request is sent, so clearing it with reset
     * drops replies that are still in flight.
     */
    private TokenCallbacks.TokenStateCallback callback = null;

    public OrderRequester(TokenCallbacks.TokenStateCallback callback) {
        this.callback = callback;
    }

    public void requestOrder(final ServerAddress serverAddress) {
        ApiService.getInstance().updateInfo(serverAddress, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String raw) {
                String updateURL = serverAddress.getAddress();
                // The address sent to the server is written into the current account as its
                // nickname, before the callback is posted.
                AccountManager.getCurrentAccount().setNickname(updateURL);
                if (callback != null)
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUpdateSuccess();
                        }
                    });
            }

            @Override
            public void onError(final ApiError error) {
                if (callback != null)
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUpdateFailed(error.getErrorMessage());
                        }
                    });
            }
        });
    }

    /**
     * Sets the stored callback to null; the argument passed in is not stored.
     */
    public void reset(TokenCallbacks.TokenStateCallback callback) {
        this.callback = null;
    }
}
