/*
 * Handles being launched by another app with login data, either trustee data (openType 1:
 * recipient id and trustee user id) or an account and password (openType 2). The request comes
 * from a Bundle through parsePullInfo or from an encoded file on external storage read by
 * isPullNeeded, and is held in the static pullInfo. checkPullOnActivity uses it for the given
 * activity. On the login screens it starts the trustee login or fills in the cached account. Other
 * non-game activities are finished, and on the game activity with a signed-in account the user is
 * asked through a dialog. Trustee login runs through LoginProcessPopup, guarded by the pullPending
 * and trusteeRequested flags, and offers retry or normal login on failure.
 */
package com.talvinix.vvsdk.session;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.entity.PayChannel;
import com.talvinix.vvsdk.h.model.LoginParams;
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
 * 拉起管理类
 */
public class PullLoginManager {

    /**
     * The pending launch request. It is set to null when consumed, when it matches the signed-in
     * account, or when the user declines.
     */
    private static PayChannel pullInfo = null;

    /**
     * Set while a trustee login started by doPullLogin is in progress; isPullPending reports it
     * only together with a non-null pullInfo.
     */
    private static Boolean pullPending = false;

    public static synchronized void parsePullInfo(Bundle bundle) {
        Logger.error("bundle: " + bundle);

        if (bundle == null) {
            return;
        }

        // Bundle.getInt returns 0 for a missing key, so a bundle without openType is ignored like
        // an explicit 0.
        int openType = bundle.getInt("openType");
        if (openType == 0) {
            return;
        }

        // A local object shadows the field, which is assigned only at the end after the required
        // values are checked.
        PayChannel pullInfo = new PayChannel();
        pullInfo.setOpenType(openType);
        if (openType == 1) {
            String recipientId = bundle.getString("recipientId");
            String trusteeUserId = bundle.getString("trusteeUserId");
            if (TextUtils.isEmpty(recipientId) || TextUtils.isEmpty(trusteeUserId)) {
                Logger.info("OPEN_TYPE_TRUSTEE 参数缺失!");
                return;
            }
            pullInfo.setRecipientId(recipientId);
            pullInfo.setTrusteeUserId(trusteeUserId);
        } else if (openType == 2) {
            String account = bundle.getString("phoneNum");
            String password = bundle.getString("password");
            DebugLog.logInfo("account: " + account);
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                Logger.info("OPEN_TYPE_SELF 参数缺失!");
                return;
            }
            pullInfo.setAccount(account);
            pullInfo.setPassword(password);
        } else {
            return;
        }

        DebugLog.logInfo("pull info : " + pullInfo.toString());
        // A request equal to the stored one by PayChannel.equals leaves the field unchanged.
        if (PullLoginManager.pullInfo != null && PullLoginManager.pullInfo.equals(pullInfo)) {
            Logger.info("pull info repeat, ignore!");
            return;
        }
        PullLoginManager.pullInfo = pullInfo;
    }

    public static boolean isPullPending() {
        synchronized (pullPending) {
            return pullInfo != null && pullPending;
        }
    }

    public static boolean isPhonePull() {
        return pullInfo != null && pullInfo.getOpenType() == 2;
    }

    public static PayChannel getPullInfo() {
        return pullInfo;
    }

    /**
     * Reads the file first, so a recent file can replace Bundle data. If the signed-in account
     * already is the requested one (trustee user id for type 1, account name for type 2), the
     * request is dropped and false is returned. For example, type 2 with account "a" while signed
     * in as "a" gives false.
     */
    public static synchronized boolean isPullNeeded() {
        loadPullInfoFromFile();

        if (AccountManager.hasCurrentAccount() && pullInfo != null) {
            boolean reRequest = false;
            if (pullInfo.getOpenType() == 1) {
                reRequest = AccountManager.getCurrentAccount().getUserId().equals(pullInfo.getTrusteeUserId());
            } else if (pullInfo.getOpenType() == 2) {
                reRequest = AccountManager.getCurrentAccount().getAccountName().equals(pullInfo.getAccount());
            }
            Logger.info("是否重复拉起: " + reRequest);
            if (reRequest) {
                clearPullInfo();
                return false;
            }
        }
        return pullInfo != null;
    }

    /**
     * Type 1 marks the pull pending and starts the trustee login; type 2 only opens the
     * login/register screen, and other types do nothing.
     */
    public static synchronized void doPullLogin() {
        if (pullInfo == null) {
            return;
        }

        Logger.error("doPullLogin");

        if (pullInfo.getOpenType() == 1) {
            if (isPullPending()) {
                return;
            }
            pullPending = true;
            doPullLoginForTrustee();
        } else if (pullInfo.getOpenType() == 2) {
            openLoginRegister();
        }
    }

    private static void openLoginRegister() {
        Logger.info("SDKContext.getCurrentGameActivity(): " + ActivityTracker.getGameActivity().getClass().getName());

        AtyLoginRegister.start(ActivityTracker.getGameActivity());
    }

    private static CommonTipDialog pullErrorDialog = null;
    private static boolean trusteeRequested = false;

    /**
     * trusteeRequested blocks a second request while one runs; it is cleared on success and by
     * either button of the failure dialog.
     */
    private static synchronized void doPullLoginForTrustee() {

        if (trusteeRequested) {
            return;
        }
        trusteeRequested = true;
        Logger.error("doPullLoginForTrustee API");
        LoginParams params = new LoginParams();
        params.setUserFrom("trusteeship");
        params.setRecipientId(pullInfo.getRecipientId());
        params.setTrusteeUserId(pullInfo.getTrusteeUserId());

        LoginProcessPopup loading = new LoginProcessPopup();
        Logger.error("doPullLoginForTrustee API show");
        loading.showLoading(params, new LoginProcessPopup.Callback2() {

            @Override
            public void onSuccess() {
                // Dropping pullInfo on success makes the next isPullNeeded return false unless a
                // new request arrives.
                clearPullInfo();
                trusteeRequested = false;
                pullPending = false;
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                Logger.info("errorMsg: " + errorMsg);
                // Only one failure dialog is shown at a time; further failures while it is open
                // are only logged.
                if (pullErrorDialog != null && pullErrorDialog.isShowing()) {
                    return;
                }
                pullErrorDialog = new CommonTipDialog.Builder(ActivityTracker.getGameActivity())
                        .setContent("登录托管人账号失败!")
                        .setConfirmText("重试").setCancelText("普通登录")
                        .setCallback(new CommonTipDialog.ButtonListener() {

                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                dialog.dismiss();
                                // The flag must be cleared before retrying, or
                                // doPullLoginForTrustee would return at once.
                                trusteeRequested = false;
                                pullErrorDialog = null;
                                doPullLoginForTrustee();
                            }

                            @Override
                            public void onCancel(BaseDialog dialog) {
                                dialog.dismiss();
                                trusteeRequested = false;
                                pullPending = false;
                                pullErrorDialog = null;
                                AtyLoginRegister.start(ActivityTracker.getGameActivity());
                                resetPullInfo();
                            }
                        }).build();
                pullErrorDialog.show();
            }
        });
        Logger.error("doPullLoginForTrustee API show end");
    }

    /**
     * A file older than 900000 ms (15 minutes) is not read; for example one modified 20 minutes
     * ago (1200000 ms) is skipped. The file is deleted after either branch, except when parsing
     * yields null or an exception is thrown.
     */
    private static synchronized void loadPullInfoFromFile() {
        try {
            File file = getPullInfoFile();
            if (!file.exists()) {
                return;
            }
            Logger.info("cur time: " + System.currentTimeMillis());
            Logger.info("修改时间: " + file.lastModified());
            if (System.currentTimeMillis() - file.lastModified() > 900000L) {
                Logger.info("拉起间隔超过十五分钟视为超时");
            } else {
                String data = FileUtils.readFile(file.getAbsolutePath(), "utf-8").toString();
                Codec codec = new Codec();
                data = codec.decode(data);
                DebugLog.logInfo("APP拉起信息: " + data);

                if (data != null) {
                    PayChannel pullInfo = PayChannel.fromJson(data);
                    if (pullInfo == null) {
                        return;
                    }
                    // Replaces the stored request only when the file holds a different one.
                    if (PullLoginManager.pullInfo == null || !PullLoginManager.pullInfo.equals(pullInfo)) {
                        PullLoginManager.pullInfo = pullInfo;
                    }
                }
            }
            FileUtils.deleteRecursively(file.getAbsolutePath());
        } catch (Exception e) {
            DebugLog.logInfo("读取拉起信息发生错误");
            CrashHandler.getInstance().reportCrash(e);
        }
    }

    /**
     * Path is built from SdkConstants.packageName and the host application's package name.
     */
    private static File getPullInfoFile() {
        String directory = Environment.getExternalStorageDirectory() + "/Android/data/"
                + SdkConstants.packageName + "/files/" + SdkConstants.packageName;
        String fileName = ActivityTracker.getApplication().getPackageName() + ".info";

        return new File(directory, fileName);
    }


    public static void clearPullInfo() {
        PullLoginManager.pullInfo = null;
    }

    public static void resetPullInfo() {
        clearPullInfo();
    }

    private static CommonTipDialog trusteeAccountDialog = null;
    private static CommonTipDialog otherAccountDialog = null;


    public static synchronized void onActivityResume(Activity activity) {
    }

    /**
     * Does nothing unless guest mode is enabled. When isPullNeeded returns true, pullInfo is
     * non-null, so the openType checks below are reached with a request present.
     */
    public static synchronized void checkPullOnActivity(final Activity activity) {

        if (!AppConfig.isGuestEnabled()) {
            return;
        }

        if (!PullLoginManager.isPullNeeded()) {
            return;
        }

        if (pullInfo.getOpenType() == 1) {
            handleTrusteePull(activity);
        } else if (pullInfo.getOpenType() == 2) {
            handleOtherAccountPull(activity);
        }
    }

    /**
     * On the login/register screen the cached account is filled in and the request cleared only
     * when the login fragment is showing. On the game activity without an account nothing happens
     * and the request stays.
     */
    private static void handleOtherAccountPull(final Activity activity) {
        if (activity instanceof AtyLoginRegister) {
            Fragment frg = ((AtyLoginRegister) activity).getController().getCurrentFragment();
            if (frg instanceof FrgLogin) {
                ((FrgLogin) frg).fillCachedAccount();
                PullLoginManager.clearPullInfo();
            }
        } else {
            if (activity != ActivityTracker.getGameActivity()) {
                activity.finish();
            } else if (AccountManager.hasCurrentAccount()) {
                // With coupons disabled the request is discarded without asking.
                if (!AppConfig.isCouponEnabled()) {
                    PullLoginManager.resetPullInfo();
                    return;
                }
                ThreadUtils.postToMain(new Runnable() {

                    @Override
                    public void run() {
                        if (otherAccountDialog != null && otherAccountDialog.isShowing()) {
                            return;
                        }
                        otherAccountDialog = new CommonTipDialog.Builder(activity)
                                .setContent("检测到有其它账号正在运行,要注销吗?")
                                .setConfirmText("注销账号").setCancelText("继续游戏")
                                .setCallback(new CommonTipDialog.ButtonListener() {

                                    @Override
                                    public void onConfirm(BaseDialog dialog) {
                                        dialog.dismiss();
                                        AccountManager.logout(null);
                                        otherAccountDialog = null;
                                    }

                                    @Override
                                    public void onCancel(BaseDialog dialog) {
                                        dialog.dismiss();
                                        PullLoginManager.resetPullInfo();
                                        otherAccountDialog = null;
                                    }
                                }).build();
                        otherAccountDialog.show();
                    }
                });
            }
        }
    }

    /**
     * On the login or third-party login screens the activity is finished and the trustee login
     * starts directly. The other branches mirror handleOtherAccountPull with a trustee prompt.
     */
    private static void handleTrusteePull(final Activity activity) {
        if (activity instanceof AtyLoginRegister || activity instanceof AtyThirdLogin) {
            activity.finish();
            doPullLogin();
        } else {
            if (activity != ActivityTracker.getGameActivity()) {
                activity.finish();
            } else if (AccountManager.hasCurrentAccount()) {
                if (!AppConfig.isCouponEnabled()) {
                    PullLoginManager.resetPullInfo();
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
                                .setConfirmText("登录托管").setCancelText("继续游戏")
                                .setCallback(new CommonTipDialog.ButtonListener() {

                                    @Override
                                    public void onConfirm(BaseDialog dialog) {
                                        dialog.dismissSafely();
                                        AccountManager.logout(null);
                                        trusteeAccountDialog = null;
                                    }

                                    @Override
                                    public void onCancel(BaseDialog dialog) {
                                        dialog.dismiss();
                                        PullLoginManager.resetPullInfo();
                                        trusteeAccountDialog = null;
                                    }
                                }).build();
                        trusteeAccountDialog.show();
                    }
                });
            }
        }
    }

}
