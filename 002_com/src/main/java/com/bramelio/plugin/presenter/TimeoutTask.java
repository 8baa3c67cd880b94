/*
 * Runs on the UI thread when TimeoutWaiter's wait expires: it reports a cancel to the Router,
 * releases the plugin context and finishes every presenter.
 */
package com.bramelio.plugin.presenter;

import com.bramelio.plugin.manager.context.PluginContext;
import com.bramelio.plugin.manager.route.Router;

final class TimeoutTask implements Runnable {
    final TimeoutWaiter waiter;

    TimeoutTask(TimeoutWaiter timeoutWaiter) {
        this.waiter = timeoutWaiter;
    }

    public final void run() {
        Router.getInstance().onCancel();
        PluginContext.getInstance().release();
        waiter.activity.finishAll();
    }
}
