/*
 * Sends the given UserInfoField values through ApiService.getUserInfo. It then reports bare
 * success, or failure with the whole ApiError, to the optional AdStateCallback on the main thread.
 */
package com.talvinix.vvsdk.presenter;

import com.talvinix.vvsdk.api3.ApiClient;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.ApiService;
import com.talvinix.vvsdk.config.UserInfoField;
import com.talvinix.vvsdk.callback.AdCallbacks;
import com.talvinix.vvsdk.util.ThreadUtils;

public class EventReportPresenter implements AdCallbacks.AdItemCallback {

    private AdCallbacks.AdStateCallback listener = null;

    public EventReportPresenter(AdCallbacks.AdStateCallback listener) {
        this.listener = listener;
    }

    @Override
    public void reportEvents(UserInfoField... events) {
        // A call with no arguments still sends the request, with an empty events array.
        ApiService.getInstance().getUserInfo(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String body) {
                // The response body is not read, so success carries no data to the listener.
                if (listener != null)
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess();
                        }
                    });
            }

            @Override
            public void onError(final ApiError error) {
                if (listener != null)
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // The listener gets the whole ApiError, not only its message.
                            listener.onLoadFailed(error);
                        }
                    });
            }
        }, events);
    }
}
