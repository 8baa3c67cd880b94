/*
 * Background loop started from onResume for the Baidu channel. It ends when the payment returns
 * or, once the limit passes, by posting a TimeoutTask to the UI thread.
 */
package com.bramelio.plugin.presenter;

import java.util.Date;

final class TimeoutWaiter implements Runnable {
    final PayMethodActivity activity;
    private final Date startTime;

    TimeoutWaiter(PayMethodActivity payMethodActivity, Date date) {
        this.activity = payMethodActivity;
        this.startTime = date;
    }

    // Spins until the wait time has passed or the payment has returned
    public final void run() {
        Boolean loop = true;
        while (loop) {
            Date nowTime = new Date(System.currentTimeMillis());
            // The difference is in milliseconds, so the limit is 20 ms after startTime.
            if (nowTime.getTime() - this.startTime.getTime() >= 20) {
                activity.runOnUiThread(new TimeoutTask(this));
                loop = false;
            } else if (activity.payReturned) {
                loop = false;
            }
        }
    }
}
