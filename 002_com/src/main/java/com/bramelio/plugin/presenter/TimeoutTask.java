package com.bramelio.plugin.presenter;

import com.bramelio.plugin.manager.context.PluginContext;
import com.bramelio.plugin.manager.route.PayResultRouter;

final class TimeoutTask implements Runnable {
    final TimeoutWaiter waiter;

    TimeoutTask(TimeoutWaiter timeoutWaiter) {
        this.waiter = timeoutWaiter;
    }

    public final void run() {
        PayResultRouter.getInstance().onCancel();
        PluginContext.getInstance().release();
        waiter.activity.finishAll();
    }
}
