/*
 * Shows a notice with the config title and no buttons on the game activity, then ends the process
 * after a five-second countdown, unless AppConfig.enabled is set. Both the dialog's confirm
 * callback and the countdown timer end in exitApp, which publishes the exit event before killing
 * the current process.
 */
package com.talvinix.vvsdk.session;

import android.os.Process;

import com.talvinix.vvsdk.model.PromoConfig;
import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.ui.popup.CommonTipDialog;
import com.talvinix.vvsdk.util.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

final class ForcedExitRunnable implements Runnable {
    final PromoConfig config;

    ForcedExitRunnable(PromoConfig config) {
        this.config = config;
    }

    /**
     * The event is published first because killProcess on the current pid does not return.
     */
    final void exitApp() {
        SdkEvents.publishExitSuccess();
        Process.killProcess(Process.myPid());
    }

    @Override
    public void run() {
        // While this flag is true, no dialog or timer is created.
        if (AppConfig.enabled) return;

        final CommonTipDialog dialog = new CommonTipDialog.Builder(ActivityTracker.getGameActivity())
                .setContent(config.getTitle())
                .setConfirmText("")
                .setHideButtons(true)
                .setCallback(new ExitDialogListener(this))
                .build();
        dialog.show();
        // The first tick comes after one second, then one every second. remainTime shows 4, 3, 2,
        // 1 in the dialog. On the fifth tick it reaches 0, and the task cancels itself and exits.
        new Timer().schedule(new TimerTask() {
            private int remainTime = 5;

            @Override
            public void run() {
                remainTime--;
                DebugLog.logDebug("remainTime:" + remainTime);
                if (remainTime > 0) {
                    String content = "" + remainTime + "";
                    dialog.setContent(content);
                } else {
                    cancel();
                    exitApp();
                }
            }
        }, 1000, 1000);
    }
}
