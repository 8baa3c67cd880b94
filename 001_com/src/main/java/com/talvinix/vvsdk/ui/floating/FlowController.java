/*
 * Singleton that decides whether the floating button appears. With a logged-in account, it binds
 * SdkService and, on the main thread, shows FloatView unless the top activity is an
 * AtyBaseWithNoFlow. Without an account, it removes any active button. FloatView's show and
 * destroy write flowActive. flowShowing is a separate static flag, set only through setFlowShowing
 * and read by showFlowIfIdle.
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
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

public class FlowController {
    private static boolean flowShowing;
    boolean flowActive = false;
    /**
     * 监听悬浮窗服务是否连接成功
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Both callbacks are empty. Binding with BIND_AUTO_CREATE creates the service if needed,
        // and this object is the key that unbindSdkService passes to unbind.
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }
    };

    private static FlowController instance;

    public static void setFlowShowing(boolean showing) {
        flowShowing = showing;
    }

    public static boolean getFlowShown() {
        return flowShowing;
    }

    public static FlowController getInstance() {
        if (instance == null) {
            instance = new FlowController();
        }
        return instance;
    }

    private FlowController() {
    }

    /**
     * 绑定SdkService
     */
    private void bindSdkService(Activity activity) {
        Intent intent = new Intent(activity, SdkService.class);
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 释放SdkService
     */
    public void unbindSdkService(Activity activity) {
        // Unbinding a connection that is not bound throws IllegalArgumentException; here it is
        // caught and logged.
        try {
            Logger.warn("解绑监听服务");
            activity.unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showFlowIfIdle(final Activity act) {
        if (!getFlowShown()) { // 悬浮窗没有在显示
            showFlow(act);
        }
    }

    public void showFlow(final Activity act) {
        Logger.info("show  flow view");
        if (!AccountManager.hasCurrentAccount()) { // 没登录时
            showCachedFlow(act);
            return;
        }
        bindSdkService(act);
        // The empty Observable only serves to run the doOnSubscribe callback on the main thread
        // through subscribeOn. The top activity is read at that moment, not when showFlow was
        // called.
        Observable.empty().doOnSubscribe(new Consumer<io.reactivex.disposables.Disposable>() {
            @Override
            public void accept(io.reactivex.disposables.Disposable value) {
                Activity topAty = ActivityTracker.getTopActivity();
                if (topAty instanceof AtyBaseWithNoFlow) {
                    // 在没有悬浮窗的界面不显示悬浮窗
                } else {
                    FloatView.getInstance(act).show();
                }
            }
        }).subscribeOn(Schedulers.mainThread()).subscribe(new ApiSubscriber());
    }

    public void showCachedFlow(final Activity act) {
        // Does nothing unless a button has been shown and not yet destroyed.
        if (!isFlowActive())
            return;
        Observable.empty().doOnSubscribe(new Consumer<io.reactivex.disposables.Disposable>() {
            @Override
            public void accept(io.reactivex.disposables.Disposable value) {
                FloatView.getInstance(act).destroy();
            }
        }).subscribeOn(Schedulers.mainThread()).subscribe(new ApiSubscriber());
    }

    public boolean isFlowActive() {
        return flowActive;
    }
}
