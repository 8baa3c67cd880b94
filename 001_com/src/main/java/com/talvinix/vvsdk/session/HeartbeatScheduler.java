/*
 * Runs a periodic heartbeat request for the signed-in account on a Timer tagged with that
 * account's user id. start creates or replaces the timer only when the id changes. Each tick first
 * checks that an account is still present and matches the timer's id, and stops the timer
 * otherwise. In the isSq channel, a reply with mode 0 sets the account state to 0 and stops the
 * timer. stop cancels and drops the shared timer, so a later start builds a new one.
 */
package com.talvinix.vvsdk.session;

import android.text.TextUtils;

import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.model.DisplayMode;
import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.util.DebugLog;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatScheduler {

    /**
     * The single running heartbeat timer; its token is the user id it was started for.
     */
    private static HeartbeatTimer timer2;

    /**
     * True when there is no account, when its user id is empty, or when the id differs from the
     * running timer's. Any exception also counts as invalid, so the tick stops the timer rather
     * than sending.
     */
    private static boolean isSessionInvalid() {
        try {
            if (!AccountManager.hasCurrentAccount()) {
                return true;
            }
            String token = AccountManager.getCurrentAccount().getUserId();
            if (TextUtils.isEmpty(token)) {
                return true;
            } else if (timer2 != null && !timer2.getToken().equals(token)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    public static void start() {
        try {
            if (!AccountManager.hasCurrentAccount()) {
                return;
            }
            // A value below 1 turns heartbeats off entirely.
            if (AppConfig.getPollIntervalMillis() < 1) {
                return;
            }
            String token = AccountManager.getCurrentAccount().getUserId();
            if (timer2 == null) {
                timer2 = new HeartbeatTimer(token);
            } else if (timer2.getToken().equals(token)) {
                return;
            } else {
                // For a different user, the old timer is cancelled before a new one is tagged with
                // the new id.
                stop();
                timer2 = new HeartbeatTimer(token);
            }
            // The first tick comes after one minute. The period is the configured value times
            // 60000 ms, so a value of 2 beats every 120000 ms.
            timer2.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isSessionInvalid()) {
                        stop();
                        return;
                    }
                    DebugLog.logDebug(">>>>>>>heartbeat");
                    SdkApi.getInstance().appHeartBeat().subscribeOn(Schedulers.io())
                            .doOnNext(new Consumer<DisplayMode>() {
                                @Override
                                public void accept(DisplayMode displayMode) {
                                    // Outside that channel, the reply's mode is ignored.
                                    if (!ChannelChecks.isSq()) {
                                        return;
                                    }
                                    if (displayMode.getMode() == 0) {
                                        AccountManager.getCurrentAccount().setAccountState(0);
                                        stop();
                                    }
                                }
                            })
                            .subscribe(new ApiSubscriber());
                }


            }, 60 * 1000L, AppConfig.getPollIntervalMillis() * 60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no timer this does nothing; if cancel or purge throws, the field is still cleared.
     */
    public static void stop() {
        try {
            if (timer2 != null) {
                timer2.cancel();
                timer2.purge();
                timer2 = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            timer2 = null;
        }
    }

    /**
     * A Timer that remembers the user id it was started for, so start and the tick check can
     * compare accounts.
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

}
