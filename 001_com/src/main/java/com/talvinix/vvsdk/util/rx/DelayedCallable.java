package com.talvinix.vvsdk.util.rx;

import java.util.concurrent.Callable;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * 按数据延迟: 每来一个数据就调用 callable 取得延迟用的 ObservableSource, 供 Observable.delay(Function) 使用。
 */
public class DelayedCallable implements Function<Object, ObservableSource<Object>> {

    private final Callable<? extends ObservableSource<?>> callable;

    public DelayedCallable(Callable<? extends ObservableSource<?>> callable) {
        this.callable = callable;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ObservableSource<Object> apply(Object value) throws Exception {
        return (ObservableSource<Object>) callable.call();
    }
}
