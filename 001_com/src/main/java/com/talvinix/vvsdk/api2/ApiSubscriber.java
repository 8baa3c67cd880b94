/*
 * Base RxJava observer for API calls: subclasses override handleResult, and any exception it
 * throws is routed to onError. onError sends ApiException to CrashReporter as a known error and
 * anything else to CrashHandler as a crash.
 */
package com.talvinix.vvsdk.api2;

import com.talvinix.vvsdk.session.CrashReporter;
import com.talvinix.vvsdk.util.CrashHandler;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

public class ApiSubscriber<T> implements Observer<T> {

    protected Disposable subscription;

    @Override
    public void onSubscribe(Disposable subscription) {
        this.subscription = subscription;
    }

    @Override
    public void onNext(T t) {
        try {
            handleResult(t);
        } catch (Exception e) {
            // Subclasses that override onError should call super to keep this reporting.
            onError(e);
        }
    }

    @Override
    public void onError(Throwable t) {
        if (!(t instanceof ApiException)) {
            // 常规崩溃处理
            CrashHandler.getInstance().reportCrash(t);
        } else { // 已知异常
            CrashReporter.reportError(t, null, null); // 上报已知异常
        }
    }

    @Override
    public void onComplete() {

    }

    public void handleResult(T t) {

    }
}
