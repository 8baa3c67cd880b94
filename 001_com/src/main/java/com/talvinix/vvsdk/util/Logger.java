/*
 * Static logger that tags each message with the calling class, method and line. Each level has a
 * static on/off flag, and when a LogListener is set, messages go to it instead of
 * android.util.Log. The tag is found by walking the current stack to the frame two levels above
 * getCaller.
 */
package com.talvinix.vvsdk.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

    /**
     * Log出来的文件标示
     */
    public static String TAG = "VV_SDK";

    /**
     * debug开关，默认开
     */
    public static boolean debugEnabled = true;

    public interface LogListener{
        void debug(String tag, String message);
        void info(String tag, String message);
        void onVerbose(String tag, String message);
        void onWarn(String tag, String message);
        void error(String tag, String message);
    }
    /**
     * When non-null, every enabled level is routed here and nothing is written to
     * android.util.Log.
     */
    public static LogListener listener=null;
    /**
     * error开关
     */
    public static boolean enableError = true;
    /**
     * info开关
     */
    public static boolean enableInfo = true;
    /**
     * verbose开关
     */
    public static boolean enableVerbose = true;
    /**
     * warn开关
     */
    public static boolean enableWarn = true;
    /**
     * wtf开关
     */
    public static boolean enableWtf = true;

    /**
     * 以调用位置生成Log标签
     */
    private static String formatCaller( StackTraceElement caller) {
        String className = caller.getClassName();
        String callerClassName = className.substring(className.lastIndexOf(".") + 1);
        String caller_text = String.format("%s.%s(L:%d)", callerClassName, caller.getMethodName(), caller.getLineNumber());
        caller_text = TextUtils.isEmpty(TAG) ? caller_text : TAG + ":" + caller_text;
        return caller_text;
    }

    public static void debug( String message) {
        if (!debugEnabled) {
            return;
        }
        String caller_text = formatCaller(getCaller());
        if(listener!=null)
            listener.debug(caller_text,message);
        else
            Log.d(caller_text, message);
    }

    /**
     * 打印错误信息
     */
    public static void error( String message) {
        if (!enableError) {
            return;
        }
        String caller_text = formatCaller(getCaller());
        if(listener!=null)
            listener.error(caller_text,message);
        else
            Log.e(caller_text, message);
    }

    /**
     * 打印信息
     */
    public static void info( String message) {
        if (!enableInfo) {
            return;
        }
        String caller_text = formatCaller(getCaller());
        if(listener!=null)
            listener.info(caller_text,message);
        else
            Log.i(caller_text, message);
    }

    /**
     * 打印提示消息
     */
    public static void verbose( String message) {
        if (!enableVerbose) {
            return;
        }
        String caller_text = formatCaller(getCaller());
        if(listener!=null)
            listener.onVerbose(caller_text,message);
        else
            Log.v(caller_text, message);
    }

    /**
     * 打印警告
     */
    public static void warn( String message) {
        if (!enableWarn) {
            return;
        }
        String caller_text = formatCaller(getCaller());
        if(listener!=null)
            listener.onWarn(caller_text,message);
        else
            Log.w(caller_text, message);
    }

    private static StackTraceElement getCaller() {
        // Frame i is getCaller, i + 1 is the public Logger method, and i + 2 is the code that
        // called it, so this only works when called directly from those methods.
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        int i = 0;
        while (!"getCaller".equals(traceElements[i].getMethodName())) i++; // Android 栈顶多一层 VMStack
        return traceElements[i + 2];
    }
}
