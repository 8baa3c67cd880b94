/*
 * Supplies a list of pay channels to a ListCallback and fetches a key for a chosen channel.
 * onCheckResult either replays the list already held in ActiveItemState or asks SdkApi for a fresh
 * list, sending the current account token. onItemSelected asks ApiService.attainGiftKey for the
 * chosen channel; on success it writes the returned content and a new status into that same
 * channel object. Every listener call is posted to the main thread and skipped when the listener
 * is null.
 */
package com.talvinix.vvsdk.presenter;

import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.ApiService;
import com.talvinix.vvsdk.api3.ResponseParser;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.callback2.JsonCallback;
import com.talvinix.vvsdk.h.model.GameInfo;
import com.talvinix.vvsdk.h.model.TokenInfo;
import com.talvinix.vvsdk.model.Notice;
import com.talvinix.vvsdk.model.PayChannelList;
import com.talvinix.vvsdk.callback.PayCallbacks2;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.ActiveItemState;
import com.talvinix.vvsdk.util.ThreadUtils;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.json.JSONException;

public class ChannelLoader implements PayCallbacks2.ConfirmCallback {

    /**
     * One listener serves both the list load and the per-channel detail, and it may be null.
     */
    private PayCallbacks2.ListCallback callback = null;

    public ChannelLoader(PayCallbacks2.ListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCheckResult(boolean useCache) {
        // The cache is used only when the caller allows it and a list is present. A null cached
        // list always falls through to the network request.
        if (useCache && ActiveItemState.getItems() != null) {
            if (callback != null)
                ThreadUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onListLoaded(ActiveItemState.getItems());
                    }
                });
        } else {
            // Only the token is set on the request object. This method passes the returned list
            // straight to the listener through the doOnNext hook and does not store it in
            // ActiveItemState.
            TokenInfo tokenInfo = new TokenInfo();
            tokenInfo.setToken(AccountManager.getCurrentAccount().getToken());
            SdkApi.getInstance().getGameGiftList(tokenInfo).doOnNext(new Consumer<List<PayChannelList.PayChannel>>() {
                @Override
                public void accept(final List<PayChannelList.PayChannel> channels) {
                    if (callback != null)
                        ThreadUtils.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onListLoaded(channels);
                            }
                        });
                }
            }).doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(final Throwable basicThrowable) {
                    if (callback != null)
                        ThreadUtils.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoadFailed(new ApiError(basicThrowable));
                            }
                        });
                }
            }).subscribe(new ApiSubscriber());
        }
    }

    @Override
    public void onItemSelected(final PayChannelList.PayChannel channel) {
        GameInfo gameInfo = new GameInfo();
        // The request carries the current account token in its game id field and the channel name
        // in its game name field.
        gameInfo.setGameId(AccountManager.getCurrentAccount().getToken());
        gameInfo.setGameName(channel.getName());
        ApiService.getInstance().attainGiftKey(gameInfo, new JsonCallback() {
            @Override
            protected Object parse(String body) throws JSONException {
                return this.parseNotice(body);
            }

            protected Notice parseNotice(String body) throws JSONException {
                return ResponseParser.parseCdKey(body);
            }

            @Override
            protected void handleResult(Object result) {
                this.onNoticeLoaded((Notice) result);
            }

            protected void onNoticeLoaded(final Notice notice) {
                if (callback != null) {
                    // The channel gets status 2 and the returned content only when a listener
                    // exists; with a null listener a successful selection leaves the channel
                    // unchanged. This write happens before the post, on whatever thread delivers
                    // the result.
                    channel.setSubStatus(2);
                    channel.setCodes(notice.getContent());
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDetailLoaded(notice);
                        }
                    });
                }
            }

            @Override
            protected void handleError(final ApiError error) {
                // An error with state code 33 sets the channel to status 3 even when no listener
                // is set, and any other code leaves the status alone. The listener gets the code
                // along with the message.
                if (error.getStateCode2() == 33)
                    channel.setSubStatus(3);
                if (callback != null)
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(error.getErrorMessage(), error.getStateCode2());
                        }
                    });
            }
        });
    }
}
