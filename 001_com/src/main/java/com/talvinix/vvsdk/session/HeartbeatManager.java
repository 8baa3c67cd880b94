/*
 * Runs a periodic heartbeat request for the logged-in account and acts on the config each response
 * returns. startHeartbeat creates one shared HeartbeatTimer tagged with the account token. Its
 * task first calls isSessionStale and stops itself once the account is gone, has no token or has
 * switched. Each live tick calls the heartbeat API, then on the main thread hands the result to
 * the real-name notice handler, may show a banner and may exit the app or show an offline tip.
 * stopHeartbeat cancels and clears the timer so a later start builds a new one.
 */
package com.talvinix.vvsdk.session;

import android.text.TextUtils;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.model.PromoConfig;
import com.talvinix.vvsdk.ui.popup.InnerAdPopup;
import com.talvinix.vvsdk.ui.popup.OfflineTipPopup;
import com.talvinix.vvsdk.util.DebugLog;
import com.tormevex.sdk.rx.android.schedulers.Schedulers;
import io.reactivex.functions.Consumer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 心跳管理
 */
public class HeartbeatManager {

    /**
     * A Timer tagged with the token it was started for; comparing that token with the current
     * account's token is how startHeartbeat and the task detect an account switch.
     */
    public static class HeartbeatTimer extends Timer {
        private String token;

        public HeartbeatTimer(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }

    private static HeartbeatTimer heartbeatTimer;

    /**
     * Returns true, meaning stop, when there is no current account, its token is empty, the
     * running timer was started for a different token, or any step throws; it returns false when
     * the token matches or no timer exists.
     */
    private static boolean isSessionStale() {
        try {
            if (!AccountManager.hasCurrentAccount()) {
                return true;
            }
            String session = AccountManager.getCurrentAccount().getToken();
            if (TextUtils.isEmpty(session)) {
                return true; // 没有session时也停止心跳
            }
            return heartbeatTimer != null && !heartbeatTimer.getToken().equals(session);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true; // 异常时也停止心跳
    }

    /**
     * 开启心跳
     */
    public static void startHeartbeat() {
        try {
            if (!AccountManager.hasCurrentAccount()) {
                return;
            }

            // A poll interval below 1 leaves the heartbeat off, and no timer is created.
            if (AppConfig.getPollIntervalMillis() < 1) {
                return;
            }
            String token = AccountManager.getCurrentAccount().getToken();
            // The same token as the running timer returns early, so repeated calls never stack
            // timers; a different token replaces the old timer.
            if (heartbeatTimer == null) {
                heartbeatTimer = new HeartbeatTimer(token);
            } else if (!heartbeatTimer.getToken().equals(token)) {
                stopHeartbeat();
                heartbeatTimer = new HeartbeatTimer(token);
            } else {
                return;
            }

            // The first run comes after 60000 ms, then runs repeat with a period of the interval
            // value times 60000 ms; for example an interval of 5 gives 300000 ms between runs.
            heartbeatTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isSessionStale()) {
                        stopHeartbeat();
                        return;
                    }
                    DebugLog.logDebug(">>>>>>>heartbeat");
                    // observeOn moves the three doOnNext steps to the main thread, where they run
                    // in order on each config: notice, banner, then dialog.
                    SdkApi.getInstance()
                            .heartBeat()
                            .observeOn(Schedulers.mainThread())
                            .doOnNext(new Consumer<PromoConfig>() {
                                @Override
                                public void accept(PromoConfig config) {
                                    RealNameManager.handleNotice(config);
                                }
                            })
                            .doOnNext(new Consumer<PromoConfig>() {
                                @Override
                                public void accept(PromoConfig config) {
                                    // A banner is shown only when ChannelChecks.isSqSelf() holds
                                    // and the config carries one.
                                    if (!ChannelChecks.isSqSelf()) {
                                        return;
                                    }
                                    if (config.getBanner() != null) {
                                        new InnerAdPopup(ActivityTracker.getGameActivity(), config.getBanner()).show();
                                    }
                                }
                            })
                            .doOnNext(new Consumer<PromoConfig>() {
                                @Override
                                public void accept(PromoConfig config) {
                                    PromoConfig.Dialog2 dialog = config.getDialog();
                                    if (dialog != null) {
                                        // A forced dialog ends the app through SdkEvents.exitApp;
                                        // a non-forced one is shown as an OfflineTipPopup.
                                        if (dialog.isForced()) {
                                            SdkEvents.exitApp();
                                        } else {
                                            new OfflineTipPopup(dialog).show();
                                        }
                                    }
                                }
                            })
                            .subscribe(new ApiSubscriber());
                }
            }, 60 * 1000, AppConfig.getPollIntervalMillis() * 60 * 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭心跳
     */
    public static void stopHeartbeat() {
        try {
            if (heartbeatTimer != null) {
                // A cancelled java.util.Timer cannot schedule again, so the field is set to null
                // to make the next startHeartbeat build a fresh timer; purge drops the cancelled
                // task from its queue.
                heartbeatTimer.cancel();
                heartbeatTimer.purge();
                heartbeatTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            heartbeatTimer = null;
        }
    }

}
