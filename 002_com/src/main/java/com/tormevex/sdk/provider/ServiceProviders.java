package com.tormevex.sdk.provider;

import com.tormevex.sdk.internal.core.CoreService;
import com.tormevex.sdk.internal.core.hooks.ServiceHooks;
import com.tormevex.sdk.internal.core.impl.services.DefaultService;

import java.util.concurrent.Callable;

public final class ServiceProviders {
    public static CoreService getPrimaryService() {
        return ServiceHooks.onPrimary(primaryService);
    }

    public static CoreService getSecondaryService() {
        return ServiceHooks.onSecondary(secondaryService);
    }

    static final class PrimaryProvider implements Callable {

        @Override
        public Object call() {
            return getPrimary();
        }

        public CoreService getPrimary() {
            return PrimaryHolder.instance;
        }
    }

    static final class SecondaryProvider implements Callable {

        @Override
        public Object call() {
            return getSecondary();
        }

        public CoreService getSecondary() {
            return SecondaryHolder.instance;
        }
    }

    static final class TertiaryProvider implements Callable {

        @Override
        public Object call() {
            return getTertiary();
        }

        public CoreService getTertiary() {
            return TertiaryHolder.instance;
        }
    }

    static final class FallbackProvider implements Callable {
        @Override
        public Object call() {
            return getFallback();
        }

        public CoreService getFallback() {
            return FallbackHolder.instance;
        }
    }

    static final class FallbackHolder {
        static final CoreService instance = new com.tormevex.sdk.internal.core.impl.services.FallbackService();
    }

    static final class PrimaryHolder {
        static final CoreService instance = new com.tormevex.sdk.internal.core.impl.services.PrimaryService();
    }

    static final class SecondaryHolder {
        static final CoreService instance = new com.tormevex.sdk.internal.core.impl.services.SecondaryService();
    }

    static final class TertiaryHolder {
        static final CoreService instance = new com.tormevex.sdk.internal.core.impl.services.TertiaryService();
    }

    static final com.tormevex.sdk.internal.core.CoreService fallbackService;
    static final com.tormevex.sdk.internal.core.CoreService primaryService;
    static final com.tormevex.sdk.internal.core.CoreService secondaryService;
    static final com.tormevex.sdk.internal.core.CoreService defaultService;
    static final com.tormevex.sdk.internal.core.CoreService tertiaryService;

    static {
        fallbackService = ServiceHooks.initFallback(new FallbackProvider());
        primaryService = ServiceHooks.initPrimary(new PrimaryProvider());
        secondaryService = ServiceHooks.initSecondary(new SecondaryProvider());
        defaultService = DefaultService.getInstance();
        tertiaryService = ServiceHooks.initTertiary(new TertiaryProvider());
    }

}
