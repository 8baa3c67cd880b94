/*
 * When onDone is called, fetches the black bean list through ApiService and parses it with
 * ResponseParser. It then hands the items, or the ApiError, to the DataCallback on the main
 * thread.
 */
package com.talvinix.vvsdk.presenter;

import com.talvinix.vvsdk.callback.ApiCallbacks;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.ApiService;
import com.talvinix.vvsdk.api3.ResponseParser;
import com.talvinix.vvsdk.callback2.JsonCallback;
import com.talvinix.vvsdk.model.BlackBeanList;
import com.talvinix.vvsdk.util.ThreadUtils;

import org.json.JSONException;

public class InitPresenter implements ApiCallbacks.Done {
    /**
     * May be null; in that case both result paths do nothing after parsing.
     */
    private ApiCallbacks.DataCallback callback = null;

    public InitPresenter(ApiCallbacks.DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDone() {
        ApiService.getInstance().getBlackBeanList(new JsonCallback<BlackBeanList>() {

            @Override
            protected BlackBeanList parse(String response) throws JSONException {
                return ResponseParser.parseBlackBeanList(response);
            }

            @Override
            protected void handleResult(final BlackBeanList data) {
                if (callback != null) {
                    ThreadUtils.postToMain(new Runnable() {

                        @Override
                        public void run() {
                            // Only getItems() reaches the listener, not the BlackBeanList itself.
                            callback.onItemsLoaded(data.getItems());
                        }
                    });
                }
            }

            @Override
            protected void handleError(final ApiError error) {
                if (callback != null) {
                    ThreadUtils.postToMain(new Runnable() {

                        @Override
                        public void run() {
                            // The whole ApiError is passed, unlike AccountPresenter, which
                            // forwards only the message text.
                            callback.onLoadFailed(error);
                        }
                    });
                }
            }
        });
    }
}
