/*
 * Submits an AppCredentials object through ApiService.realNameAuth and parses the reply into a
 * QueueInfo with ResponseParser.parseAdultState. On success it writes a name, a phone, a masked
 * identity number, a state code and a locked flag into AccountManager's current account, then
 * tells the optional OrderCallback on the main thread through ThreadUtils.postToMain. On failure
 * the callback gets only the server's error message.
 */
package com.talvinix.vvsdk.presenter;

import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.ApiService;
import com.talvinix.vvsdk.api3.ResponseParser;
import com.talvinix.vvsdk.callback2.JsonCallback;
import com.talvinix.vvsdk.h.model.AppCredentials;
import com.talvinix.vvsdk.model.QueueInfo;
import com.talvinix.vvsdk.callback.PayCallbacks;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.util.ThreadUtils;

import org.json.JSONException;

public class AccountPresenter implements PayCallbacks.ProductCallback {

    /**
     * May be null; the request still runs and the account is still updated, and only the
     * notification is skipped.
     */
    private PayCallbacks.OrderCallback callback = null;

    public AccountPresenter(PayCallbacks.OrderCallback callback) {
        this.callback = callback;
    }

    @Override
    public void submitAccount(final AppCredentials credentials) {
        ApiService.getInstance().realNameAuth(credentials, new JsonCallback() {
            @Override
            protected Object parse(String body) throws JSONException {
                return this.parseQueueInfo(body);
            }

            protected QueueInfo parseQueueInfo(String body) throws JSONException {
                return ResponseParser.parseAdultState(body);
            }

            @Override
            protected void handleResult(Object result) {
                // The cast matches the QueueInfo type that parse returns through parseAdultState.
                this.handleQueueInfo((QueueInfo) result);
            }

            protected void handleQueueInfo(final QueueInfo queueInfo) {
                // Each account field takes the credential getter paired with it here, and all of
                // them are written before the success Runnable is posted.
                AccountManager.getCurrentAccount().setRealName(credentials.getAppId());
                AccountManager.getCurrentAccount().setPhone(credentials.getSecret());
                String mask = credentials.getAppKey();
                // keep the first character and the last two, mask the rest
                String mask2 = mask.replace(mask.substring(1, mask.length() - 2), "************");
                // Example: "A123456XY" has the middle "123456" (indices 1 to 6) and becomes
                // "A************XY". The mask is always twelve stars, whatever the middle length,
                // and substring needs a value of at least three characters.
                AccountManager.getCurrentAccount().setIdentityCardNumber(mask2);
                AccountManager.getCurrentAccount().setStateCode(queueInfo.getCount());
                AccountManager.getCurrentAccount().setLocked(queueInfo.isActive());
                if (callback != null)
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(queueInfo);
                        }
                    });
            }

            @Override
            protected void handleError(final ApiError error) {
                if (callback != null)
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(error.getErrorMessage());
                        }
                    });
            }
        });
    }
}
