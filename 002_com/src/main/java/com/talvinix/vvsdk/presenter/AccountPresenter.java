/*
 * Submits app credentials through ApiService.realNameAuth and parses the reply into a QueueInfo.
 * On success it stores the app id, the secret, a masked app key, the count and the active flag on
 * the current account, then notifies the OrderCallback on the main thread. A failure passes only
 * the error message to the callback. Callback calls are skipped when no callback was given.
 */
package com.talvinix.vvsdk.presenter;

import com.talvinix.vvsdk.callback.PayCallbacks;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.ApiService;
import com.talvinix.vvsdk.api3.ResponseParser;
import com.talvinix.vvsdk.callback2.JsonCallback;
import com.talvinix.vvsdk.model.QueueInfo;
import com.talvinix.vvsdk.h.model.AppCredentials;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.util.ThreadUtils;

import org.json.JSONException;

public class AccountPresenter implements PayCallbacks.ProductCallback {
    private PayCallbacks.OrderCallback callback = null;

    public AccountPresenter(PayCallbacks.OrderCallback callback) {
        this.callback = callback;
    }

    @Override
    public void submitAccount(final AppCredentials credentials) {
        ApiService.getInstance().realNameAuth(credentials, new JsonCallback<QueueInfo>() {
            @Override
            protected QueueInfo parse(String response) throws JSONException {
                return ResponseParser.parseAdultState(response);
            }

            @Override
            protected void handleResult(final QueueInfo queueInfo) {
                // All account fields are written before the callback is posted, so the listener
                // reads updated values.
                AccountManager.getCurrentAccount().setAppId(credentials.getAppId());
                AccountManager.getCurrentAccount().setSecret(credentials.getSecret());
                String key = credentials.getAppKey();
                // keep only the first character and the last two visible
                String cardId = key.replace(key.substring(1, key.length() - 2), "************");
                // Example: key "A12345XY" has the middle "12345", which becomes twelve asterisks,
                // giving "A************XY". The mask length is fixed rather than matching the
                // key's length.
                AccountManager.getCurrentAccount().setMaskedAppKey(cardId);
                AccountManager.getCurrentAccount().setCount(queueInfo.getCount());
                AccountManager.getCurrentAccount().setActive(queueInfo.isActive());
                if (callback != null) {
                    // Parsing and account updates run on whatever thread calls handleResult; only
                    // the listener call is moved to the main thread.
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(queueInfo);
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
                            callback.onFailed(error.getErrorMessage());
                        }
                    });
                }
            }
        });
    }

}
