package com.talvinix.vvsdk.util;

import android.content.Context;

import com.talvinix.vvsdk.session.CrashReporter;

/**
 * 全局异常捕获: 通过 CrashReporter 上报(保存后发送, 失败时下次启动补报), 再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /**
     * 上报捕获到的异常
     */
    public void reportCrash(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        throwable.printStackTrace();
        CrashReporter.reportError(throwable, null, null);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            reportCrash(throwable);
            // 等待异常信息保存
            Thread.sleep(1000);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
