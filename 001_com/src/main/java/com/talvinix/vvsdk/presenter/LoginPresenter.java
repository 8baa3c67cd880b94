/*
 * Logs a user in through SdkApi, then leads the player through a fixed sequence of post-login
 * prompts. doLogin shows a LoginProcessPopup and delays closing it by the remainder of 2500 ms
 * after the request started. It turns the parsed ClientInfo into an AccountInfo, makes that
 * AccountManager's current account, and calls runStartupChecks. runStartupChecks chains RxJava
 * stages with flatMap, so each prompt opens only after the previous stage emits: certification,
 * login-success side effects, bind-phone tip and bind dialog, notices, activity popup, floating
 * view, gift popup, overlay permission. Failures go to handleError, which tells the
 * ShareResultCallback and publishes a login-failure event.
 */
package com.talvinix.vvsdk.presenter;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.talvinix.vvsdk.model2.AccountInfo;
import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.ResponseParser;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.h.model.LoginParams;
import com.talvinix.vvsdk.model.ClientInfo;
import com.talvinix.vvsdk.callback.ShareCallbacks;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.ActivityListManager;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.session.GiftDialogManager;
import com.talvinix.vvsdk.session.HeartbeatManager;
import com.talvinix.vvsdk.session.MessagePoller;
import com.talvinix.vvsdk.session.NoticeManager;
import com.talvinix.vvsdk.session.PullLoginManager;
import com.talvinix.vvsdk.session.RealNameManager;
import com.talvinix.vvsdk.session.SdkEvents;
import com.talvinix.vvsdk.session.SdkGlobals;
import com.talvinix.vvsdk.session.ThirdPartyLogout;
import com.talvinix.vvsdk.storage.AccountStore;
import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;
import com.talvinix.vvsdk.ui.floating.FlowController;
import com.talvinix.vvsdk.ui.popup.BaseDialog;
import com.talvinix.vvsdk.ui.popup.BindPhoneDialog;
import com.talvinix.vvsdk.ui.popup.BindPhoneTipDialog;
import com.talvinix.vvsdk.ui.popup.CertificationDialog;
import com.talvinix.vvsdk.ui.popup.CommonTipDialog;
import com.talvinix.vvsdk.ui.popup.LoginProcessPopup;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.ChannelInfoUtil;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.TimeRecorder;
import com.talvinix.vvsdk.util.ToastUtil;
import com.talvinix.vvsdk.util.rx.DelayedCallable;
import io.reactivex.Notification;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import com.tormevex.sdk.open.SQPlatform;
import com.tormevex.sdk.rx.android.schedulers.Schedulers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Both login entry points share doLogin, and their boolean argument only chooses the popup style.
 */
public class LoginPresenter implements ShareCallbacks.ShareInfoCallback {

    /**
     * Gets onSuccess when the startup checks begin and onFailure, with a code and a message, when
     * login fails. May be null.
     */
    private ShareCallbacks.ShareResultCallback callback = null;
    /**
     * Shared by every doLogin call: it starts on subscribe, stops on each notification, and is
     * read by the delay that holds the progress popup open.
     */
    private TimeRecorder loadingTimer = new TimeRecorder();

    public LoginPresenter(ShareCallbacks.ShareResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows the popup through showWithSwitch. login2 runs the same login with the plain progress
     * popup.
     */
    public void loginWithPrompt(LoginParams loginParams) {
        this.doLogin(loginParams, true);
    }

    private void handleError(Throwable throwable) {
        // While AppConfig reports suspended, failures are neither reported nor published.
        if (AppConfig.isSuspended())
            return;
        ApiError apiError = new ApiError(throwable);
        // State code 56 also calls ChannelInfoUtil.storeDeviceId before the listener is told.
        if (56 == apiError.getStateCode2())
            ChannelInfoUtil.storeDeviceId();
        // Called from doLogin's doOnError, which sits after the observeOn to the main-thread
        // scheduler, so the listener is called directly, without a post.
        if (callback != null) {
            callback.onFailure(apiError.getStateCode2(), apiError.getErrorMessage());
        }
        SdkEvents.publishLoginFailure(apiError.getErrorMessage());
    }

    public void runStartupChecks() {
        // Starts from the account that doLogin has just made current, and moves to the main-thread
        // scheduler because the later stages open dialogs and activities.
        Observable.just(AccountManager.getCurrentAccount())
                .observeOn(Schedulers.mainThread())
                .doOnNext(new Consumer<AccountInfo>() {
                    @Override
                    public void accept(AccountInfo accountInfo) {
                        // Records the login time, saves the accounts asynchronously and sets
                        // AppConfig.enabled. A later stage, after the activity popup, resets that
                        // flag.
                        AccountManager.getCurrentAccount().setLastLoginTime(System.currentTimeMillis());
                        AccountManager.saveAccountsAsync();
                        AppConfig.enabled = true;
                    }
                })
                .doOnNext(new Consumer<AccountInfo>() {
                    @Override
                    public void accept(AccountInfo accountInfo) {
                        // The listener hears success here, before any of the prompts below have
                        // been shown.
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                })
                .flatMap(new Function<AccountInfo, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(AccountInfo accountInfo) {
                        // When auto login applies, the certification tip is marked as shown before
                        // the dialog appears, and this stage waits for the dialog to be dismissed.
                        // Otherwise false passes straight on.
                        if (AccountManager.shouldAutoLogin()) {
                            AccountStore.getInstance().setBindCertificationTipShown();
                            return Observable.create(new ObservableOnSubscribe<Boolean>() {
                                @Override
                                public void subscribe(final ObservableEmitter<Boolean> emitter) {
                                    // The second argument is true when the account is not yet
                                    // verified.
                                    CertificationDialog certificationDialog = new CertificationDialog(ActivityTracker.getGameActivity(), !AccountManager.isAccountVerified());
                                    certificationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            // The emitter fires only on dismiss and is never
                                            // completed, so the chain moves on once for each
                                            // dismissal.
                                            emitter.onNext(true);
                                        }
                                    });
                                    certificationDialog.canShow();
                                }
                            }).observeOn(Schedulers.mainThread())
                                    .filter(new io.reactivex.functions.Predicate<Boolean>() {
                                        @Override
                                        public boolean test(Boolean result) {
                                            // If the account needs a fresh login, the login screen
                                            // opens and the value is dropped, so no later stage
                                            // runs on this pass.
                                            if (AccountManager.getCurrentAccount().needsRelogin()) {
                                                AtyLoginRegister.start(ActivityTracker.getGameActivity());
                                                return false;
                                            }
                                            return true;
                                        }
                                    })
                                    .subscribeOn(Schedulers.mainThread());
                        }
                        // Skipping certification still emits one value, so the rest of the chain
                        // runs.
                        return Observable.just(false);
                    }
                })
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) {
                        // Runs whatever value the previous stage emitted. It publishes login
                        // success, calls MessagePoller.scheduleRetry with 0 and 240000, starts the
                        // real-name reminder and the heartbeat, resolves the tab URLs, and clears
                        // the three channel fields in ConfigState.
                        SdkEvents.publishLoginSuccess();
                        MessagePoller.scheduleRetry(0L, 240000L);
                        RealNameManager.scheduleRealNameReminder();
                        HeartbeatManager.startHeartbeat();
                        SdkGlobals.TabConfig.resolveTabUrls();
                        SdkGlobals.ConfigState.primaryChannel = null;
                        SdkGlobals.ConfigState.secondaryChannel = null;
                        SdkGlobals.ConfigState.channelParams = null;
                    }
                })
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean result) {
                        // When login is available, the bind-phone tip is shown. Bind emits true
                        // and Cancel emits false, each after dismissing the dialog.
                        if (AccountManager.isLoginAvailable()) {
                            return Observable.create(new ObservableOnSubscribe<Boolean>() {
                                @Override
                                public void subscribe(final ObservableEmitter<Boolean> emitter) {
                                    new BindPhoneTipDialog(ActivityTracker.getGameActivity(), new BindPhoneTipDialog.BindPhoneTipDialogCallback() {
                                        @Override
                                        public void onBind(Dialog dialog) {
                                            dialog.dismiss();
                                            emitter.onNext(true);
                                        }

                                        @Override
                                        public void onCancel(Dialog dialog) {
                                            dialog.dismiss();
                                            emitter.onNext(false);
                                        }
                                    }).canShow();
                                    // The tip is recorded as shown right after canShow is called,
                                    // before the user answers.
                                    AccountStore.getInstance().setBindPhoneTipShown();
                                }
                            }).subscribeOn(Schedulers.mainThread());
                        }
                        return Observable.just(false);
                    }
                })
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean result) {
                        // Only a true from the Bind button opens the bind dialog. A cancel or a
                        // skipped tip passes false on.
                        if (result)
                            return BindPhoneDialog.showBindDialog();
                        return Observable.just(false);
                    }
                })
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean result) {
                        // The flag goes to NoticeManager. From the next stage on, each stage
                        // ignores its input and waits on its own observable.
                        return NoticeManager.afterNoticesClosed(result);
                    }
                })
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean result) {
                        return ActivityListManager.showActivityPopup();
                    }
                })
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean result) {
                        // Clears the AppConfig.enabled flag set at the start, shows the floating
                        // view if it is idle, and emits true to continue.
                        AppConfig.enabled = false;
                        FlowController.getInstance().showFlowIfIdle(ActivityTracker.getGameActivity());
                        return Observable.just(true);
                    }
                })
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean result) {
                        return GiftDialogManager.checkGiftPopup();
                    }
                })
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean result) {
                        // Settings.canDrawOverlays exists only from API 23. Older versions use
                        // AppUtils2.checkOverlayOpAllowed instead, gated by the stored tip flag,
                        // and show at most a toast.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            // 检测没有悬浮窗权限
                            if (AccountStore.getInstance().isTipWindowPermission() && !AppUtils2.checkOverlayOpAllowed(ActivityTracker.getApplication())) {
                                ToastUtil.showLong("检测到没有悬浮窗权限!请在设置打开");
                                return Observable.just(true);
                            } else {
                                return Observable.just(false);
                            }
                        }
                        // 要先判断没有悬浮窗权限
                        if (!Settings.canDrawOverlays(ActivityTracker.getGameActivity())) {
                            // Only a missing permission opens the tip dialog. Confirm and Cancel
                            // both dismiss it, then emit true and false respectively.
                            return Observable.create(new ObservableOnSubscribe<Boolean>() {
                                @Override
                                public void subscribe(final ObservableEmitter<Boolean> emitter) {
                                    new CommonTipDialog.Builder(ActivityTracker.getGameActivity())
                                            .setContent(ResourceUtil.getString3("ml_flow_permission_tip"))
                                            .setConfirmText(ResourceUtil.getString3("ml_go_open"))
                                            .setCancelText(ResourceUtil.getString3("ml_refuse"))
                                            .setCallback(new CommonTipDialog.ButtonListener() {
                                                // Reached only on API 23 and above because of the
                                                // version return above, which this annotation
                                                // records.
                                                @TargetApi(Build.VERSION_CODES.M)
                                                @Override
                                                public void onConfirm(BaseDialog dialog) {
                                                    // The intent is started inside defer, so an
                                                    // exception from startActivity becomes an error that
                                                    // the handlers below can turn into a fallback.
                                                    Observable.defer(new Callable() {
                                                        public Object call() throws Exception {
                                                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + AppUtils2.getPackageName2()));
                                                            ActivityTracker.getGameActivity().startActivity(intent);
                                                            return Observable.just(true);
                                                        }

                                                    }).onErrorReturn(new Function<Throwable, Boolean>() {
                                                        @Override
                                                        public Boolean apply(Throwable throwable) {
                                                            // When the ROM check in AppUtils2.RomUtils matches,
                                                            // an ActivityNotFoundException opens that vendor's
                                                            // security screen instead and counts as success. Any
                                                            // other error yields false.
                                                            if (throwable instanceof ActivityNotFoundException && AppUtils2.RomUtils.isFlyme()) {
                                                                AppUtils2.IntentUtils.openMeizuSecurity(ActivityTracker.getGameActivity());
                                                                return true;
                                                            }
                                                            return false;
                                                        }
                                                    }).onErrorReturn(new Function<Throwable, Boolean>() {
                                                        @Override
                                                        public Boolean apply(Throwable throwable) {
                                                            // 什么都打不开,强制跳转
                                                            if (throwable instanceof ActivityNotFoundException) {
                                                                AppUtils2.IntentUtils.openAppSettings(ActivityTracker.getGameActivity());
                                                                return true;
                                                            }
                                                            return false;
                                                        }
                                                    }).doOnNext(new Consumer<Boolean>() {
                                                        @Override
                                                        public void accept(Boolean result) {
                                                            // False means no settings screen was opened, so a
                                                            // failure toast is shown.
                                                            if (!result) {
                                                                ToastUtil.showLong("打开设置界面失败!!!");
                                                            }
                                                        }
                                                    }).subscribe(new ApiSubscriber());
                                                    // With no scheduler change, the settings attempt
                                                    // above runs synchronously, so the dialog is
                                                    // dismissed and true is emitted only after that
                                                    // attempt.
                                                    dialog.dismissSafely();
                                                    emitter.onNext(true);
                                                }

                                                @Override
                                                public void onCancel(BaseDialog dialog) {
                                                    dialog.dismissSafely();
                                                    emitter.onNext(false);
                                                }
                                            })
                                            .build()
                                            .show();
                                }
                            }).subscribeOn(Schedulers.mainThread());
                        }
                        // With the permission already granted, the chain ends on false.
                        return Observable.just(false);
                    }
                })
                .subscribe(new ApiSubscriber());
    }

    private void doLogin(final LoginParams loginParams, final boolean withSwitch) {
        // A new popup for each login, captured by the hooks below so that they show and dismiss
        // the same instance.
        final LoginProcessPopup loginPopup = new LoginProcessPopup();
        SdkApi.getInstance().login(loginParams)
                .doOnSubscribe(new Consumer<io.reactivex.disposables.Disposable>() {
                    @Override
                    public void accept(io.reactivex.disposables.Disposable disposable) {
                        // The timer starts when the request is subscribed, and the popup style
                        // follows withSwitch. The subscribeOn below keeps this subscribe-time
                        // hook, and so the popup display, on the main-thread scheduler.
                        loadingTimer.markStart();
                        if (withSwitch)
                            loginPopup.showWithSwitch(loginParams);
                        else
                            loginPopup.showProgress(loginParams);
                    }
                })
                .subscribeOn(Schedulers.mainThread())
                .filter(new io.reactivex.functions.Predicate<String>() {
                    @Override
                    public boolean test(String response) {
                        // A response is dropped when the login type is not "trusteeship" and a
                        // pull login is pending. No account is then set, but the dismissal hook
                        // below still sees any completion or error notification.
                        if (!"trusteeship".equals(loginParams.getUnionId()) && PullLoginManager.isPullPending()) {
                            return false;
                        }
                        return true;
                    }
                })
                .map(new Function<String, ClientInfo>() { // 解析成ClientInfo
                    @Override
                    public ClientInfo apply(String response) {
                        return ResponseParser.parseUserInfo(response);
                    }
                })
                .doOnEach(new Consumer<Notification<ClientInfo>>() {
                    @Override
                    public void accept(Notification<ClientInfo> notification) {
                        // markEnd runs for the item and also for an error or a completion, so the
                        // elapsed time covers the request and the parse.
                        loadingTimer.markEnd();
                    }
                })
                // 延迟关闭
                .delay(new DelayedCallable(new Callable() {
                    @Override
                    public Object call() {
                        // Example: a 900 ms login asks for 2500 - 900 = 1600 ms of extra wait.
                        // Past 2500 ms the value is negative, and Observable.timer treats a
                        // negative delay as zero.
                        long delay = 2500 - loadingTimer.elapsed();
                        Logger.warn("延迟" + delay + "关闭进度条");
                        return Observable.timer(delay, TimeUnit.MILLISECONDS);
                    }
                }))
                .observeOn(Schedulers.mainThread())
                .doOnEach(new Consumer<Notification<ClientInfo>>() {
                    @Override
                    public void accept(Notification<ClientInfo> clientInfoNotification) {
                        // Runs for every notification type, so the popup closes on success,
                        // failure and completion alike.
                        if (loginPopup.isShowing())
                            loginPopup.dismiss();
                    }
                })
                .doOnNext(new Consumer<ClientInfo>() { // 登录成功后处理账号缓存
                    @Override
                    public void accept(ClientInfo clientInfo) {
                        // A suspended state skips saving the account and running the startup
                        // checks, though the popup has already closed.
                        if (AppConfig.isSuspended())
                            return;
                        // Server fields come from ClientInfo. The account, password, login type
                        // and isPwdAlreadyMd5 flag come from loginParams, each mapped as written
                        // here.
                        AccountInfo info = new AccountInfo();
                        info.setUserId(clientInfo.getAccountId());
                        info.setToken(clientInfo.getSessionId());
                        info.setPhone(clientInfo.getSerial());
                        info.setAccount(loginParams.getAccount());
                        info.setPassword(loginParams.getPassword());
                        info.setAccountType(loginParams.getUnionId());
                        info.setPasswordHidden(loginParams.isPwdAlreadyMd5());
                        info.setPlatformId(clientInfo.getOsName());
                        info.setStateCode(clientInfo.getScreenWidth());
                        info.setVipTime(clientInfo.getTimestamp());
                        info.setGoodNumber(clientInfo.getImei());
                        info.setAvatar(clientInfo.getDeviceModel());
                        info.setGoodNumberIconUrl(clientInfo.getNickname());
                        info.setProtocolUpdate(clientInfo.getAge());
                        info.setCountryCode(clientInfo.getLanguage());
                        info.setAreaType(loginParams.getLoginTypeByUser());
                        info.setLoginLimit(clientInfo.getLoginType());
                        // The account must be current before runStartupChecks, because that method
                        // starts from AccountManager.getCurrentAccount().
                        AccountManager.setCurrentAccount(info);
                        runStartupChecks();
                    }
                })
                .doOnError(new Consumer<Throwable>() { // 登录失败后处理结果
                    @Override
                    public void accept(Throwable basicThrowable) {
                        // 清空Facebook登录状态
                        if ("Facebook".equals(loginParams.getUnionId())) {
                            ThirdPartyLogout.logOutFacebook();
                            SQPlatform.defaultSdk().login(ActivityTracker.getGameActivity(), null);
                        }
                        // 清空Google登录状态
                        if ("Google".equals(loginParams.getUnionId())) {
                            ThirdPartyLogout.signOutGoogle();
                            SQPlatform.defaultSdk().login(ActivityTracker.getGameActivity(), null);
                        }
                        // The third-party sign-outs run first. handleError then reports any error
                        // from the request or the parse stage.
                        handleError(basicThrowable);
                    }
                })
                .subscribe(new ApiSubscriber());
    }

    @Override
    public void login2(LoginParams loginParams) {
        // The same login as loginWithPrompt, but the popup uses showProgress instead of
        // showWithSwitch.
        this.doLogin(loginParams, false);
    }
}
