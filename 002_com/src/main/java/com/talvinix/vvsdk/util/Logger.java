/*
 * Wraps android.util.Log: each message's tag names the calling class, method and line, and output
 * goes to a LogListener when one is set, instead of to Logcat. Each level method first checks its
 * own public flag, then builds the caller tag, then dispatches.
 */
package com.talvinix.vvsdk.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    public static String TAG = "VV_SDK";

    public static boolean enableError = true;    //开启报错时显示LOG
    public static boolean enableInfo = true;    //开启过程中分离点输出LOG
    public static boolean debugEnabled = true;    //开启调试状态LOG
    public static boolean enableVerbose = true;    //进行VERBOSE LOG
    public static boolean enableWarn = true;    //进行过程中触发的警告
    public static boolean enableWtf = true;        //部分属于SDK解释不了的状态

    /**
     * When this is non-null, every level goes to it and Logcat is skipped entirely.
     */
    public static LogListener listener;

    /**
     * Relies on a fixed stack depth. It must be called directly from a level method so that frame
     * 4 is the code that called that method. Adding a helper layer in between shifts the reported
     * caller.
     */
    private static StackTraceElement getCaller() {
        return Thread.currentThread().getStackTrace()[4];
    }

    private static String formatCaller(StackTraceElement caller) {
        final String format = "%s.%s(L:%d)";
        String classname = caller.getClassName();
        classname = classname.substring(classname.lastIndexOf(".") + 1);
        String formatted = String.format(format, classname, caller.getMethodName(), caller.getLineNumber());
        if (TextUtils.isEmpty(TAG)) {
            return formatted;
        } else {
            return TAG + ":" + formatted;
        }
    }


    public static void error(String msg) {
        if (!enableError) {
            return;
        }
        String caller = formatCaller(getCaller());
        if (listener != null) {
            listener.error(caller, msg);
        } else {
            // The formatted caller is used as the Logcat tag, so output is filtered by caller
            // rather than by a fixed tag.
            Log.e(caller, msg);
        }
    }

    public static void info(String msg) {
        if (!enableInfo) {
            return;
        }
        String caller = formatCaller(getCaller());
        if (listener != null) {
            listener.info(caller, msg);
        } else {
            Log.i(caller, msg);
        }
    }

    public static void debug(String msg) {
        if (!debugEnabled) {
            return;
        }
        String caller = formatCaller(getCaller());
        if (listener != null) {
            listener.debug(caller, msg);
        } else {
            Log.d(caller, msg);
        }
    }

    public static void verbose(String msg) {
        if (!enableVerbose) {
            return;
        }
        String caller = formatCaller(getCaller());
        if (listener != null) {
            // verbose and warn call the listener methods onVerbose and onWarn, unlike the other
            // three levels.
            listener.onVerbose(caller, msg);
        } else {
            Log.v(caller, msg);
        }
    }

    public static void warn(String msg) {
        if (!enableWarn) {
            return;
        }
        String caller = formatCaller(getCaller());
        if (listener != null) {
            listener.onWarn(caller, msg);
        } else {
            Log.w(caller, msg);
        }
    }

    /**
     * Receives the formatted caller string in place of a Logcat tag.
     */
    public interface LogListener {
        void error(String caller, String msg);

        void info(String caller, String msg);

        void debug(String caller, String msg);

        void onVerbose(String caller, String msg);

        void onWarn(String caller, String msg);
    }
}
