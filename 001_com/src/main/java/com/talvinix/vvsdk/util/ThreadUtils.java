/*
 * Posts runnables to the main thread through one shared main-looper Handler, immediately or after
 * a delay in milliseconds.
 */
package com.talvinix.vvsdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 在UI线程中回调
 */
public class ThreadUtils {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static synchronized void postToMainDelayed(Runnable runnable, long ms){
        mainHandler.postDelayed(runnable,ms);
    }
}
