/*
 * Reacts to server notices about real-name verification and schedules a one-off reminder for
 * unverified trustee accounts. handleNotice does nothing on the isTwsdk channel and branches on
 * the notice's show mode. Mode 1 shows the title as a tip, mode 2 shows it and logs out, and mode
 * 3 shows a certification dialog to trustee accounts. If the dialog closes while the account still
 * needs real-name verification, the notice is switched to mode 2 and handled again.
 * scheduleRealNameReminder shows a single timed tip five minutes later if the same login session
 * is still active; all UI work is posted to the main thread.
 */
package com.talvinix.vvsdk.session;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.model.PromoConfig;
import com.talvinix.vvsdk.ui.popup.CertificationDialog;
import com.talvinix.vvsdk.ui.popup.TipPopup;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.ThreadUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RealNameManager {
    /**
     * Single shared dialog; set to null on dismiss so the next mode-3 notice builds a new one.
     */
    private static CertificationDialog dialog;

    public static void handleNotice(final PromoConfig notice) {
        if (ChannelChecks.isTwsdk()) {
            return;
        }

        if (notice.getShowMode() == 0) {
            return;
        }

        // Mode 1 with an empty title shows nothing.
        if (notice.getShowMode() == 1) {
            if (!TextUtils.isEmpty(notice.getTitle())) {
                ThreadUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        new TipPopup().show(notice.getTitle());
                    }
                });
            }
        }
        if (notice.getShowMode() == 2) {
            ThreadUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(notice.getTitle())) {
                        new TipPopup().show(notice.getTitle());
                    }
                    // Logout is posted after the tip, in the same main-thread task.
                    AccountManager.logout(null);
                }
            });
        }

        if (notice.getShowMode() == 3) {
            ThreadUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (!AccountManager.isTrusteeship()) {
                        return;
                    }
                    // A dialog that is already showing is left alone, so repeated mode-3 notices
                    // do not stack.
                    if (dialog != null && dialog.isShowing()) {
                        return;
                    }
                    if (dialog == null) {
                        dialog = new CertificationDialog(ActivityTracker.getGameActivity(),
                                notice.getFrequency() != 1);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog1) {
                                // Changing the notice to mode 2 and re-entering handleNotice turns
                                // a dismissed but unverified dialog into tip plus logout.
                                if (AccountManager.getCurrentAccount().needsRealName()) {
                                    notice.setShowMode(2);
                                    handleNotice(notice);
                                }
                                dialog = null;
                            }
                        });
                    }
                    dialog.canShow();
                }
            });
        }
    }

    /**
     * Requires a signed-in account, trusteeship and the floating window to be enabled; each call
     * creates its own Timer and task.
     */
    public static void scheduleRealNameReminder() {
        try {
            if (!AccountManager.hasCurrentAccount()) {
                return;
            }
            if (!AccountManager.isTrusteeship()) {
                return;
            }
            if (!AppConfig.isFloatingEnabled()) {
                return;
            }
            Timer timer = new Timer();
            TimerTask tt = new TimerTask() {
                // Captured when scheduled, so the task can tell whether the same login session is
                // still current when it runs.
                private String userId = AccountManager.getCurrentAccount().getUserId();
                private long loginTime = AccountManager.getCurrentAccount().getLoginTime();

                @Override
                public void run() {
                    try {
                        checkAndRemind();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void checkAndRemind() {
                    DebugLog.logInfo("实名认证提示定时器执行! userId:" + userId);
                    if (!AccountManager.hasCurrentAccount() || TextUtils.isEmpty(userId)) {
                        return;
                    }

                    if (!AccountManager.isTrusteeship()) {
                        DebugLog.logError("userId:" + userId + "已实名认证!");
                        return;
                    }

                    String curUserId = AccountManager.getCurrentAccount().getUserId();
                    // Case-insensitive comparison; a different signed-in user makes this task do
                    // nothing.
                    if (!userId.equalsIgnoreCase(curUserId)) {
                        DebugLog.logError("当前userId已经是" + curUserId + ", 取消userId-" + userId + "的定时任务!");
                        return;
                    }

                    //判断该定时器的登录时间与当前是否一致
                    if (loginTime == AccountManager.getCurrentAccount().getLoginTime()) {
                        ThreadUtils.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                // The tip stays for 7000 ms.
                                new TipPopup().showTipWithDuration("您的账号尚未实名认证，将会被纳入防沉迷系统，请尽快在悬浮窗中进行实名认证~", 7 * 1000);
                            }
                        });
                    } else {
                        DebugLog.logError("该task的userId:" + userId + " 登录时间不一致,说明切换了同个账号,这是旧的task");
                    }

                }
            };

            // Runs once after 300000 ms (5 minutes) and is not repeated.
            timer.schedule(tt, 5 * 60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
