/*
 * Gates debug output on whether a file named "vvdebug" exists in AppUtils2.getVvDir(), checking it
 * on every call before forwarding text to Logger.
 */
package com.talvinix.vvsdk.util;

import java.io.File;

public class DebugLog {

    /**
     * 测试调试输出
     */
    public static boolean isDebugEnabled() {
        try {
            // Because the file is checked on each call, creating or deleting it toggles output at
            // runtime; any exception turns logging off.
            return (new File(AppUtils2.getVvDir(), "vvdebug")).exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void logVerbose(String logText) {
        if (!isDebugEnabled()) return;
        Logger.debug(logText);
    }

    /**
     * Each method maps to a Logger level other than its own name, for example logDebug goes to
     * Logger.error and logWarn goes to Logger.verbose.
     */
    public static void logDebug(String logText) {
        if (!isDebugEnabled()) return;
        Logger.error(logText);
    }

    public static void logInfo(String logText) {
        if (!isDebugEnabled()) return;
        Logger.info(logText);
    }

    public static void logWarn(String logText) {
        if (!isDebugEnabled()) return;
        Logger.verbose(logText);
    }

    public static void logError(String logText) {
        if (!isDebugEnabled()) return;
        Logger.warn(logText);
    }
}
