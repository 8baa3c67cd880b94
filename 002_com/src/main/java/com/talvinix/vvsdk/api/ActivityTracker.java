/*
 * Tracks the host app's activities through Application lifecycle callbacks, keeping static
 * references to the application, a bound game activity, the last resumed activity and the set of
 * live activities. init registers the callbacks once, and trackActivity binds a game activity and
 * calls init if no application is stored yet. On resume, the callbacks consume a pending exemption
 * flag, show the floating ball, rebind the game activity when a new instance of its class appears,
 * and poll pending order keys. Stop and destroy hooks save the floating-ball state, write a report
 * and unbind the floating service.
 */
package com.talvinix.vvsdk.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.session.ChannelChecks;
import com.talvinix.vvsdk.session.PullLoginManager;
import com.talvinix.vvsdk.session.SdkEvents;
import com.talvinix.vvsdk.session.SdkGlobals;
import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.ui.activity.AtyMLH5;
import com.talvinix.vvsdk.ui.floating.FlowController;
import com.talvinix.vvsdk.ui.popup.PayWindowPopup;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.Logger;
import com.tormevex.sdk.rx.android.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * SDK Context Holder, 获取调用SDK的Activity实例
 */

public class ActivityTracker {

    /**
     * 当前的Application
     */
    public static Application application = null;
    /**
     * 游戏Activity
     */
    private static Activity gameActivity = null;
    /**
     * 最后一次执行onResume回调的Activity
     */
    private static Activity resumedActivity = null;

    /**
     * Filled on creation and by trackActivity, emptied on destroy; finishAll walks it to close
     * every screen still tracked.
     */
    private static Set<Activity> activities = new HashSet<>();
    /**
     * 通过传入游戏Application自动完成绑定
     *
     * @param appContext 游戏Application
     */
    public synchronized static void init(Context appContext) {
        // The null check plus synchronized keeps concurrent callers from registering the lifecycle
        // callbacks twice, which would double every hook below.
        if (application == null) {
            // The cast needs the application context to be an Application, which is why an
            // Activity can be passed here as trackActivity does.
            application = (Application) appContext.getApplicationContext();
            application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        }
    }

    /**
     * 手动绑定GameActivity
     *
     * @param gameActivity 游戏Activity
     */
    public static void trackActivity(Activity gameActivity) {
        // A null argument leaves the current binding untouched.
        if (gameActivity == null) return;

        activities.add(gameActivity);

        // Overwrites any earlier game activity without unbinding it; the resume hook relies on
        // this to swap in a recreated instance.
        ActivityTracker.gameActivity = gameActivity;

        // Lets a caller bind an activity without calling init first.
        if (application == null) {
            init(gameActivity);
        }
    }

    /**
     * 获取当前的Application
     *
     * @return application
     */
    public static Application getApplication() {
        // Falls back from the stored application to the game activity's, then the resumed
        // activity's; with none set it returns null.
        if (application != null) {
            return application;
        } else if (gameActivity != null) {
            return gameActivity.getApplication();
        } else if (resumedActivity != null) {
            return resumedActivity.getApplication();
        } else {
            return application;
        }
    }

    /**
     * 获取游戏Activity
     *
     * @return 游戏Activity
     */
    public static Activity getGameActivity() {
        return gameActivity;
    }

    /**
     * Activity生命周期回调监听器
     */
    private static class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        // 当activity第一次创建的时候调用这个方法
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            if (application == null) {
                application = activity.getApplication();
            }

            activities.add(activity);


            DebugLog.logWarn("SDKContext ====>  onActivityCreated():" + activity.getClass().getSimpleName()+" ref:" + activity);

        }

        @Override
        public void onActivityStarted(Activity activity) {
            DebugLog.logWarn("SDKContext ====>  onActivityStarted():" + activity.getClass().getSimpleName()+" ref:" + activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Set before anything else so getTopActivity reflects this screen even if the steps
            // below throw.
            resumedActivity = activity;
            if (application == null) {
                application = activity.getApplication();
            }
            DebugLog.logWarn("SDKContext ====>  onActivityResumed():" + activity.getClass().getSimpleName()+" ref:" + activity);

            try {
                // The flag is consumed once: an AtyMLH5 screen is closed, result 1 is published,
                // and the reset stops later resumes from publishing again. Any activity's resume
                // triggers this, not just the game's.
                if (SdkGlobals.ExemptionState.exempted){
                    if (activity instanceof AtyMLH5){
                        activity.finish();

                    }
                    SdkEvents.publishPayResult(1);
                    SdkGlobals.ExemptionState.exempted= false;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //游戏Activity恢复时, 按条件显示悬浮球
            if (activity == gameActivity && AccountManager.hasCurrentAccount() && !AppConfig.enabled) {
                FlowController.getInstance().showFlowIfIdle(gameActivity);
            }

            //如果是相同类型的Activity创建为不同实例, 则更新
            if (gameActivity != null
                    && activity.getClass() == gameActivity.getClass()
                    && activity != gameActivity) {

                DebugLog.logInfo("SDKContext 更新GameActivity实例 ==> 旧:" + ActivityTracker.gameActivity + " 新:" + activity);
                trackActivity(activity);
            }

            // Every resume of the game activity's class starts a poll; exceptions are caught so
            // the login check below still runs.
            if (gameActivity != null && activity.getClass() == gameActivity.getClass()){
                try {
                    pollPendingRequests();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            PullLoginManager.checkPullOnActivity(activity);

        }

        /**
         * 定时查询待确认的订单, 首次返回成功时弹出支付窗口
         */
        public void pollPendingRequests() {
            // Polling happens only on the platform this check accepts, and only when exemption
            // keys are queued.
            if (!ChannelChecks.isSqPlatform()){
                return;
            }
            boolean hasPendingRequests = SdkGlobals.ExemptionState.exemptedKeys.size() > 0;
            if (!hasPendingRequests) return;
            final int times = 15;
            final int interval = 4;
            // intervalRange emits ticks 0 to 14, the first at once and then every 4 seconds, so
            // polling lasts at most 56 seconds.
            Observable.intervalRange(0, times, 0, interval, TimeUnit.SECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .flatMap(new Function<Long, ObservableSource<Boolean>>() {

                        private Set<String> keys;

                        @Override
                        public ObservableSource<Boolean> apply(Long time) {
                            Logger.error("======time:" + time);
                            // On the first tick the keys are copied and the shared set cleared, so
                            // a later resume does not poll them again; every tick re-queries the
                            // same snapshot.
                            if (keys == null) {
                                keys = new HashSet<String>(SdkGlobals.ExemptionState.exemptedKeys);
                                SdkGlobals.ExemptionState.exemptedKeys.clear();
                            }
                            return Observable.fromIterable(keys).flatMap(new Function<String, ObservableSource<Boolean>>() {
                                @Override
                                public ObservableSource<Boolean> apply(String key) {
                                    return SdkApi.getInstance().getOrderStatus(key);
                                }
                            });
                        }
                    }).observeOn(Schedulers.mainThread()).subscribe(new ApiSubscriber<Boolean>() {

                // Guards the popup so it opens once even if several order queries in flight report
                // success together.
                boolean pending = true;

                @Override
                public void handleResult(Boolean success) {
                    super.handleResult(success);
                    // A false status is ignored and polling continues until a success or the last
                    // tick.
                    if (!success) return;
                    if (!pending) return;
                    pending = false;
                    // Disposing stops the remaining ticks and queries once the first success
                    // arrives.
                    subscription.dispose();
                    new PayWindowPopup(getGameActivity()).show();
                }
            });
        }


        @Override
        public void onActivityPaused(Activity activity) {
            DebugLog.logWarn("SDKContext ====>  onActivityPaused():" + activity.getClass().getSimpleName() +" ref:" + activity);

        }

        @Override
        public void onActivityStopped(Activity activity) {
            DebugLog.logWarn("SDKContext ====>  onActivityStopped():" + activity.getClass().getSimpleName() +" ref:" + activity);

            // Only the bound game activity with a current account saves the floating ball; the
            // report and pull-login calls below run for every stopped activity.
            if (activity == gameActivity && AccountManager.hasCurrentAccount()) {
                FlowController.getInstance().showCachedFlow(gameActivity);
            }
            CpCheck.getInstance().writeReport();
            PullLoginManager.onActivityResume(activity);

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            DebugLog.logWarn("SDKContext ====>  onActivityDestroyed():" + activity.getClass().getSimpleName()+" ref:" + activity);

            // Only the game activity unbinds the floating service; any destroyed activity leaves
            // the tracked set so it is not held or finished later.
            if (activity == gameActivity){
                FlowController.getInstance().unbindSdkService(activity);
            }
            activities.remove(activity);
        }
    }

    /**
     * The value is never cleared on pause or destroy, so it may refer to an activity that is no
     * longer in front.
     */
    public static Activity getTopActivity() {
        DebugLog.logDebug("topActivity:"+resumedActivity );
        return resumedActivity;
    }

    /**
     * Each finish is wrapped separately so one failure does not stop the rest; activities already
     * finishing are skipped.
     */
    public static void finishAll() {
        for (Activity act : activities) {
            try {
                if (act != null && !act.isFinishing()) {
                    act.finish();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only with debug logging on and reads from gameActivity; a null binding throws inside
     * the try and is only printed.
     */
    public static final void logTaskInfo(){
        try {
            if (!DebugLog.isDebugEnabled()){
                return;
            }
            Logger.error("===========打印Task信息start==========");
            ActivityManager am = (ActivityManager) gameActivity.getSystemService(Context.ACTIVITY_SERVICE);
            // Requests at most 10 running tasks and logs each one's id, description, activity
            // count, top and base activity.
            List<ActivityManager.RunningTaskInfo>  taskInfos = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo:taskInfos){
                Logger.warn("id: " + taskInfo.id);
                Logger.warn("description: " + taskInfo.description);
                Logger.warn("number of activities: " + taskInfo.numActivities);
                Logger.warn("topActivity: " + taskInfo.topActivity);
                Logger.warn("baseActivity: " + taskInfo.baseActivity.toString());
            }
            Logger.error("===========打印Task信息end==========");
        }catch (Exception e){
            e.printStackTrace();

        }
    }
}
