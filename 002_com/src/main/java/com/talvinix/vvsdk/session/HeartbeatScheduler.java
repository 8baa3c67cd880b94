/*
 * Sends a periodic heartbeat for the signed-in account on a Timer that remembers the user id it
 * was started for. start does nothing without an account or with a poll interval below 1. It keeps
 * an existing timer for the same user and replaces the timer when the user changes. Each tick
 * first re-checks the session and stops the shared timer if the account is gone, has an empty id
 * or no longer matches. On an isSq channel, a heartbeat reply with mode 0 sets the login status to
 * 0 and stops the timer as well.
 */
package com.talvinix.vvsdk.session;

import android.text.TextUtils;

import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.model.DisplayMode;
import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.util.DebugLog;
import com.tormevex.sdk.rx.android.schedulers.Schedulers;
import com.tormevex.sdk.rx.core.functions.ActionConsumer;

import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatScheduler {

    /**
     * Carries the user id captured at start, which isSessionInvalid compares against the current
     * account.
     */
    public static class HeartbeatTimer extends Timer {
        private String token;

        public HeartbeatTimer(String token) {
            super();
            this.token = token;
        }

        public String getToken() {
            return token;
        }

    }

    /**
     * Reports invalid when there is no account, the user id is empty, the running timer belongs to
     * another id, or any exception is thrown. A null timer with a valid account counts as valid.
     */
    private static boolean isSessionInvalid() {
        try {
            if (!AccountManager.hasCurrentAccount()) {
                return true;
            }

            String token = AccountManager.getCurrentAccount().getUserId();

            if (TextUtils.isEmpty(token)) {
                return true;
            }

            if (timer2 != null && !timer2.getToken().equals(token)) {
                return true;
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    private static HeartbeatTimer timer2 = null;

    public static void start() {
        try {
            if (!AccountManager.hasCurrentAccount()) {
                return;
            }

            // The configured value is treated as minutes; for example 5 gives a first tick after
            // 60000 ms and then one every 300000 ms.
            int pollInterval = AppConfig.getPollIntervalMillis();

            if (pollInterval < 1) {
                return;
            }

            final String token = AccountManager.getCurrentAccount().getUserId();

            if (timer2 == null) {
                timer2 = new HeartbeatTimer(token);
            } else {
                // Same user already has a running timer, so a second schedule is avoided.
                if (timer2.getToken().equals(token)) {
                    return;
                }

                // The old timer is cancelled before replacing it, so the previous user's task
                // cannot keep firing.
                stop();
                timer2 = new HeartbeatTimer(token);
            }

            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    // stop cancels the timer from within its own task, and java.util.Timer allows
                    // that, ending further runs.
                    if (isSessionInvalid()) {
                        stop();
                        return;
                    }

                    DebugLog.logDebug(">>>>>>>heartbeat");

                    SdkApi.getInstance().appHeartBeat()
                            .observeOn(Schedulers.mainThread())
                            .doOnNext(new ActionConsumer<DisplayMode>() {
                                @Override
                                public void accept(DisplayMode response) {
                                    // The mode check applies only on the isSq channel; on others
                                    // the reply is ignored.
                                    if (!ChannelChecks.isSq()) {
                                        return;
                                    }

                                    if (response.getMode() == 0) {
                                        AccountManager.getCurrentAccount().setLoginStatus(0);
                                        stop();
                                    }
                                }
                            })
                            .subscribe(new ApiSubscriber());
                }
            };
            // the interval is given in minutes
            timer2.schedule(tt, 60 * 1000, AppConfig.getPollIntervalMillis() * 60 * 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels and purges, then clears the field so a later start creates a fresh timer; the field
     * is cleared even if cancelling throws.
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
}
