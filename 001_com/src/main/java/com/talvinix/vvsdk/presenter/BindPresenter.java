/*
 * Binds or unbinds a contact for the current account through ApiService and mirrors each
 * successful change into the account held by AccountManager. Each result goes to the optional
 * WebMessageCallback on the main thread: a fixed success text, or the server's error message.
 * Binding and unbinding share the one callback field, so a single listener receives both kinds of
 * result.
 */
package com.talvinix.vvsdk.presenter;

import com.talvinix.vvsdk.api3.ApiClient;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.ApiService;
import com.talvinix.vvsdk.h.model.ContactInfo;
import com.talvinix.vvsdk.callback.WebCallbacks;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.util.ThreadUtils;

public class BindPresenter implements WebCallbacks.WebInfoCallback {

    /**
     * May be null; the account is then still changed, but nothing is reported.
     */
    private WebCallbacks.WebMessageCallback callback = null;

    public BindPresenter(WebCallbacks.WebMessageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void bindAccount(final ContactInfo contact) {
        ApiService.getInstance().bindMobile(contact, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String body) {
                // As written, the contact's email getter feeds the account phone and its phone
                // getter feeds the country code. The account changes before the success message is
                // posted.
                AccountManager.getCurrentAccount().setPhone(contact.getEmail());
                AccountManager.getCurrentAccount().setCountryCode(contact.getPhone());
                if (callback != null)
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess("绑定成功");
                        }
                    });
            }

            @Override
            public void onError(final ApiError error) {
                // The ApiError is captured as final so that the posted Runnable can read its
                // message later, on the main thread.
                if (callback != null)
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error.getErrorMessage());
                        }
                    });
            }
        });
    }

    @Override
    public void unbind(final ContactInfo contact) {
        ApiService.getInstance().unbindPhone(contact, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String body) {
                // A successful unbind clears both the email and the phone on the current account,
                // whichever of them the contact held.
                AccountManager.getCurrentAccount().setEmail(null);
                AccountManager.getCurrentAccount().setPhone(null);
                if (callback != null)
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess("解绑成功");
                        }
                    });
            }

            @Override
            public void onError(final ApiError error) {
                if (callback != null)
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error.getErrorMessage());
                        }
                    });
            }
        });
    }
}
