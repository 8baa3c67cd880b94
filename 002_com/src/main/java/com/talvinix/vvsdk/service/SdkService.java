/*
 * Keeps an accelerometer listener for the service's lifetime and turns a face-up-then-face-down
 * flip of the phone into floating-window actions on the game activity. The listener is registered
 * in onCreate and removed in onDestroy. Each flip passes foreground, finishing, account and
 * open-popup checks, then shows the floating window, re-shows a cached one, or shows the close
 * popup's guide. shakeState and the lazily built dialog are the only state kept between sensor
 * events.
 */
package com.talvinix.vvsdk.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.storage.AccountStore;
import com.talvinix.vvsdk.ui.floating.FlowController;
import com.talvinix.vvsdk.ui.popup.FlowClosePopup;
import com.talvinix.vvsdk.util.AppUtils;
import com.talvinix.vvsdk.util.CrashHandler;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.Logger;

public class SdkService extends Service {
    private PowerManager powerManager;
    private SensorManager sensorManager;
    private Sensor accelerometer;// 加速度传感器
    /**
     * -1 before any face-up reading, 0 after the phone was face up, 1 after a flip was handled; a
     * new flip needs a fresh face-up reading first.
     */
    private int shakeState = -1;
    private boolean paused = false;
    private FlowClosePopup dialog;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Any exception while fetching the system services or registering is reported to
            // CrashHandler instead of failing onCreate.
            sensorManager.registerListener(sensorListener, accelerometer,
                    SensorManager.SENSOR_DELAY_GAME);
        } catch (Exception e) {
            CrashHandler.getInstance().reportCrash(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields a plain Binder with no methods, so bound clients get no callable
        // interface.
        return new Binder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            Logger.info("onDestroy():"+SdkService.class.getName());
            sensorManager.unregisterListener(sensorListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                handleShake(event);
            } catch (Exception e) {
                CrashHandler.getInstance().reportCrash(e);
            }
        }

        // 手机先正面朝上再翻转朝下时，切换悬浮窗的显示
        private void handleShake(SensorEvent event) {
            // values[2] is the z-axis acceleration, about +9.8 face up and -9.8 face down; e.g.
            // 9.8 sets state 0, a later -9.8 moves it to 1 and runs the checks below, further
            // negative readings do nothing until a reading of 5 or more returns, and readings
            // between -5 and 5 leave the state unchanged.
            if (event.values[2] >= 5) {
                shakeState = 0;
            } else if (event.values[2] <= -5 && shakeState == 0) {
                shakeState = 1;
                try {
                    if (ActivityTracker.getTopActivity() != ActivityTracker.getGameActivity()) {
                        return;
                    }
                    // When the app is judged to be in the background, only an already active
                    // floating window is re-shown from cache.
                    if (!AppUtils.isAppInForeground(SdkService.this)) {

                        DebugLog.logInfo("SDK已处于后台!!!");

                        try {
                            if (FlowController.getInstance().isFlowActive()) {
                                FlowController.getInstance().showCachedFlow(ActivityTracker.getGameActivity());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    if (ActivityTracker.getGameActivity().isFinishing()) {
                        return;
                    }

                    if (!AccountManager.hasCurrentAccount()) {
                        return;
                    }

                    if (dialog != null && dialog.isShowing()) {
                        return;
                    }


                    // With this stored preference set, the close popup is skipped: an inactive
                    // window is shown fresh and an active one is re-shown from cache, both only
                    // while the game activity is on top.
                    if (AccountStore.getInstance().isFlowHideNotTipAlways()) {
                        // 悬浮球已经隐藏了
                        if (!FlowController.getInstance().isFlowActive()) {

                            if (ActivityTracker.getTopActivity() == ActivityTracker.getGameActivity()) {
                                // 应用在前台才弹窗
                                FlowController.getInstance().showFlow(ActivityTracker.getGameActivity());
                            }

                            return;
                        }

                        if (ActivityTracker.getTopActivity() == ActivityTracker.getGameActivity()) {
                            FlowController.getInstance().showCachedFlow(ActivityTracker.getGameActivity());
                        }
                        return;
                    }

                    if (!FlowController.getInstance().isFlowActive()) {

                        if (ActivityTracker.getTopActivity() == ActivityTracker.getGameActivity()) {
                            // 应用在前台才弹窗
                            FlowController.getInstance().showFlow(ActivityTracker.getGameActivity());
                        }

                        return;
                    }

                    // The popup is built once and reused, which lets the isShowing check above
                    // stop a later flip from opening another one.
                    if (dialog == null) {
                        dialog = new FlowClosePopup();
                    }
                    // When the popup reports it has been shown too often, the cached window is
                    // re-shown instead of the guide.
                    if (dialog.hasShownTooOften()) {
                        // 弹出太频繁了
                        if (ActivityTracker.getTopActivity() == ActivityTracker.getGameActivity()) {
                            // 应用在前台才弹窗
                            FlowController.getInstance().showCachedFlow(ActivityTracker.getGameActivity());
                        }
                        return;
                    }
                    dialog.showGuide();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    };
}
