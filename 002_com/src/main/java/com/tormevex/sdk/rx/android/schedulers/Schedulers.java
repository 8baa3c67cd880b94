package com.tormevex.sdk.rx.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import io.reactivex.Scheduler;

/**
 * 主线程调度器: 把任务交给主线程 Looper 的 Handler 执行 (RxAndroid 的 AndroidSchedulers.mainThread() 只有 .aar 包)。
 */
public final class Schedulers {

    private static final Scheduler MAIN_THREAD = io.reactivex.schedulers.Schedulers.from(new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    });

    private Schedulers() {
    }

    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }
}
