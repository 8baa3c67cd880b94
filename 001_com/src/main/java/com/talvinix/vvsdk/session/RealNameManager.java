/*
 * Reacts to a server notice config by its show mode, and schedules a one-off reminder for
 * unverified trustee accounts. Mode 1 shows the title as a tip, mode 2 hands off to
 * ForcedExitRunnable, and mode 3 shows a certification dialog to trustee accounts. Mode 0, or the
 * Twsdk channel, does nothing. Closing the certification dialog while the account's state code is
 * still 0 rewrites the config to mode 2 and runs handleNotice again, which turns it into the
 * forced exit.
 */
package com.talvinix.vvsdk.session;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.talvinix.vvsdk.model.PromoConfig;
import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.ui.popup.CertificationDialog;
import com.talvinix.vvsdk.ui.popup.TipPopup;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.ThreadUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RealNameManager {
    /**
     * Holds at most one certification dialog; reset to null when that dialog is dismissed.
     */
    private static CertificationDialog dialog;

    /**
     * 弹窗处理
     */
    public static void handleNotice(final PromoConfig config) {
        if (ChannelChecks.isTwsdk()) {
            return;
        }
        if (config.getShowMode() == 0) return;
        if (config.getShowMode() == 1) {
            // Mode 1 with an empty title shows nothing.
            if (!TextUtils.isEmpty(config.getTitle())) ThreadUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    new TipPopup().show(config.getTitle());
                }
            });
        }
        if (config.getShowMode() == 2) {
            ThreadUtils.postToMain(new ForcedExitRunnable(config));
        }
        if (config.getShowMode() == 3) {
            ThreadUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (AccountManager.isTrusteeship()) {
                        // A dialog that is already showing is left alone. An existing dialog that
                        // is not showing is asked to show again through canShow.
                        if (dialog != null && dialog.isShowing()) return;
                        if (dialog == null) {
                            // A frequency of 1 makes the dialog non-cancelable; any other value
                            // lets the user cancel it.
                            boolean cancelable = config.getFrequency() != 1;
                            dialog = new CertificationDialog(ActivityTracker.getGameActivity(), cancelable);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    if(AccountManager.getCurrentAccount().getStateCode() == 0) {
                                        // The mode is changed on the shared config object itself,
                                        // so anyone else holding it sees mode 2 from now on.
                                        config.setShowMode(2);
                                        handleNotice(config);
                                    }
                                    // Cleared after the check, so the next mode 3 notice builds a
                                    // fresh dialog.
                                    dialog = null;
                                }
                            });
                        }
                        dialog.canShow();
                    }
                }
            });
        }
    }


    /**
     * 实名认证提示
     */
    public static void scheduleRealNameReminder() {
        try {
            // Requires a signed-in trustee account with the floating feature on. Each call starts
            // its own Timer that fires once, five minutes (300000 ms) later.
            if (!AccountManager.hasCurrentAccount()) return;//确保有当前账号
            if (!AccountManager.isTrusteeship()) return;
            if (!AppConfig.isFloatingEnabled()) return;//是否有悬浮框的功能
            Timer timer = new Timer();//页面停留5分钟没有实名认证就提示
            timer.schedule(new TimerTask() {
                // The user id and last login time are captured when the task is scheduled. The tip
                // is shown only if both still match at run time, so switching accounts or logging
                // in again silences an older task.
                private String userId = AccountManager.getCurrentAccount().getUserId();
                private long loginTime = AccountManager.getCurrentAccount().getLastLoginTime();
                @Override
                public void run() {
                    try {
                        checkRealName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                private void checkRealName() {
                    DebugLog.logInfo("实名认证提示定时器执行! userId:" + userId);
                    if (!AccountManager.hasCurrentAccount() || TextUtils.isEmpty(userId))
                        return;
                    // Also returns quietly if the account is no longer a trustee account by the
                    // time the task runs.
                    if (!AccountManager.isTrusteeship()) {
                        DebugLog.logError("userId:" + userId + "");
                        return;
                    }
                    String userId2 = AccountManager.getCurrentAccount().getUserId();
                    if (!userId.equalsIgnoreCase(userId2)) {
                        DebugLog.logError("" + userId2 + ", 取消userId-" + userId + "");
                        return;
                    }
                    if (loginTime != AccountManager.getCurrentAccount().getLastLoginTime()) {
                        DebugLog.logError("该task的userId:" + userId + " 登录时间不一致,说明切换了同个账号,这是旧的task");
                        return;
                    }

                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // Shown on the main thread for 7000 ms.
                            new TipPopup().showTipWithDuration("您的账号尚未实名认证，将会被纳入防沉迷系统，请尽快在悬浮窗中进行实名认证~", 7000);
                        }
                    });

                }
            }, 5 * 60 * 1000);//5分钟
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
