/*
 * Supplies RxJava schedulers through the RxJavaPlugins hooks. The static block builds the single,
 * computation, io and new-thread schedulers by passing a Callable provider to the matching
 * RxJavaPlugins.init*Scheduler method. Each provider returns a scheduler from a holder class,
 * which is created from Schedulers when that holder is first loaded. Both getters pass their
 * stored scheduler through the on*Scheduler hook on each call, so a plugin handler can replace it
 * every time.
 */
package com.tormevex.sdk.provider;

import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.internal.schedulers.TrampolineScheduler;

import java.util.concurrent.Callable;

public final class ServiceProviders {
    /**
     * Returns the computation scheduler as filtered by RxJavaPlugins.onComputationScheduler at
     * call time.
     */
    public static Scheduler getPrimaryService() {
        return RxJavaPlugins.onComputationScheduler(primaryService);
    }

    /**
     * Returns the io scheduler as filtered by RxJavaPlugins.onIoScheduler at call time.
     */
    public static Scheduler getSecondaryService() {
        return RxJavaPlugins.onIoScheduler(secondaryService);
    }

    /**
     * init*Scheduler calls call() on a provider like this one unless an init handler is installed,
     * and the holder defers creating the scheduler until then.
     */
    static final class PrimaryProvider implements Callable {

        @Override
        public Object call() {
            return getPrimary();
        }

        public Scheduler getPrimary() {
            return PrimaryHolder.instance;
        }
    }

    static final class SecondaryProvider implements Callable {

        @Override
        public Object call() {
            return getSecondary();
        }

        public Scheduler getSecondary() {
            return SecondaryHolder.instance;
        }
    }

    static final class TertiaryProvider implements Callable {

        @Override
        public Object call() {
            return getTertiary();
        }

        public Scheduler getTertiary() {
            return TertiaryHolder.instance;
        }
    }

    static final class FallbackProvider implements Callable {
        @Override
        public Object call() {
            return getFallback();
        }

        public Scheduler getFallback() {
            return FallbackHolder.instance;
        }
    }

    static final class FallbackHolder {
        static final Scheduler instance = io.reactivex.schedulers.Schedulers.single();
    }

    static final class PrimaryHolder {
        static final Scheduler instance = io.reactivex.schedulers.Schedulers.computation();
    }

    static final class SecondaryHolder {
        static final Scheduler instance = io.reactivex.schedulers.Schedulers.io();
    }

    static final class TertiaryHolder {
        static final Scheduler instance = io.reactivex.schedulers.Schedulers.newThread();
    }

    static final io.reactivex.Scheduler fallbackService;
    static final io.reactivex.Scheduler primaryService;
    static final io.reactivex.Scheduler secondaryService;
    static final io.reactivex.Scheduler defaultService;
    static final io.reactivex.Scheduler tertiaryService;

    static {
        // The init handlers must be installed before this class loads, because each field is
        // assigned once here.
        fallbackService = RxJavaPlugins.initSingleScheduler(new FallbackProvider());
        primaryService = RxJavaPlugins.initComputationScheduler(new PrimaryProvider());
        secondaryService = RxJavaPlugins.initIoScheduler(new SecondaryProvider());
        defaultService = TrampolineScheduler.instance();
        tertiaryService = RxJavaPlugins.initNewThreadScheduler(new TertiaryProvider());
    }

}
