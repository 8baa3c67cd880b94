/*
 * When onDone is called, requests the black bean list from ApiService and parses the body with
 * ResponseParser.parseBlackBeanList. It hands the inner list, or the ApiError on failure, to the
 * optional DataCallback on the main thread.
 */
package com.talvinix.vvsdk.presenter;

import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.ApiService;
import com.talvinix.vvsdk.api3.ResponseParser;
import com.talvinix.vvsdk.callback2.JsonCallback;
import com.talvinix.vvsdk.model.BlackBeanList;
import com.talvinix.vvsdk.callback.ApiCallbacks;
import com.talvinix.vvsdk.util.ThreadUtils;

import org.json.JSONException;

public class InitPresenter implements ApiCallbacks.Done {

    /**
     * When null, the request still runs but its result is dropped.
     */
    private ApiCallbacks.DataCallback callback = null;

    public InitPresenter(ApiCallbacks.DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDone() {
        ApiService.getInstance().getBlackBeanList(new JsonCallback() {
            @Override
            protected Object parse(String body) throws JSONException {
                return this.parseBlackBeans(body);
            }

            protected BlackBeanList parseBlackBeans(String body) throws JSONException {
                return ResponseParser.parseBlackBeanList(body);
            }

            @Override
            protected void handleResult(Object result) {
                // The cast matches the BlackBeanList type that parse returns.
                this.handleBlackBeanList((BlackBeanList) result);
            }

            protected void handleBlackBeanList(final BlackBeanList blackBeanList) {
                if (callback != null)
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // Only the list from getList is delivered, read inside the Runnable on
                            // the main thread, so the listener never receives the wrapper object.
                            callback.onItemsLoaded(blackBeanList.getList());
                        }
                    });
            }

            @Override
            protected void handleError(final ApiError error) {
                if (callback != null)
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // The full ApiError goes to the listener, so both its state code and
                            // its message stay available there.
                            callback.onLoadFailed(error);
                        }
                    });
            }
        });
    }
}
