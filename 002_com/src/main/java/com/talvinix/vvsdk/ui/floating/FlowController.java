/*
 * A single shared instance controls the floating view and binding to SdkService. showFlow needs a
 * current account: it binds the service from the given activity, then shows FloatView on a
 * scheduler unless the top activity is an AtyBaseWithNoFlow. With no account it goes to
 * showCachedFlow, which destroys the FloatView only while flowActive is true. showFlowIfIdle skips
 * showFlow while the static flowShowing flag, set from elsewhere through setFlowShowing, is true.
 */
package com.talvinix.vvsdk.ui.floating;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.service.SdkService;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.ui.activity.AtyBaseWithNoFlow;
import com.talvinix.vvsdk.util.Logger;
import com.tormevex.sdk.rx.android.schedulers.Schedulers;
import com.tormevex.sdk.rx.core.Observable;
import com.tormevex.sdk.rx.core.functions.ActionConsumer;
import com.tormevex.sdk.rx.core.model.EmptyParams;

/**
 *  控制悬浮view的显示与sdk服务的绑定
 *
 *  已有登录态后才显示悬浮view
 */

public class FlowController {
    private static FlowController instance;

    /**
     * This is static and separate from the instance. Only setFlowShowing changes it, and
     * showFlowIfIdle reads it.
     */
    private static boolean flowShowing = false;


    public static void setFlowShowing(boolean flowShowing) {
        FlowController.flowShowing = flowShowing;
    }

    public static boolean getFlowShown() {
        return flowShowing;
    }

    /**
     * Package-private and starting as false. While it is false, showCachedFlow returns without
     * doing anything.
     */
    boolean flowActive = false;


    /*
    *****************************************************************************************
    *
    *                                          获取实例
    *
    *****************************************************************************************
     */
    private FlowController() {
    }

    public static FlowController getInstance() {
        // The instance is created on the first call and the same one is returned afterwards.
        if (instance == null) {
            instance = new FlowController();
        }

        return instance;
    }


    /*
    *****************************************************************************************
    *
    *                       绑定/解绑 相关的
    *
    *****************************************************************************************
     */
    private void bindSdkService(Activity activity) {
        // BIND_AUTO_CREATE starts the service if needed. The binding belongs to this activity, so
        // unbindSdkService must be given the same activity.
        activity.bindService(new Intent(activity, SdkService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindSdkService(Activity activity) {
        try {
            Logger.warn("\u89e3\u7ed1\u76d1\u542c\u670d\u52a1");
            // Exceptions, such as unbinding a connection that was never bound with this activity,
            // are printed and not rethrown.
            activity.unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both callbacks are empty, so the binding only keeps the service created and nothing uses the
     * binder.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };





    /*
    *****************************************************************************************
    *
    *                     对外暴露的核心方法
    *
    *****************************************************************************************
     */
    public void showFlowIfIdle(Activity activity) {
        if (!getFlowShown()) {
            showFlow(activity);
        }
    }

    /*
    *****************************************************************************************
    *
    *                  一点帮助方法
    *
    *****************************************************************************************
     */

    public void showFlow(final Activity activity) {
        Logger.info("show  flow view");

        // Without a current account nothing is bound or shown, and only a possible cleanup of an
        // earlier float view takes place.
        if (!AccountManager.hasCurrentAccount()) {
            showCachedFlow(activity);
            return;
        }

        // 1.先绑定sdk的服务
        bindSdkService(activity);

        // 2.显示浮动view
        Observable.start()
                .onEach(new ActionConsumer<EmptyParams>() {
                    @Override
                    public void accept(EmptyParams emptyParams) {
                        // 栈顶的Activity不显示悬浮view时跳过
                        if (!(ActivityTracker.getTopActivity() instanceof AtyBaseWithNoFlow)) {
                            FloatView.getInstance(activity).show();
                        }


                    }
                })
                .runOn(Schedulers.defaultScheduler())
                .subscribe(new ApiSubscriber());
    }

    /**
     * 没有登录态时,仅在flowActive时处理之前的悬浮view
     *
     * @param activity
     */
    public void showCachedFlow(final Activity activity) {
        if (!isFlowActive()) {
            return;
        }

        Observable.start()
                .onEach(new ActionConsumer<EmptyParams>() {
                    @Override
                    public void accept(EmptyParams emptyParams) {
                        // Destroys the FloatView that getInstance(activity) returns for this
                        // activity.
                        FloatView.getInstance(activity).destroy();
                    }
                })
                .runOn(Schedulers.defaultScheduler())
                .subscribe(new ApiSubscriber());
    }

    public boolean isFlowActive() {
        return flowActive;
    }
}
