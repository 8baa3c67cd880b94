package com.bramelio.plugin.log;

import android.util.Log;

import com.bramelio.plugin.core.Debug;

/**
 * 插件日志：调试开关关闭时只输出错误
 */
public final class LogUtils {

    private static final String TAG = "bramelio";

    public static void log(Object message) {
        if (Debug.enabled) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    public static void debug(String message) {
        if (Debug.enabled) {
            Log.d(TAG, message);
        }
    }

    public static void debugObject(Object object) {
        debug(String.valueOf(object));
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

}
