/*
 * Keeps process-wide static references to the host Application, the game activity, the most
 * recently resumed activity and the set of live activities. These are filled by explicit
 * trackActivity calls and by a lifecycle callback that init registers once. On resume the callback
 * settles a pending exemption pay result, may show the floating flow, swaps in a new instance of
 * the game activity's class and starts order-status polling. On stop and destroy it hands the game
 * activity to FlowController. trackActivity should receive the game activity, because the callback
 * compares each resumed activity's class against it.
 */
package com.talvinix.vvsdk.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.session.ChannelChecks;
import com.talvinix.vvsdk.session.PullLoginManager;
import com.talvinix.vvsdk.session.SdkEvents;
import com.talvinix.vvsdk.session.SdkGlobals;
import com.talvinix.vvsdk.ui.activity.AtyMLH5;
import com.talvinix.vvsdk.ui.floating.FlowController;
import com.talvinix.vvsdk.ui.popup.PayWindowPopup;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.Logger;
import com.tormevex.sdk.c.c.c.f;
import com.tormevex.sdk.c.c.f_2;
import com.tormevex.sdk.c.c.i;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ActivityTracker {
    /**
     * Set by init, or on first create/resume callback when still null; later code treats a
     * non-null value as "callbacks already registered".
     */
    public static Application application;
    /**
     * Last activity passed to trackActivity; it is the reference point for the class comparisons
     * in onActivityResumed and the target of the pay popup.
     */
    private static Activity gameActivity;
    /**
     * Overwritten on every resume and not cleared on pause or destroy, so getTopActivity returns
     * the last resumed activity even after it has gone to the background.
     */
    private static Activity resumedActivity;
    /**
     * Filled by onActivityCreated and trackActivity and emptied by onActivityDestroyed; being a
     * set, re-adding the same instance has no effect.
     */
    private static Set<Activity> activities = new HashSet<>();


    /**
     * Only the first call, while application is null, registers the lifecycle callback;
     * synchronized so two racing callers cannot register it twice.
     */
    public static synchronized void init(Context context) {
        if (ActivityTracker.application == null) {
            ActivityTracker.application = (Application) context.getApplicationContext();
            ActivityTracker.application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        }
    }

    /**
     * A null argument is ignored; otherwise the activity becomes the game activity and joins the
     * set even if it was created before the callback was registered.
     */
    public static void trackActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        ActivityTracker.activities.add(activity);
        gameActivity = activity;
        if (application == null) {
            init(activity);
        }

    }


    /**
     * Falls back from the stored application to the game activity's, then to the resumed
     * activity's; if all three are missing the final line returns null.
     */
    public static Application getApplication() {
        if (application != null) {
            return application;
        }
        if (gameActivity != null) {
            return gameActivity.getApplication();
        }
        if (resumedActivity != null) {
            return resumedActivity.getApplication();
        }
        return ActivityTracker.application;
    }

    public static Activity getGameActivity() {
        return gameActivity;
    }

    public static Activity getTopActivity() {
        DebugLog.logDebug("topActivity:" + ActivityTracker.resumedActivity);
        return ActivityTracker.resumedActivity;
    }

    /**
     * Activities already finishing are skipped, and each finish is wrapped so one failure does not
     * stop the rest; destruction callbacks remove entries later, not during this loop.
     */
    public static void finishAll() {
        for (Activity activity : activities) {
            if (activity != null) {
                try {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Debug-only dump of up to 10 running tasks; any exception, including a null game activity, is
     * caught and printed so logging never breaks the caller.
     */
    public final static void logTaskInfo() {
        try {
            if (!DebugLog.isDebugEnabled()) {
                return;
            }
            Logger.error("===========打印Task信息start==========");
            ActivityManager manager = (ActivityManager) gameActivity
                    .getSystemService(Context.ACTIVITY_SERVICE);
            java.util.List<ActivityManager.RunningTaskInfo> runningTasksinfo = manager.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo rti : runningTasksinfo) {
                Logger.warn("id: " + rti.id);
                Logger.warn("description: " + rti.description);
                Logger.warn("number of activities: " + rti.numActivities);
                Logger.warn("topActivity: " + rti.topActivity);
                Logger.warn("baseActivity: " + rti.baseActivity.toString());
            }
            Logger.error("===========打印Task信息end==========");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Receives every activity lifecycle event of the application once init has registered it.
     */
    private static class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (ActivityTracker.application == null) {
                ActivityTracker.application = activity.getApplication();
            }
            ActivityTracker.activities.add(activity);
            DebugLog.logWarn("SDKContext ====>  onActivityCreated():" + activity.getClass().getSimpleName() + " ref:" + activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            DebugLog.logWarn("SDKContext ====>  onActivityStarted():" + activity.getClass().getSimpleName() + " ref:" + activity);

        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumedActivity = activity;
            if (application == null) {
                application = activity.getApplication();
            }
            DebugLog.logWarn("SDKContext ====>  onActivityResumed():" + activity.getClass().getSimpleName() + " ref:" + activity);
            try {
                // The flag is consumed on the first resume after it is set: an AtyMLH5 being
                // resumed is closed, pay result 1 is published once and the flag is reset.
                if (SdkGlobals.ExemptionState.exempted) {

                    if (activity instanceof AtyMLH5) {
                        activity.finish();
                    }

                    SdkEvents.publishPayResult(1);

                    SdkGlobals.ExemptionState.exempted = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The flow is shown only when the game activity itself resumes, an account is logged
            // in and AppConfig.enabled is false.
            if (activity == gameActivity &&
                    AccountManager.hasCurrentAccount() &&
                    !AppConfig.enabled) {

                FlowController.getInstance().showFlowIfIdle(gameActivity);
            }

            // A different instance of the game activity's class (for example one recreated by the
            // system) replaces the stored reference, so later popups and flow calls target the
            // live instance.
            if (gameActivity != null && activity.getClass() == gameActivity.getClass() && activity != gameActivity) {
                DebugLog.logInfo("SDKContext 更新GameActivity实例 ==> 旧:" + gameActivity + " 新:" + activity);
                trackActivity(activity);
            }

            // Runs on every resume of the game activity's class, after the reference swap above;
            // polling errors are caught so the remaining resume work still happens.
            if (gameActivity != null && activity.getClass() == gameActivity.getClass()) {
                try {
                    pollPendingRequests();
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
            PullLoginManager.checkPullOnActivity(activity);
        }

        /**
         * Skipped unless ChannelChecks.isSqPlatform() and at least one exempted key is waiting.
         */
        public void pollPendingRequests() {
            if (!ChannelChecks.isSqPlatform()) {
                return;
            }

            // Checks the pending keys every 4 seconds, at most 15 times, and shows the pay popup on the first true result
            if (SdkGlobals.ExemptionState.exemptedKeys.size() > 0) {
                f_2.a(0L, 15L, 0L, 4L, TimeUnit.SECONDS)
                        .b(com.tormevex.sdk.c.c.g.a.b())
                        .a(new f<Long, i<Boolean>>() {
                            // Snapshot of the shared key set, taken on the first tick and reused
                            // on later ticks; clearing the shared set means keys added afterwards
                            // wait for the next call.
                            private Set<String> pendingKeys;

                            @Override
                            public i<Boolean> a(Long time) {
                                Logger.error("======time:" + time);
                                if (pendingKeys == null) {
                                    pendingKeys = new HashSet<>(SdkGlobals.ExemptionState.exemptedKeys);
                                    SdkGlobals.ExemptionState.exemptedKeys.clear();
                                }
                                // Every tick asks the server for the status of each key in the
                                // snapshot, so one tick can produce several results.
                                return f_2.a(pendingKeys).a(new f<String, i<Boolean>>() {
                                    @Override
                                    public i<Boolean> a(String number) {
                                        return SdkApi.getInstance().getOrderStatus(number);
                                    }
                                });
                            }
                        }).a(com.tormevex.sdk.c.a.b.a.a())
                        .a(new ApiSubscriber<Boolean>() {
                            // Guards against a second popup when several true results arrive close
                            // together; false results are ignored and polling continues.
                            boolean pending = true;

                            @Override
                            public void handleResult(Boolean result) {
                                super.handleResult(result);
                                if (!result) {
                                    return;
                                }

                                if (!pending) {
                                    return;
                                }

                                pending = false;
                                // Disposing the subscription held by ApiSubscriber stops further
                                // ticks once a true status has been seen.
                                subscription.dispose();

                                // The popup is attached to the game activity as stored at this
                                // moment, not to whichever activity resumed the polling.
                                new PayWindowPopup(getGameActivity())
                                        .show();
                            }
                        })
                ;
            }

        }

        @Override
        public void onActivityPaused(Activity activity) {

            DebugLog.logWarn("SDKContext ====>  onActivityPaused():" + activity.getClass().getSimpleName() + " ref:" + activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            DebugLog.logWarn("SDKContext ====>  onActivityStopped():" + activity.getClass().getSimpleName() + " ref:" + activity);
            // Leaving the game activity with a logged-in account hands it to
            // FlowController.showCachedFlow; the CpCheck report and PullLoginManager run for every
            // stopped activity.
            if (activity == gameActivity &&
                    AccountManager.hasCurrentAccount()) {
                FlowController.getInstance().showCachedFlow(gameActivity);
            }
            CpCheck.getInstance().writeReport();
            PullLoginManager.onActivityResume(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            DebugLog.logWarn("SDKContext ====>  onActivityDestroyed():" + activity.getClass().getSimpleName() + " ref:" + activity);
            // Only destroying the game activity unbinds the service; every destroyed activity
            // leaves the set so finishAll does not touch it.
            if (activity == gameActivity) {
                FlowController.getInstance().unbindSdkService(activity);
            }
            ActivityTracker.activities.remove(activity);
        }
    }


}
