/*
 * Watches the accelerometer while the service lives and, when the device is turned face up and
 * then face down, brings up the floating menu over the game activity. onCreate registers the
 * listener and onDestroy removes it. Each reading goes to handleShake, which tracks the flip in
 * shakeState and then passes a chain of guards: game activity on top, app in foreground, activity
 * not finishing, an account present, popup not showing. Only after those guards does it choose
 * between showing the flow, showing the cached flow or showing the FlowClosePopup guide.
 */
package com.talvinix.vvsdk.service;

import android.app.Service;
import android.content.Context;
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
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.CrashHandler;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.Logger;

public class SdkService extends Service {

    private SensorManager sensorManager;
    private PowerManager powerManager;
    private Sensor accelerometer;
    private FlowClosePopup dialog;

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                handleShake(event);
            } catch (Exception e) {
                // Reported instead of rethrown, so one failing reading does not crash the process
                // and the listener keeps receiving events.
                CrashHandler.getInstance().reportCrash(e);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // 传感器精度发生变化时执行该方法
        }


        private void handleShake(SensorEvent event) {
            // z 轴朝上后再朝下，视为一次翻转
            if (event.values[2] >= 5) {
                // values[2] is the z-axis acceleration; 5 or more means the screen faces mostly
                // upward, which re-arms the flip.
                shakeState = 0;
            } else if (event.values[2] <= -5 && shakeState == 0) {
                // Fires once per flip: a reading of -5 or less sets 1 here, and later face-down
                // readings are ignored until a face-up one resets the state to 0. Because the
                // state starts at -1, a face-up reading is needed before the first flip counts.
                shakeState = 1;
                try {
                    // Flips made while any activity other than the game activity is on top are
                    // dropped.
                    if (ActivityTracker.getTopActivity() != ActivityTracker.getGameActivity()) {
                        // 最上层的Activity不是游戏Activity
                        return;
                    }

                    // In the background the cached flow is still re-shown if it is active, and the
                    // popup path is skipped entirely.
                    if (!AppUtils2.isAppInForeground(SdkService.this)) {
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
                    // Prevents a second guide from being raised while one is already on screen.
                    if (dialog != null && dialog.isShowing()) {
                        return;
                    }


                    // When this stored flag is set the guide popup is never used; a flip only
                    // shows the flow, either fresh or cached.
                    if (AccountStore.getInstance().isFlowHideNotTipAlways()) {
                        if (!FlowController.getInstance().isFlowActive()) {
                            // 当前悬浮窗没有展示
                            if (ActivityTracker.getTopActivity() == ActivityTracker.getGameActivity()) {
                                FlowController.getInstance().showFlow(ActivityTracker.getGameActivity());
                            }
                        } else {
                            if (ActivityTracker.getTopActivity() == ActivityTracker.getGameActivity()) {
                                FlowController.getInstance().showCachedFlow(ActivityTracker.getGameActivity());
                            }
                        }
                    } else {
                        if (!FlowController.getInstance().isFlowActive()) {
                            // 当前悬浮窗没有展示
                            {
                                if (ActivityTracker.getTopActivity() == ActivityTracker.getGameActivity()) {
                                    FlowController.getInstance().showFlow(ActivityTracker.getGameActivity());
                                }
                            }
                        } else {
                            // Created on first need and then reused, so whatever hasShownTooOften
                            // tracks lives in this one instance for the life of the service.
                            if (dialog == null) {
                                dialog = new FlowClosePopup();
                            }
                            // Once hasShownTooOften is true the guide is skipped and the cached
                            // flow is shown instead.
                            if (dialog.hasShownTooOften()) {
                                if (ActivityTracker.getTopActivity() == ActivityTracker.getGameActivity()) {
                                    FlowController.getInstance().showCachedFlow(ActivityTracker.getGameActivity());
                                }
                            } else {
                                dialog.showGuide();
                            }
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        //获取传感器管理类实例
        try {
            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The listener below is registered at SENSOR_DELAY_GAME, a rate high enough to catch a
            // quick flip; the same listener object is unregistered in onDestroy.
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            //获取系统支持的加速度传感器
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            //注册传感器监听事件 参数2为具体的传感器，参数3为传感器的敏感度类型
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        } catch (Exception e) {
            CrashHandler.getInstance().reportCrash(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns a plain Binder with no methods, so binding only keeps the service running.
        return new Binder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            Logger.info("onDestroy():" + SdkService.class.getName());
            sensorManager.unregisterListener(sensorListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds -1 before any reading, 0 after a face-up reading, and 1 after a flip has fired; only
     * handleShake reads or writes it.
     */
    private int shakeState = -1;
    private boolean paused = false;
}
