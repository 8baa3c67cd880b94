/*
 * Loads the channel list and per-channel details for a ListCallback, using its ConfirmCallback
 * methods as triggers. onCheckResult reuses the list cached in ActiveItemState when the check
 * succeeded; otherwise it requests the list through SdkApi's reactive stream. onItemSelected
 * requests a notice through ApiService and updates the selected channel's status. Each listener
 * call is posted to the main thread and skipped when no callback was given.
 */
package com.talvinix.vvsdk.presenter;

import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.callback.PayCallbacks2;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.ApiService;
import com.talvinix.vvsdk.api3.ResponseParser;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.callback2.JsonCallback;
import com.talvinix.vvsdk.model.Notice;
import com.talvinix.vvsdk.model.PayChannelList.PayChannel;
import com.talvinix.vvsdk.h.model.GameInfo;
import com.talvinix.vvsdk.h.model.TokenInfo;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.ActiveItemState;
import com.talvinix.vvsdk.util.ThreadUtils;
import com.tormevex.sdk.core.rx.functions.Consumer;

import java.util.List;

import org.json.JSONException;

public class ChannelLoader implements PayCallbacks2.ConfirmCallback {
    private PayCallbacks2.ListCallback callback = null;

    public ChannelLoader(PayCallbacks2.ListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCheckResult(boolean success) {
        // A true check with a non-null cache skips the network; a false check or a null cache
        // always fetches a fresh list.
        if (success && ActiveItemState.getItems() != null) {
            if (this.callback != null) {
                ThreadUtils.postToMain(new Runnable() {

                    @Override
                    public void run() {
                        callback.onListLoaded(ActiveItemState.getItems());
                    }
                });
            }
            return;
        }
        TokenInfo tokenInfo = new TokenInfo();
        tokenInfo.setToken(AccountManager.getCurrentAccount().shouldAutoLogin());
        SdkApi.getInstance().getGameGiftList(tokenInfo)
                .doOnNext(new Consumer<List<PayChannel>>() {
                    @Override
                    public void accept(final List<PayChannel> s) {
                        if (callback != null) {
                            ThreadUtils.postToMain(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onListLoaded(s);
                                }
                            });
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) {
                        if (callback != null) {
                            ThreadUtils.postToMain(new Runnable() {

                                @Override
                                public void run() {
                                    // The throwable is wrapped into an ApiError because
                                    // onLoadFailed accepts only that type.
                                    callback.onLoadFailed(new ApiError(throwable));
                                }
                            });
                        }
                    }
                })
                .subscribe(new ApiSubscriber());
    }

    @Override
    public void onItemSelected(final PayChannel channel) {
        GameInfo gameInfo = new GameInfo();
        // The game id comes from the account's shouldAutoLogin value, the same value used as the
        // token above.
        gameInfo.setGameId(AccountManager.getCurrentAccount().shouldAutoLogin());
        gameInfo.setGameName(channel.getName());
        ApiService.getInstance().attainGiftKey(gameInfo, new JsonCallback<Notice>() {

            @Override
            protected Notice parse(String response) throws JSONException {
                return ResponseParser.parseCdKey(response);
            }

            @Override
            protected void handleResult(final Notice data) {
                if (callback != null) {
                    // The channel object is changed in place to status 2 and given the returned
                    // codes, so any list holding it sees the change. This happens only when a
                    // callback exists.
                    channel.setSubStatus(2);
                    channel.setCodes(data.getContent());
                    ThreadUtils.postToMain(new Runnable() {

                        @Override
                        public void run() {
                            callback.onDetailLoaded(data);
                        }
                    });
                }
            }

            @Override
            protected void handleError(final ApiError error) {
                // State code 33 sets the channel to status 3 whether or not a callback exists.
                // Because getStateCode2 is unboxed here, the error must carry a non-null code.
                if (error.getStateCode2().intValue() == 33) {
                    channel.setSubStatus(3);
                }
                if (callback != null) {
                    ThreadUtils.postToMain(new Runnable() {

                        @Override
                        public void run() {
                            // Both the message and the state code are forwarded, so the listener
                            // can tell code 33 apart from other failures.
                            callback.onFailed(error.getErrorMessage(), error.getStateCode2());
                        }
                    });
                }
            }
        });
    }

}
