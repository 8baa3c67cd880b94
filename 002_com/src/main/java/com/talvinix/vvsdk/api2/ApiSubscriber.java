/*
 * Base observer for reactive API calls: it keeps the disposable from onSubscribe, passes each
 * value to handleResult, and reports errors, so subclasses usually override only handleResult.
 */
package com.talvinix.vvsdk.api2;

import com.talvinix.vvsdk.session.CrashReporter;
import com.talvinix.vvsdk.util.CrashHandler;
import com.tormevex.sdk.core.rx.Observer;
import com.tormevex.sdk.core.rx.disposables.Disposable;

public class ApiSubscriber<T> implements Observer<T> {
    protected Disposable subscription;

    @Override
    public void onSubscribe(Disposable s) {
        this.subscription = s;
    }

    @Override
    public void onNext(T t) {
        try {
            handleResult(t);
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        // Any other throwable is reported as a crash; an ApiException goes to CrashReporter.
        if (!(e instanceof ApiException)) {
            CrashHandler.getInstance().reportCrash(e);
        } else {
            CrashReporter.reportError(e, null, null);
        }
    }

    @Override
    public void onComplete() {

    }

    public void handleResult(T t) {
        // ignored on default
    }
}
