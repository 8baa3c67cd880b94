/*
 * Handles a login request passed in by another app, either as launch bundle extras or as an
 * encrypted file on external storage, and holds it in the static pullInfo until it is used or
 * dropped. Open type 1 logs in with a trustee account through LoginProcessPopup, with pullPending
 * and trusteeRequested keeping it to one running request. Open type 2 opens the login/register
 * screen, where the login fragment fills in the cached account. checkPullOnActivity is the entry
 * point from activity callbacks: it reloads the file and discards a request for the account
 * already signed in. Otherwise it finishes foreign screens or asks whether to log out the current
 * account.
 */
package com.talvinix.vvsdk.session;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.talvinix.vvsdk.h.model.LoginParams;
import com.talvinix.vvsdk.model2.PayChannel;
import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;
import com.talvinix.vvsdk.ui.activity.AtyThirdLogin;
import com.talvinix.vvsdk.ui.fragment.FrgLogin;
import com.talvinix.vvsdk.ui.popup.BaseDialog;
import com.talvinix.vvsdk.ui.popup.CommonTipDialog;
import com.talvinix.vvsdk.ui.popup.LoginProcessPopup;
import com.talvinix.vvsdk.util.Codec;
import com.talvinix.vvsdk.util.CrashHandler;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.FileUtils;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ThreadUtils;
import com.tormevex.sdk.channel.SdkConstants;

import java.io.File;

/**
 * 拉起登录管理
 */
public class PullLoginManager {
    /**
     * The current request; null means there is nothing to pull. It is replaced only by a request
     * that differs by equals.
     */
    private static PayChannel pullInfo;
    /**
     * True while a trustee login started by doPullLogin is running. Cleared on success, or when
     * the user gives up from the error dialog.
     */
    private static Boolean pullPending = false;
    /**
     * Keeps doPullLoginForTrustee to one login call at a time. Cleared on success and before a
     * retry, so the retry can proceed.
     */
    private static boolean trusteeRequested = false;
    /**
     * Each dialog field is kept so that a second trigger while the dialog is showing does nothing.
     * Each one is nulled in its own button callbacks.
     */
    private static CommonTipDialog pullErrorDialog = null;
    private static CommonTipDialog trusteeAccountDialog = null;
    private static CommonTipDialog otherAccountDialog = null;

    /**
     * 解析拉起登录信息,保存到单例中
     *
     * @param bundle 游戏传递过来的bundle信息
     */
    public static synchronized void parsePullInfo(Bundle bundle) {
        Logger.error("bundle: " + bundle);
        if (bundle == null) {
            return;
        }
        // A bundle without openType reads as 0, so it leaves the stored request untouched.
        int openType = bundle.getInt("openType");
        if (openType == 0) {
            return;
        }

        PayChannel tmpInfo = new PayChannel();
        tmpInfo.setOpenType(openType);

        // Type 1 needs both the recipient id and the trustee user id, and type 2 needs phone and
        // password. A missing value, or any other type, returns without changing pullInfo.
        if (openType == 1) {
            String recipientId = bundle.getString("recipientId");
            String tempId = bundle.getString("trusteeUserId");
            if (TextUtils.isEmpty(recipientId) || TextUtils.isEmpty(tempId)) {
                Logger.info("OPEN_TYPE_TRUSTEE 参数缺失!");
                return;
            }
            tmpInfo.setRecipientId(recipientId);
            tmpInfo.setTrusteeUserId(tempId);

        } else if (openType == 2) {
            String account = bundle.getString("phoneNum");
            String password = bundle.getString("password");
            DebugLog.logInfo("account: " + account + "  password:******");
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                Logger.info("OPEN_TYPE_SELF 参数缺失!");
                return;
            }

            tmpInfo.setPhoneNum(account);
            tmpInfo.setPassword(password);
        } else {
            return;
        }

        DebugLog.logInfo("pull info : " + tmpInfo.toString());


        // An identical request is ignored, so delivering the same launch bundle twice keeps the
        // existing object.
        if (pullInfo != null && pullInfo.equals(tmpInfo)) {
            Logger.info("pull info repeat, ignore!");
            return;
        }
        pullInfo = tmpInfo;
    }

    /**
     * 拉起锁状态检测
     */
    public static boolean isPullPending() {
        // Counts as pending only while a request is still stored, so clearing pullInfo ends it
        // even if the flag is still true.
        synchronized (pullPending) {
            return pullInfo != null && pullPending;
        }
    }

    /**
     * 是否为其他账号拉起
     */
    public static boolean isPhonePull() {
        // True only for a stored type 2 request.
        return pullInfo != null && pullInfo.getOpenType() == 2;
    }

    public static PayChannel getPullInfo() {
        return pullInfo;
    }

    /**
     * 是否需要拉起登录
     */
    public static synchronized boolean isPullNeeded() {
        // The file is read, and deleted, before the checks below. A newer request from the file
        // can therefore replace one from the bundle before the duplicate test.
        loadPullInfoFromFile();
        if (AccountManager.hasCurrentAccount() && pullInfo != null) {
            // A request that targets the signed-in account is dropped and reported as not needed.
            // For type 1 that means the same user id as the trustee id; for type 2 it means the
            // same phone.
            boolean repeat = false;
            if (pullInfo.getOpenType() == 1) {
                repeat = AccountManager.getCurrentAccount().getUserId().equals(pullInfo.getTrusteeUserId());
            } else if (pullInfo.getOpenType() == 2) {
                repeat = AccountManager.getCurrentAccount().getPhone().equals(pullInfo.getPhoneNum());
            }
            Logger.info("是否重复拉起: " + repeat);
            if (repeat) {
                clearPullInfo();
                return false;
            }
        }
        return pullInfo != null;
    }

    /**
     * 根据不同的拉起方式，拉起对应的登录
     */
    public static synchronized void doPullLogin() {
        if (pullInfo == null) {
            return;
        }
        Logger.error("doPullLogin");
        if (pullInfo.getOpenType() == 1) {
            // Returns when a trustee login is already pending. The flag is set before the call, so
            // a second doPullLogin during the login stops here.
            if (isPullPending()) {
                return;
            }
            pullPending = true;
            doPullLoginForTrustee();
        } else if (pullInfo.getOpenType() == 2) {
            // Type 2 only opens the screen and keeps the request stored, so a later
            // checkPullOnActivity on that screen can fill the login fragment.
            openLoginRegister();
        }
    }

    /**
     * 打开登录注册页面
     */
    private static void openLoginRegister() {
        Logger.info("SDKContext.getCurrentGameActivity(): " + ActivityTracker.getGameActivity().getClass().getName());


        AtyLoginRegister.start(ActivityTracker.getGameActivity());
    }

    /**
     * 通过托管账号登录
     */
    private static synchronized void doPullLoginForTrustee() {
        if (trusteeRequested) {
            return;
        }
        // Set before the request starts, so calls that arrive while the login popup is running
        // return at the check above.
        trusteeRequested = true;

        Logger.error("doPullLoginForTrustee API");

        // The login parameters come straight from the stored request, with the user source set to
        // trusteeship.
        LoginParams params = new LoginParams();
        params.setUserFrom("trusteeship");
        params.setRecipientId(pullInfo.getRecipientId());
        params.setTrusteeUserId(pullInfo.getTrusteeUserId());

        LoginProcessPopup loginPopup = new LoginProcessPopup();

        Logger.error("doPullLoginForTrustee API show");
        loginPopup.showLoading(params, new LoginProcessPopup.LoginCallback() {
            @Override
            public void onSuccess() {
                // On success the request and both flags are cleared, so the next activity check
                // finds nothing to pull.
                clearPullInfo();
                trusteeRequested = false;
                pullPending = false;
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                Logger.info("errorMsg: " + errorMsg);
                // A failure that arrives while the error dialog is already up is dropped.
                if (pullErrorDialog != null && pullErrorDialog.isShowing()) {
                    return;
                }
                pullErrorDialog = new CommonTipDialog.Builder(ActivityTracker.getGameActivity())
                        .setContent("")
                        .setConfirmText("")
                        .setCancelText("")
                        .setCallback(new CommonTipDialog.ButtonListener() {
                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                // On retry, trusteeRequested is cleared first, otherwise the
                                // recursive call would return at once. pullPending stays true
                                // throughout.
                                dialog.dismiss();
                                trusteeRequested = false;
                                pullErrorDialog = null;
                                doPullLoginForTrustee();
                            }

                            @Override
                            public void onCancel(BaseDialog dialog) {
                                // Giving up clears both flags and the request and falls back to
                                // the normal login/register screen.
                                dialog.dismiss();
                                trusteeRequested = false;
                                pullPending = false;
                                pullErrorDialog = null;
                                AtyLoginRegister.start(ActivityTracker.getGameActivity());
                                resetPullInfo();
                            }
                        })
                        .build();
                pullErrorDialog.show();
            }
        });

        Logger.error("doPullLoginForTrustee API show end");
    }

    /**
     * 尝试从本地文件中加载拉起信息
     */
    private static synchronized void loadPullInfoFromFile() {
        try {
            File pullFile = getPullInfoFile();
            if (!pullFile.exists()) {
                return;
            }

            Logger.info("cur time: " + System.currentTimeMillis());
            Logger.info("" + pullFile.lastModified());
            // A file last modified more than 15 minutes ago (900000 ms) is not read, but it is
            // still deleted below. A fresh file that decrypts and parses replaces pullInfo only
            // when it differs from the stored request.
            if (System.currentTimeMillis() - pullFile.lastModified() > 15 * 60 * 1000) {
                Logger.info("拉起间隔超过十五分钟视为超时");
            } else {
                String result = FileUtils.readFile(pullFile.getAbsolutePath(), "utf-8").toString();
                Codec codec = new Codec();
                String recovery = codec.decrypt(result);

                DebugLog.logInfo("" + recovery);

                if (recovery != null) {
                    PayChannel payChannel = PayChannel.fromJson(recovery);
                    if (payChannel == null) {
                        // Returning here skips the delete below, so a file that parses to null
                        // stays on disk until it ages past the limit.
                        return;
                    }
                    if (pullInfo == null || !pullInfo.equals(payChannel)) {
                        pullInfo = payChannel;
                    }
                }
            }

            //删除旧的拉起信息文件
            FileUtils.deleteRecursively(pullFile.getAbsolutePath());

        } catch (Exception e) {
            // Read, decrypt or parse errors are reported to the crash handler, and the delete is
            // skipped in this case too.
            DebugLog.logInfo("读取拉起信息发生错误");
            CrashHandler.getInstance().reportCrash(e);
        }
    }

    /**
     * 获取暂存的拉起信息文件
     */
    private static File getPullInfoFile() {
        // The directory lies under external storage in the Android data folder of
        // SdkConstants.packageName. The file is named after this app's own package name plus
        // ".info".
        String gameDir = Environment.getExternalStorageDirectory() + "/Android/data/" + SdkConstants.packageName + "/files/" + SdkConstants.packageName;
        return new File(gameDir, ActivityTracker.getApplication().getPackageName() + ".info");
    }

    /**
     * 清除拉起信息
     */
    public static void clearPullInfo() {
        // Drops only the request; pullPending and trusteeRequested keep their values.
        pullInfo = null;
    }

    /**
     * 重置拉起信息
     */
    public static void resetPullInfo() {
        // Currently does the same as clearPullInfo.
        clearPullInfo();
    }

    /**
     * Empty hook; resuming an activity changes nothing here.
     */
    public static synchronized void onActivityResume(Activity activity) {
    }

    public static synchronized void checkPullOnActivity(Activity activity) {
        // Acts only when guest mode is enabled and a request survives isPullNeeded, then
        // dispatches on the open type.
        if (AppConfig.isGuestEnabled() && isPullNeeded()) {
            if (pullInfo.getOpenType() == 1) {
                handleTrusteePull(activity);
            } else if (pullInfo.getOpenType() == 2) {
                handleOtherAccountPull(activity);
            }
        }
    }

    /**
     * 处理其他账号拉起
     */
    private static void handleOtherAccountPull(final Activity activity) {
        if (activity instanceof AtyLoginRegister) {
            // Only the login fragment consumes the request. Another fragment on this screen leaves
            // it stored for a later check.
            Fragment current = ((AtyLoginRegister) activity).getController().getCurrentFragment();
            if (current instanceof FrgLogin) {
                ((FrgLogin) current).fillCachedAccount();
                clearPullInfo();
            }
        } else if (activity != ActivityTracker.getGameActivity()) {
            // Any other activity that is not the game activity is finished, and the request stays
            // stored.
            activity.finish();
        } else if (AccountManager.hasCurrentAccount()) {
            // On the game activity with an account signed in and the coupon flag off, the request
            // is dropped without prompting.
            if (!AppConfig.isCouponEnabled()) {
                resetPullInfo();
                return;
            }
            // The dialog is built on the main thread. A dialog already showing suppresses a
            // duplicate.
            ThreadUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (otherAccountDialog != null && otherAccountDialog.isShowing()) {
                        return;
                    }
                    otherAccountDialog = new CommonTipDialog.Builder(activity)
                            .setContent("检测到有其它账号正在运行,要注销吗?")
                            .setConfirmText("")
                            .setCancelText("")
                            .setCallback(new CommonTipDialog.ButtonListener() {
                                @Override
                                public void onConfirm(BaseDialog dialog) {
                                    dialog.dismiss();
                                    // Confirming logs out the current account and leaves the
                                    // request stored.
                                    AccountManager.logout(null);
                                    otherAccountDialog = null;
                                }

                                @Override
                                public void onCancel(BaseDialog dialog) {
                                    dialog.dismiss();
                                    // Cancelling keeps the current account and drops the request.
                                    resetPullInfo();
                                    otherAccountDialog = null;
                                }
                            })
                            .build();
                    otherAccountDialog.show();
                }
            });
        }
    }

    /**
     * 处理托管账号拉起
     */
    private static void handleTrusteePull(final Activity activity) {
        // Login screens are finished first, and then the trustee login starts from doPullLogin.
        if (activity instanceof AtyLoginRegister || activity instanceof AtyThirdLogin) {
            //销毁拉起界面后执行拉起登录
            activity.finish();
            doPullLogin();
        } else if (activity != ActivityTracker.getGameActivity()) {
            // Other non-game activities are only finished, and the request stays stored.
            activity.finish();
        } else if (AccountManager.hasCurrentAccount()) {
            // Same rule as for type 2: with the coupon flag off, the request is dropped silently.
            if (!AppConfig.isCouponEnabled()) {
                resetPullInfo();
                return;
            }
            ThreadUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (trusteeAccountDialog != null && trusteeAccountDialog.isShowing()) {
                        return;
                    }
                    trusteeAccountDialog = new CommonTipDialog.Builder(activity)
                            .setContent("检测到托管账户!")
                            .setConfirmText("")
                            .setCancelText("")
                            .setCallback(new CommonTipDialog.ButtonListener() {
                                @Override
                                public void onConfirm(BaseDialog dialog) {
                                    // Confirming logs out and keeps the request; cancelling below
                                    // drops it and keeps the account.
                                    dialog.dismissSafely();
                                    AccountManager.logout(null);
                                    trusteeAccountDialog = null;
                                }

                                @Override
                                public void onCancel(BaseDialog dialog) {
                                    dialog.dismiss();
                                    resetPullInfo();
                                    trusteeAccountDialog = null;
                                }
                            })
                            .build();
                    trusteeAccountDialog.show();
                }
            });
        }
    }
}
