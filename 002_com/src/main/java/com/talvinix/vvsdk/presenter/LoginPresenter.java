/*
 * Runs the SDK login by sending the LoginParams to SdkApi while a progress popup is shown, and
 * converts the server reply into the current AccountInfo. The popup is closed after a delay of
 * 2500 ms minus the time the request took. Success and failure are reported to the optional
 * ShareResultCallback and to SdkEvents. On success, runStartupChecks chains post-login prompts:
 * certification, bind-phone tip, notices, activity and gift popups, and overlay permission. It
 * also starts the heartbeat, message polling and the real-name reminder. The checks read
 * AccountManager's current account, so doLogin must store the new account before calling them.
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

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.bean.AccountInfo;
import com.talvinix.vvsdk.callback.ShareCallbacks;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.ResponseParser;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.h.model.LoginParams;
import com.talvinix.vvsdk.model.ClientInfo;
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
import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;
import com.talvinix.vvsdk.ui.floating.FlowController;
import com.talvinix.vvsdk.ui.popup.BaseDialog;
import com.talvinix.vvsdk.ui.popup.BindPhoneDialog;
import com.talvinix.vvsdk.ui.popup.BindPhoneTipDialog;
import com.talvinix.vvsdk.ui.popup.CertificationDialog;
import com.talvinix.vvsdk.ui.popup.CommonTipDialog;
import com.talvinix.vvsdk.ui.popup.LoginProcessPopup;
import com.talvinix.vvsdk.util.AppInfoUtil;
import com.talvinix.vvsdk.util.ChannelInfoUtil;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.MiscUtils;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.TimeRecorder;
import com.talvinix.vvsdk.util.ToastUtil;
import com.talvinix.vvsdk.util.rx.DelayedCallable;
import com.tormevex.sdk.c.c.e_2;
import com.tormevex.sdk.c.c.f_2;
import com.tormevex.sdk.c.c.g_2;
import com.tormevex.sdk.open.SQPlatform;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class LoginPresenter implements ShareCallbacks.ShareInfoCallback {
    /**
     * Optional listener for login results. Every use is null-checked, so a null listener only
     * silences the onLoginSuccess and onLoginFailed calls.
     */
    private ShareCallbacks.ShareResultCallback callback = null;
    /**
     * One timer is shared by every login on this presenter. doLogin starts it when the popup
     * appears and stops it when the response arrives. The elapsed time sizes the delay before the
     * popup closes.
     */
    private TimeRecorder loadingTimer = new TimeRecorder();

    public LoginPresenter(ShareCallbacks.ShareResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows the login popup through showWithSwitch instead of showProgress. Everything else
     * matches login.
     */
    public void loginWithPrompt(LoginParams h) {
        doLogin(h,true);
    }

    /**
     * Plain login path: the popup is shown with showProgress instead of showWithSwitch.
     */
    @Override
    public void login(LoginParams h) {
        doLogin(h,false);
    }

    /**
     * Turns a login failure into an ApiError and reports its code and message to the callback and
     * to SdkEvents.publishLoginFailure.
     */
    private void handleError(Throwable throwable) {
        // While the SDK is suspended the failure is dropped entirely: no device id is stored, no
        // callback runs and no event is published.
        if (AppConfig.isSuspended()) {
            return;
        }
        ApiError error = new ApiError(throwable);
        // For error code 56 only, the device id is stored through ChannelInfoUtil before the
        // failure is reported.
        if (56 == error.getErrorCode()) {
            ChannelInfoUtil.storeDeviceId();
        }
        if (callback != null)
            callback.onLoginFailed(error.getErrorCode(), error.getErrorMessage());
        SdkEvents.publishLoginFailure(error.getErrorMessage());
    }

    /**
     * Post-login sequence that doLogin runs after storing the account. Every step in the chain
     * below is registered in the order written, and each later step takes a Boolean.
     */
    public void runStartupChecks() {
        AccountInfo info = AccountManager.getCurrentAccount();
        // The chain starts from whatever account AccountManager holds at call time, not from a
        // parameter.
        f_2.a(info).a(com.tormevex.sdk.c.a.b.a.a())
                .c(new com.tormevex.sdk.c.c.c.e<AccountInfo>() {
                    @Override
                    public void a(AccountInfo accountInfo) {
                        // Stamps the current account with the present time and saves the account
                        // list before any dialog is shown.
                        AccountManager.getCurrentAccount().setLastLoginTime(System.currentTimeMillis());
                        AccountManager.saveAccountsAsync();
                        // AppConfig.enabled stays true from here until the step further down that
                        // sets it back to false, after the activity popup.
                        AppConfig.enabled = true;
                    }
                })
                .c(new com.tormevex.sdk.c.c.c.e<AccountInfo>() {
                    @Override
                    public void a(AccountInfo accountInfo) {
                        // The caller hears of success here, before any of the certification,
                        // bind-phone or permission dialogs run.
                        if (callback != null) {
                            callback.onLoginSuccess();
                        }
                    }
                })
                .a(new com.tormevex.sdk.c.c.c.f<AccountInfo, com.tormevex.sdk.c.c.i<Boolean>>() {
                    @Override
                    public com.tormevex.sdk.c.c.i<Boolean> a(AccountInfo accountInfo) {
                        // Without auto-login the step yields false and shows no certification
                        // dialog.
                        if (!AccountManager.shouldAutoLogin()) {
                            return f_2.a(false);
                        } else {
                            // The certification tip is recorded as shown before the dialog is
                            // actually displayed.
                            AccountStore.getInstance().setBindCertificationTipShown();
                            return f_2.a(new com.tormevex.sdk.c.c.h<Boolean>() {
                                @Override
                                public void a(final g_2<Boolean> emitter) {
                                    // The second argument is true when the account is not
                                    // verified. The emitter fires only from the dismiss listener,
                                    // so this branch yields true only once the dialog closes.
                                    CertificationDialog dialog = new CertificationDialog(ActivityTracker.getGameActivity(), !AccountManager.isAccountVerified());
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            emitter.onNext(true);
                                        }
                                    });
                                    dialog.canShow();

                                }
                            }).a(com.tormevex.sdk.c.a.b.a.a()).a(new com.tormevex.sdk.c.c.c.h<Boolean>() {
                                @Override
                                public boolean a(Boolean result) {
                                    // A non-restricted account passes with true. A restricted one
                                    // opens the login/register screen and gets false.
                                    if (!AccountManager.getCurrentAccount().isLoginRestricted()) {
                                        return true;
                                    }
                                    AtyLoginRegister.start(ActivityTracker.getGameActivity());
                                    return false;

                                }
                            }).b(com.tormevex.sdk.c.a.b.a.a());
                        }

                    }
                })
                .c(new com.tormevex.sdk.c.c.c.e<Boolean>() {
                    @Override
                    public void a(Boolean aBoolean) {
                        // Publishes login success, then starts message polling, the real-name
                        // reminder and the heartbeat, and resolves the tab URLs.
                        SdkEvents.publishLoginSuccess();
                        MessagePoller.scheduleRetry(0, 240000);
                        RealNameManager.scheduleRealNameReminder();
                        HeartbeatManager.startHeartbeat();
                        SdkGlobals.TabConfig.resolveTabUrls();

                        // Clears the three channel fields in SdkGlobals.ConfigState once they have
                        // been used for this login.
                        SdkGlobals.ConfigState.primaryChannel = null;
                        SdkGlobals.ConfigState.secondaryChannel = null;
                        SdkGlobals.ConfigState.channelParams = null;
                    }
                })
                .a(new com.tormevex.sdk.c.c.c.f<Boolean, com.tormevex.sdk.c.c.i<Boolean>>() {
                    @Override
                    public com.tormevex.sdk.c.c.i<Boolean> a(Boolean aBoolean) {
                        // When login is not available the bind-phone tip is skipped and the step
                        // yields false.
                        if (!AccountManager.isLoginAvailable()) {
                            return f_2.a(false);
                        } else {
                            return f_2.a(new com.tormevex.sdk.c.c.h<Boolean>() {
                                @Override
                                public void a(final g_2<Boolean> emitter) {
                                    // Confirm dismisses the tip and emits true; cancel dismisses
                                    // it and emits false. That flag decides whether the bind-phone
                                    // step below runs.
                                    new BindPhoneTipDialog(ActivityTracker.getGameActivity(),
                                            new BindPhoneTipDialog.BindPhoneTipDialogCallback() {
                                                @Override
                                                public void onConfirm(Dialog dialog) {
                                                    dialog.dismiss();
                                                    emitter.onNext(true);

                                                }

                                                @Override
                                                public void onCancel(Dialog dialog) {
                                                    dialog.dismiss();
                                                    emitter.onNext(false);
                                                }
                                            }).canShow();
                                    // Recorded as shown right after the tip is displayed, before
                                    // the user picks either button.
                                    AccountStore.getInstance().setBindPhoneTipShown();
                                }
                            }).b(com.tormevex.sdk.c.a.b.a.a());
                        }
                    }
                })
                .a(new com.tormevex.sdk.c.c.c.f<Boolean, com.tormevex.sdk.c.c.i<Boolean>>() {
                    @Override
                    public com.tormevex.sdk.c.c.i<Boolean> a(Boolean aBoolean) {
                        // A false flag from the tip passes straight through as false, without
                        // calling BindPhoneDialog.
                        if (!aBoolean) {
                            return f_2.a(false);
                        }
                        return BindPhoneDialog.isActivityClosing();
                    }
                }).a(new com.tormevex.sdk.c.c.c.f<Boolean, com.tormevex.sdk.c.c.i<Boolean>>() {
            @Override
            public com.tormevex.sdk.c.c.i<Boolean> a(Boolean aBoolean) {
                // The flag from the bind-phone steps is handed to NoticeManager, which returns the
                // next Boolean source.
                return NoticeManager.waitForNotice(aBoolean);
            }
        })
                .a(new com.tormevex.sdk.c.c.c.f<Boolean, com.tormevex.sdk.c.c.i<Boolean>>() {
                    @Override
                    public com.tormevex.sdk.c.c.i<Boolean> a(Boolean aBoolean) {
                        // The incoming flag is ignored; the activity popup step always runs
                        // through ActivityListManager.
                        return ActivityListManager.showActivityPopup();
                    }
                }).a(new com.tormevex.sdk.c.c.c.f<Boolean, com.tormevex.sdk.c.c.i<Boolean>>() {
            @Override
            public com.tormevex.sdk.c.c.i<Boolean> a(Boolean aBoolean) {
                // Ends the window opened at the start of the chain. After that, the floating flow
                // view is offered if FlowController reports it idle.
                AppConfig.enabled = false;
                FlowController.getInstance().showFlowIfIdle(ActivityTracker.getGameActivity());
                return f_2.a(true);
            }
        }).a(new com.tormevex.sdk.c.c.c.f<Boolean, com.tormevex.sdk.c.c.i<Boolean>>() {
            @Override
            public com.tormevex.sdk.c.c.i<Boolean> a(Boolean aBoolean) {
                // The incoming flag is ignored here too; GiftDialogManager decides the next value.
                return GiftDialogManager.checkGiftPopup();
            }
        })

                .a(new com.tormevex.sdk.c.c.c.f<Boolean, com.tormevex.sdk.c.c.i<Boolean>>() {
                    @Override
                    public com.tormevex.sdk.c.c.i<Boolean> a(Boolean aBoolean) {
                        // Settings.canDrawOverlays exists only from API 23. Older systems check
                        // the stored tip setting and AppInfoUtil's overlay-op test instead. They
                        // show a toast, asking the user to enable the floating-window permission
                        // in settings, only when both say so, and that case yields true.
                        if (Build.VERSION.SDK_INT < 23) {
                            if (AccountStore.getInstance().isTipWindowPermission() && (!AppInfoUtil.checkOverlayOpAllowed(ActivityTracker.getApplication()))) {
                                ToastUtil.showLong( "检测到没有悬浮窗权限!请在设置打开");
                                return f_2.a(true);
                            }
                            return f_2.a(false);
                        }
                        // If the overlay permission is already granted, no prompt is shown and the
                        // step yields false.
                        if (Settings.canDrawOverlays(ActivityTracker.getGameActivity())) { //能开启 不提示
                            return f_2.a(false);
                        }
                        return f_2.a(new com.tormevex.sdk.c.c.h<Boolean>() {
                            @Override
                            public void a(final g_2<Boolean> emitter) {
                                new CommonTipDialog.Builder(ActivityTracker.getGameActivity())
                                        .setContent(ResourceUtil.getStringRes("ml_flow_permission_tip"))
                                        .setConfirmText(ResourceUtil.getStringRes("ml_go_open"))
                                        .setCancelText(ResourceUtil.getStringRes("ml_refuse"))
                                        .setCallback(new CommonTipDialog.ButtonListener() {
                                            @TargetApi(23)
                                            @Override
                                            public void onPositive(BaseDialog dialog) {
                                                // Tries to open the system overlay-permission screen
                                                // for this app's package. An
                                                // ActivityNotFoundException is handled by the two
                                                // fallbacks below.
                                                f_2.a(new Callable<com.tormevex.sdk.c.c.i<Boolean>>() {
                                                    @Override
                                                    public com.tormevex.sdk.c.c.i<Boolean> call() {
                                                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + AppInfoUtil.getAppPackageName()));
                                                        ActivityTracker.getGameActivity().startActivity(intent);
                                                        return f_2.a(true);
                                                    }
                                                })
                                                        .d(new com.tormevex.sdk.c.c.c.f<Throwable, Boolean>() {
                                                            @Override
                                                            public Boolean a(Throwable error) {
                                                                // On a ROM that MiscUtils.RomUtils.isFlyme detects,
                                                                // a missing settings screen is replaced by
                                                                // openMeizuSecurity and counts as success. Other
                                                                // errors give false.
                                                                if (error instanceof ActivityNotFoundException) {
                                                                    if (MiscUtils.RomUtils.isFlyme()) {
                                                                        MiscUtils.IntentUtils.openMeizuSecurity(ActivityTracker
                                                                                .getGameActivity());
                                                                        return true;
                                                                    }
                                                                }
                                                                return false;
                                                            }
                                                        }).d(new com.tormevex.sdk.c.c.c.f<Throwable, Boolean>() {
                                                    @Override
                                                    public Boolean a(Throwable error) {
                                                        // Second fallback for the same exception: opens the
                                                        // app's settings page through MiscUtils and reports
                                                        // true. Any other error gives false.
                                                        if (error instanceof ActivityNotFoundException) {
                                                            MiscUtils.IntentUtils.openAppSettings(ActivityTracker
                                                                    .getGameActivity());
                                                            return true;
                                                        }
                                                        return false;
                                                    }
                                                }).c(new com.tormevex.sdk.c.c.c.e<Boolean>() {
                                                    @Override
                                                    public void a(Boolean result) {
                                                        // A false result means no settings screen could be
                                                        // opened, and a toast tells the user that opening
                                                        // settings failed.
                                                        if (!result) {
                                                            ToastUtil.showLong("打开设置界面失败!!!");
                                                        }
                                                    }
                                                }).a(new ApiSubscriber());

                                                // The dialog is dismissed and true is emitted
                                                // without waiting for the settings attempt, so the
                                                // chain continues even if settings fail to open.
                                                dialog.dismissSafely();
                                                emitter.onNext(true);
                                            }

                                            @Override
                                            public void onNegative(BaseDialog dialog) {
                                                // Refusing only dismisses the dialog and emits
                                                // false; no settings screen is tried.
                                                dialog.dismissSafely();
                                                emitter.onNext(false);
                                            }
                                        })
                                        .build()
                                        .show();
                            }
                        }).b(com.tormevex.sdk.c.a.b.a.a());
                    }
                }).a(new ApiSubscriber());
    }

    /**
     * Sends the login request, shows a popup while it runs, and closes the popup after the delay.
     * On success it builds and stores the new account, then runs runStartupChecks. On failure it
     * resets Facebook or Google sign-in where used, then calls handleError.
     */
    private void doLogin(final LoginParams params, final boolean withPrompt) {
        final LoginProcessPopup popup = new LoginProcessPopup();
        SdkApi.getInstance().login(params).d(new com.tormevex.sdk.c.c.c.e<com.tormevex.sdk.c.c.a.b>() {
            @Override
            public void a(com.tormevex.sdk.c.c.a.b b) {
                // The timer starts in the same callback that shows the popup, so the elapsed time
                // covers the popup being visible while the request runs.
                loadingTimer.markStart();
                if (withPrompt) {
                    popup.showWithSwitch(params);
                } else {
                    popup.showProgress(params);
                }
            }
        }).b(com.tormevex.sdk.c.a.b.a.a())
                .a(new com.tormevex.sdk.c.c.c.h<String>() {
                    @Override
                    public boolean a(String s) {
                        return !(params.getUnionId() != "trusteeship" && PullLoginManager.isPullPending());
                    }
                }).b(new com.tormevex.sdk.c.c.c.f<String, ClientInfo>() {
            @Override
            public ClientInfo a(String raw) {
                // The raw response string becomes a ClientInfo, which carries the server-side
                // fields copied into AccountInfo below.
                return ResponseParser.parseUserInfo(raw);
            }
        }).a(new com.tormevex.sdk.c.c.c.e<e_2<ClientInfo>>() {
            @Override
            public void a(e_2<ClientInfo> clientInfoNotification) {
                // Stops the timer on every notification that reaches this step, whether it is a
                // value or an error, so the delay below is based on the real load time.
                loadingTimer.markEnd();

            }
        })
                .a(new DelayedCallable(new Callable<com.tormevex.sdk.c.c.i<?>>() {
                    @Override
                    public com.tormevex.sdk.c.c.i<?> call() {
                        // Sizes the delay to 2500 ms minus the measured load time. A load of 800
                        // ms gives 1700 ms, so the popup stays up about 2500 ms in total. A load
                        // over 2500 ms makes the value negative.
                        final long delayMillis = 2500 - loadingTimer.elapsed();
                        Logger.warn("延迟" + delayMillis + "关闭进度条");
                        return f_2.a(delayMillis, TimeUnit.MILLISECONDS);
                    }
                }))
                .a(com.tormevex.sdk.c.a.b.a.a())
                .a(new com.tormevex.sdk.c.c.c.e<e_2<ClientInfo>>() {
                    @Override
                    public void a(e_2<ClientInfo> clientInfoNotification) {
                        // The popup may already be gone, for example closed by the user, so it is
                        // dismissed only if still showing.
                        if (popup.isShowing()) {
                            popup.dismiss();
                        }
                    }
                })
                .c(new com.tormevex.sdk.c.c.c.e<ClientInfo>() {
                    @Override
                    public void a(ClientInfo info) {
                        // While the SDK is suspended the successful reply is ignored: no account
                        // is stored and no startup checks run.
                        if (AppConfig.isSuspended()) {
                            return;
                        }
                        // Merges server-side fields from ClientInfo with what the user entered.
                        // Account, password, union id, the MD5 flag and the login type come from
                        // params, so the stored account can log in again with the same
                        // credentials.
                        AccountInfo info2 = new AccountInfo();
                        info2.setUserId(info.getUserId());
                        info2.setUserName(info.getUserName());
                        info2.setToken(info.getToken());
                        info2.setAccount(params.getAccount());
                        info2.setPassword(params.getPassword());
                        info2.setUnionId(params.getUnionId());
                        info2.setPwdAlreadyMd5(params.isPwdAlreadyMd5());

                        info2.setSalt(info.getSalt());
                        info2.setVisitor(info.isVisitor());
                        info2.setPhone(info.getPhone());
                        info2.setEmail(info.getEmail());

                        info2.setBindState(info.getBindState());
                        info2.setNickName(info.getNickName());
                        info2.setRealNameState(info.getRealNameState());
                        info2.setAvatarUrl(info.getAvatarUrl());
                        info2.setLoginType(params.getLoginTypeByUser());
                        info2.setAge(info.getAge());
                        // Must happen before runStartupChecks, which reads the current account
                        // from AccountManager instead of receiving info2.
                        AccountManager.setCurrentAccount(info2);

                        runStartupChecks();
                    }
                }).b(new com.tormevex.sdk.c.c.c.e<Throwable>() {
            @Override
            public void a(Throwable throwable) {
                // A failed Facebook login signs out of Facebook, then starts a fresh SQPlatform
                // login on the game activity.
                if ("Facebook".equals(params.getUnionId())) {
                    ThirdPartyLogout.logOutFacebook();
                    SQPlatform.defaultSdk().login(ActivityTracker.getGameActivity(), null);
                }
                // A failed Google login signs out of Google, then starts a fresh SQPlatform login
                // on the game activity.
                if ("Google".equals(params.getUnionId())) {

                    ThirdPartyLogout.signOutGoogle();
                    SQPlatform.defaultSdk().login(ActivityTracker.getGameActivity(), null);
                }
                // The provider reset happens first, then the failure is reported as usual, subject
                // to the suspended check in handleError.
                handleError(throwable);
            }

        }).a(new ApiSubscriber());
    }

}
