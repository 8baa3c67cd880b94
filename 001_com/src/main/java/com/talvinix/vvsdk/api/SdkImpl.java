/*
 * Implements the SDK entry points a game calls: startup, login, payment, role data reporting and
 * exit. onCreate asks for runtime permissions, and whether they are granted or denied, initSdk
 * runs. initSdk picks the server host list, puts the app id, key and channel ids into CommonParams
 * and fetches the remote MainConfig that later calls rely on. init, pay and exit2 build Rx chains
 * that switch to the main thread for UI work and report results through SdkEvents, while
 * submitRoleData works on its own thread. Shared state lives in static holders such as AppConfig,
 * CommonParams and AccountManager, and CpCheck is told of most steps.
 */
package com.talvinix.vvsdk.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.api3.ApiManager;
import com.talvinix.vvsdk.api3.ApiService;
import com.talvinix.vvsdk.api3.CommonParams;
import com.talvinix.vvsdk.api3.request.ChannelInfo;
import com.talvinix.vvsdk.h.model.H5PayParams;
import com.talvinix.vvsdk.h.model.LoginParams;
import com.talvinix.vvsdk.h.model.ServerInfo;
import com.talvinix.vvsdk.model.MainConfig;
import com.talvinix.vvsdk.model.OffsetLabel;
import com.talvinix.vvsdk.entity.AccountInfo;
import com.talvinix.vvsdk.presenter.LoginPresenter;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.ActivityListManager;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.session.ChannelChecks;
import com.talvinix.vvsdk.session.CrashReporter;
import com.talvinix.vvsdk.session.NoticeManager;
import com.talvinix.vvsdk.session.PullLoginManager;
import com.talvinix.vvsdk.session.SdkEvents;
import com.talvinix.vvsdk.session.SdkGlobals;
import com.talvinix.vvsdk.session.SdkInitNotifier;
import com.talvinix.vvsdk.session.ServiceUrls;
import com.talvinix.vvsdk.storage.AccountStore;
import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;
import com.talvinix.vvsdk.ui.activity.AtyMLH5;
import com.talvinix.vvsdk.ui.activity.AtyPopupH5;
import com.talvinix.vvsdk.ui.popup.BaseDialog;
import com.talvinix.vvsdk.ui.popup.CommonTipDialog;
import com.talvinix.vvsdk.ui.popup.RechargeDisableTipPopup;
import com.talvinix.vvsdk.ui.popup.UpdateDialog;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.ChannelInfoUtil;
import com.talvinix.vvsdk.util.ChannelUtils;
import com.talvinix.vvsdk.util.ClickGuard;
import com.talvinix.vvsdk.util.CrashHandler;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.EmulatorDetector;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.PermissionHelper;
import com.talvinix.vvsdk.util.PrefsUtil;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ToastUtil;
import com.talvinix.vvsdk.util.Validator;
import com.talvinix.vvsdk.open.GameParamInfo;
import com.talvinix.vvsdk.open.PayInfo;
import com.talvinix.vvsdk.open.SDKParams;
import com.talvinix.vvsdk.open.UserExtraData;
import com.talvinix.vvsdk.open.VVOrientation;
import com.tormevex.sdk.config.SdkConfig;
import com.tormevex.sdk.config.SdkUserInfo;
import com.tormevex.sdk.rx.android.schedulers.Schedulers;
import com.tormevex.sdk.rx.core.Emitter;
import com.tormevex.sdk.rx.core.Observable;
import com.tormevex.sdk.rx.core.ObservableOnSubscribe;
import com.tormevex.sdk.rx.core.ObservableSource;
import com.tormevex.sdk.rx.core.Single;
import com.tormevex.sdk.rx.core.SingleEmitter;
import com.tormevex.sdk.rx.core.SingleFactory;
import com.tormevex.sdk.rx.core.SingleOnSubscribe;
import com.tormevex.sdk.rx.core.common.Response;
import com.tormevex.sdk.rx.core.functions.Action;
import com.tormevex.sdk.rx.core.functions.ActionConsumer;
import com.tormevex.sdk.rx.core.functions.Function;
import com.tormevex.sdk.rx.core.functions.Predicate;
import com.tormevex.sdk.rx.core.plugins.ApiCallback;

import java.util.Map;

import org.json.JSONObject;

/**
 * Also acts as the permission callback, so the permission request started in onCreate comes back
 * here through onGranted or onDenied.
 */
public class SdkImpl implements SdkApi, PermissionHelper.PermissionCallback {

    /**
     * Built with this object as its callback, so results passed to onRequestPermissionsResult end
     * in onGranted or onDenied.
     */
    private PermissionHelper permissionHelper = new PermissionHelper(this);
    /**
     * Holds the params given to onCreate, because initSdk runs later from a permission callback
     * that gets no params of its own.
     */
    private SDKParams sdkParams;

    @Override
    public synchronized void onCreate(Activity activity, SDKParams sdkParams) {
        // The tracker is set up before anything asks it for the game activity or application,
        // which the crash handler and initSdk both do.
        ActivityTracker.init(activity);
        ActivityTracker.trackActivity(activity);
        CrashHandler.getInstance().init(activity);
        this.sdkParams = sdkParams;
        try {
            // Under normal flow initSdk is not called here; it waits until the permission helper
            // calls back with granted or denied.
            requestPermissions(activity);
        } catch (Exception e) {
            e.printStackTrace();
            // If the permission request itself throws, startup still goes ahead right away with
            // the tracked game activity, so the SDK is not left uninitialised.
            initSdk(ActivityTracker.getGameActivity(), this.sdkParams);
        }
    }

    /**
     * Sets up global request parameters and starts the config request. Each early return leaves
     * the SDK uninitialised and only shows a toast, so the login and pay calls that depend on
     * config will not work.
     */
    private void initSdk(Activity activity, SDKParams sdkParams) {
        Logger.info("init sdk  param-->" + sdkParams);
        // Reads pull-login data from the launching intent's extras before any login path can check
        // PullLoginManager.
        PullLoginManager.parsePullInfo(activity.getIntent().getExtras());
        SdkConfig sdkConfig = AppConfig.getPlatform().getConfig();
        // The SQ_ENVIRONMENT meta-data wins, with VV_ENVIRONMENT as fallback. Any value other than
        // the three test names, including none at all, selects the white list used for production.
        String environment = AppUtils2.getMetaDataOrDefault(activity, "SQ_ENVIRONMENT",
                AppUtils2.getMetaData(activity, "VV_ENVIRONMENT"));
        if ("outer_test".equalsIgnoreCase(environment)) {
            ApiService.baseUrls = sdkConfig.getTrustList();
            Logger.info("外网测试环境");
        } else if ("inner_test".equalsIgnoreCase(environment)) {
            ApiService.baseUrls = sdkConfig.getHostList();
            Logger.info("内网测试环境");
        } else if ("pre_release".equalsIgnoreCase(environment)) {
            ApiService.baseUrls = sdkConfig.getBlackList();
            Logger.info("预发布环境");
        } else {
            ApiService.baseUrls = sdkConfig.getWhiteList();
            Logger.info("外网正式环境");
        }
        DebugLog.logInfo("flavor:sq");
        Logger.info("判断模拟器:" + EmulatorDetector.isEmulator());
        // Works on a copy of the params. A missing gameParams entry gives an empty GameParamInfo,
        // so the getters below are called on an object and not on null.
        SDKParams params = new SDKParams(sdkParams);
        GameParamInfo gameParams = params.get("gameParams", new GameParamInfo());
        // Order of precedence: SQ_APP_ID meta-data, then VV_APPID_KEY meta-data, then the game's
        // own params. The key is chosen the same way from SQ_APP_KEY, VV_APPSIGN_KEY and
        // gameParams.
        String appId = AppUtils2.getMetaDataOrDefault(activity, "SQ_APP_ID",
                AppUtils2.getMetaDataOrDefault(activity, "VV_APPID_KEY", gameParams.getAppId()));
        String appKey = AppUtils2.getMetaDataOrDefault(activity, "SQ_APP_KEY",
                AppUtils2.getMetaDataOrDefault(activity, "VV_APPSIGN_KEY", gameParams.getAppKey()));
        if (Validator.isBlank(appId) || Validator.isBlank(appKey)) {
            ToastUtil.showLong("appId和appKey不能为空,请检查参数");
            return;
        }
        // A zero resource id means the XML file-paths resource is not packaged, and startup stops
        // here.
        if (ResourceUtil.getXmlId("ml_file_paths") == 0) {
            ToastUtil.showLong("找不到res/xml/ml_file_paths.xml资源文件,请检测对接资源文件完整性");
            return;
        }
        CommonParams.setPlatformId(AppUtils2.getMetaDataOrDefault(activity, "SQ_API_PLATFORM_ID", null));
        CommonParams.setAppId(appId);
        CommonParams.setSecretKey(appKey);
        // Server state flag sent with the init request: it stays 0 unless the channel carries a
        // signature that does not match the one computed from mcId and scId, which sets it to 1.
        byte tempValidate = 0;
        String apkSign = null;
        String tempMcId = null;
        String tempScId = null;
        try {
            String channel = ChannelUtils.getChannel(activity);
            if (TextUtils.isEmpty(channel)) {
                tempValidate = 0;
            } else {
                // Each entry is split at '=' and the second piece is kept, so only position
                // matters, not the key. For example "m=M1;s=S2;g=abc" gives mcId M1, scId S2 and
                // sign abc.
                String[] strings = channel.split(";");
                String mcId = strings[0].split("=")[1];
                tempMcId = mcId;
                String scId = strings[1].split("=")[1];
                tempScId = scId;
                try {
                    if (strings.length >= 3) {
                        // 渠道信息里面带签名
                        String sign = strings[2].split("=")[1];
                        apkSign = AppUtils2.buildSignedParams(mcId, scId);
                        // An empty sign counts as valid, as does a case-insensitive match with the
                        // signature built from mcId and scId.
                        if (TextUtils.isEmpty(sign) || apkSign.equalsIgnoreCase(sign)) {
                            tempValidate = 0;
                        } else {
                            tempValidate = 1;
                        }
                    }
                } catch (Exception e) {
                    tempValidate = 0;
                    e.printStackTrace();
                }
            }
            // Without a usable channel, fall back to the H5 market channel info
            if (TextUtils.isEmpty(tempMcId) || TextUtils.isEmpty(tempScId) || "M0_S0".equalsIgnoreCase(tempScId)) {
                String h5string = ChannelInfoUtil.getH5ChannelInfo();
                DebugLog.logVerbose("H5 market:" + h5string);
                if (!TextUtils.isEmpty(h5string)) {
                    JSONObject channelObject = new JSONObject(h5string);
                    String gameId = channelObject.getString("gameId");
                    if (!TextUtils.isEmpty(gameId)) {
                        // The H5 channel ids are used only when their gameId equals the app id
                        // chosen above, so channel data meant for another game is ignored.
                        if (gameId.equals(CommonParams.getAppId())) {
                            tempMcId = channelObject.getString("mcId");
                            tempScId = channelObject.getString("scId");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final byte validate = tempValidate;
        final String mcId = tempMcId;
        final String scId = tempScId;
        Logger.info("mcId: " + mcId);
        Logger.info("scId: " + scId);
        Logger.info("sign: " + apkSign);
        // An explicit orientation wins: auto-login is on only for LANDSCAPE. With none set,
        // meta-data is used and any value other than PORTRAIT, including none, turns it on.
        if (gameParams.getOrientation() != null) {
            AppConfig.setAutoLoginEnabled(gameParams.getOrientation() == VVOrientation.LANDSCAPE);
        } else {
            AppConfig.setAutoLoginEnabled(!"PORTRAIT".equalsIgnoreCase(AppUtils2.getMetaDataOrDefault(activity, "SQ_ORIENTATION", AppUtils2.getMetaData(activity, "VV_ORIENTATION"))));
        }
        CommonParams.setScId(scId);
        CommonParams.setMcId(mcId);
        // When the uniform resource option is set in the app, the platform user info fields are
        // filled with fixed resource names instead of user data.
        if (AppUtils2.isUniformResEnabled(activity)) {
            SdkUserInfo userInfo = AppConfig.getPlatform().getUserInfo();
            userInfo.setDisplayName("sqwl_uniform_ic_flow");
            userInfo.setEmail("sqwl_uniform_ic_flow_halfleft");
            userInfo.setPhone("sqwl_uniform_ic_flow_halfright");
            userInfo.setUserName(null);
            userInfo.setRemark(null);
        }
        final ServerInfo serverInfo = new ServerInfo();
        serverInfo.setServerState(validate);
        // Device details are gathered into the init request only until the store records that they
        // were collected once.
        if (!AccountStore.getInstance().isDeviceInfoCollected()) {
            AppUtils2.collectDeviceInfo(serverInfo);
        }
        try {
            DebugLog.logInfo("应用包名:" + AppUtils2.getPackageName2());
            DebugLog.logInfo("应用签名(MD5 for 微信支付):" + AppUtils2.getSignatureMd5());
            // Logs the package name and signing fingerprints for integration checks; a failure
            // while reading them is only printed and does not stop startup.
            DebugLog.logInfo("应用签名(SHA-1):" + AppUtils2.getSignatureSha1(ActivityTracker.getApplication()));
            DebugLog.logInfo("应用KeyHash(Facebook):" + AppUtils2.getSignatureSha());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Errors that reach the Rx plugin layer with no other handler go to the crash handler.
        ApiCallback.setErrorHandler(new ActionConsumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                CrashHandler.getInstance().reportCrash(throwable);
            }
        });
        // The flag is set while an init request is in flight and cleared when it ends, so a second
        // call during that time returns here and does not start another request.
        if (AppConfig.debug) {
            return;
        }
        // Sequence: mark in-flight, apply config on the request thread, then on the main thread
        // show an update dialog or finish init, publish any failure, and always clear the
        // in-flight flag.
        ApiManager.getInstance().sdkInit(serverInfo)
                .doOnSubscribe(new ActionConsumer<Response>() {
                    @Override
                    public void accept(Response response) {
                        AppConfig.debug = true;
                    }
                })
                .doOnNext(new ActionConsumer<MainConfig>() {
                    @Override
                    public void accept(MainConfig response) {
                        String vipUrl = response.getVipUrl();
                        String appId = response.getAppId();
                        String appKey = response.getGameKey();
                        String serverUrl = response.getCdnUrl();
                        String configUrl = response.getHostUrl();
                        // Null or empty stays as it is, and otherwise a trailing slash is added
                        // when missing, so "cfg" becomes "cfg/" while "cfg/" is left alone.
                        AppConfig.setCdnServer(TextUtils.isEmpty(configUrl) || configUrl.endsWith("/") ? configUrl : configUrl + "/");
                        if (!TextUtils.isEmpty(serverUrl)) {
                            AppConfig.setServerUrl(serverUrl.endsWith("/") ? serverUrl : serverUrl + "/");
                        }
                        AppConfig.setBaseUrl(response.getAppKey());
                        // Service URLs are built from this config, so the H5 pages used in login
                        // and pay depend on it having arrived.
                        ServiceUrls.applyConfig(response);//初始化域名
                        AppConfig.setAgreementChecked(1 == response.getLoginType());
                        // The share info must be present in the response, since its getters are
                        // called without a null check.
                        MainConfig.ShareInfo shareInfo = response.getShareInfo();
                        String mobileUrl = shareInfo.getChannel();
                        String contactUrl = shareInfo.getAppName();
                        String payUrl = shareInfo.getAppId();
                        String callbackUrl = shareInfo.getImageUrl();
                        String logUrl = shareInfo.getCode();
                        AppConfig.setGameConfig(response);
                        boolean isDebugMode = response.isEnabled();
                        // Each share-info value replaces the platform config value only when
                        // non-empty, so a blank server field keeps the local setting.
                        if (!TextUtils.isEmpty(mobileUrl)) {
                            sdkConfig.setAppId(mobileUrl);
                        }
                        if (!TextUtils.isEmpty(contactUrl)) {
                            sdkConfig.setNoticeUrl(contactUrl);
                        }
                        if (!TextUtils.isEmpty(payUrl)) {
                            sdkConfig.setPayUrl(payUrl);
                        }
                        if (!TextUtils.isEmpty(callbackUrl)) {
                            sdkConfig.setCallbackUrl(callbackUrl);
                        }
                        if (!TextUtils.isEmpty(logUrl)) {
                            sdkConfig.setLogUrl(logUrl);
                        }
                        sdkConfig.setProxyHost(response.getCustomerTel());
                        sdkConfig.setProxyPort(response.getChannelName());
                        sdkConfig.setDebugMode(isDebugMode);
                        // Server values override the app id, scId and mcId set from local data
                        // earlier, but only when non-empty.
                        if (!TextUtils.isEmpty(appKey)) {
                            CommonParams.setAppId(appKey);
                        }
                        if (!TextUtils.isEmpty(vipUrl)) {
                            CommonParams.setScId(vipUrl);
                        }
                        if (!TextUtils.isEmpty(appId)) {
                            CommonParams.setMcId(appId);
                        }
                        // Tab menus are replaced only by a non-empty list, and their icons are
                        // fetched in advance.
                        if (response.getMenuItems() != null && response.getMenuItems().size() > 0) {
                            SdkGlobals.TabConfig.tabs = response.getMenuItems();
                            SdkGlobals.TabConfig.preloadTabIcons();
                        }
                        AppConfig.setPlatform(AppUtils2.buildDeviceInfo());
                        // Tells listeners that config has been applied; this runs before the
                        // main-thread step below.
                        SdkInitNotifier.getInstance().onConfigLoaded();
                    }
                })
                .observeOn(Schedulers.mainThread())
                .doOnNext(new ActionConsumer<MainConfig>() {
                    @Override
                    public void accept(MainConfig response) {
                        MainConfig.VersionInfo updateInfo = response.getVersionInfo();
                        // With a new version pending, finishInit is not called here and init stays
                        // unfinished while the update dialog is shown.
                        if (updateInfo.hasNewVersion()) {
                            new UpdateDialog(ActivityTracker.getGameActivity(), updateInfo).show();
                        } else {
                            AppConfig.finishInit();
                        }
                    }
                })
                .doOnError(new ActionConsumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // The failure message goes to the game through the SDK event channel.
                        SdkEvents.publishInitFailure(throwable.getMessage());
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        AppConfig.debug = false;
                    }
                })
                .subscribe(new ApiSubscriber());
        // These start right after subscribing and do not wait for the config request to finish.
        NoticeManager.loadNotices();
        ActivityListManager.downloadActivityList();
        CrashReporter.resendLastCrash();
        CpCheck.getInstance().init();
    }

    @Override
    public synchronized void init(final Activity activity, SDKParams sdkParams) {
        ActivityTracker.trackActivity(activity);
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (!AppConfig.isGuestEnabled()) {
            if (ChannelChecks.isTwsdk()) {
                ToastUtil.showShort("SDK還未初始化完成,請稍後再嘗試登入!!!");
            } else {
                ToastUtil.showShort("SDK还未初始化完成,请稍后再尝试登录!!!");
            }
            return;
        }
        Observable.just(1)
                .flatMap(new Function<Integer, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Integer integer) {
                        // When real-name checks are off, login goes on at once; otherwise it waits
                        // for the registration page shown below to close.
                        if (!AppConfig.isRealNameRequired()) {
                            return Observable.just(true);
                        }
                        return Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(final Emitter<Boolean> emitter) {
                                // The callback watches every activity, but only the destruction of
                                // the popup page matters. It then emits true, removes itself and
                                // stores the accepted protocol and privacy versions.
                                ActivityTracker.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                                    @Override
                                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                                    }

                                    @Override
                                    public void onActivityStarted(Activity activity) {

                                    }

                                    @Override
                                    public void onActivityResumed(Activity activity) {
                                    }

                                    @Override
                                    public void onActivityPaused(Activity activity) {

                                    }

                                    @Override
                                    public void onActivityStopped(Activity activity) {

                                    }

                                    @Override
                                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                                    }

                                    @Override
                                    public void onActivityDestroyed(Activity activity) {
                                        if (activity instanceof AtyPopupH5) {
                                            emitter.onNext(true);
                                            ActivityTracker.getApplication().unregisterActivityLifecycleCallbacks(this);
                                            // String.valueOf turns a null version into the text
                                            // "null", and that is what gets stored.
                                            PrefsUtil.putString2("USER_PROTOCOL_VERSION",
                                                    String.valueOf(AppConfig.getProtocolVersionOrNull()));
                                            PrefsUtil.putString2("USER_PRIVACY_VERSION",
                                                    String.valueOf(AppConfig.getPrivacyVersion()));
                                        }
                                    }
                                });
                                // The page is opened after the callback is registered, so its
                                // close can't be missed.
                                AtyPopupH5.start(ActivityTracker.getGameActivity(), 0, ServiceUrls.buildRegistrationUrl());
                            }
                        }).observeOn(Schedulers.mainThread());
                    }
                })
                .observeOn(Schedulers.mainThread())
                .doOnNext(new ActionConsumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (!aBoolean) {
                            return;
                        }
                        // Order of choice: an existing session reports success at once; then pull
                        // login; then silent login with the saved mobile account; and otherwise
                        // the login screen.
                        if (AccountManager.hasCurrentAccount()) {
                            Logger.info("已是登录状态,不再调出登录界面,直接回调登录成功!");
                            SdkEvents.publishLoginSuccess();
                            return;
                        }
                        if (PullLoginManager.isPullNeeded()) {
                            Logger.debug("LOGIN doPullLogin");
                            PullLoginManager.doPullLogin();
                        } else if (AccountManager.isMobileAccount()) {
                            AppConfig.setProtocolShown(true);
                            // Rebuilds login params from the most recently saved account, keeping
                            // the flag that says whether the password is already hashed.
                            AccountInfo loginParams = AccountManager.getLatestAccount();
                            LoginParams params = new LoginParams();
                            params.setAccount(loginParams.getAccount());
                            params.setPassword(loginParams.getPassword());
                            params.setPhoneAreaCode(loginParams.getPhoneAreaCode());
                            params.setPwdAlreadyMd5(loginParams.isPwdAlreadyMd5());
                            // Marks the login as coming from the traditional-Chinese build or the
                            // mobile path, based on the channel check.
                            params.setUserFrom(ChannelChecks.isTwsdk() ? "Tw" : "mobile");
                            LoginPresenter loginPresenter = new LoginPresenter(null);
                            loginPresenter.loginWithPrompt(params);
                        } else {
                            AtyLoginRegister.start(activity);
                        }
                    }
                })
                .subscribe(new ApiSubscriber());
        // Runs right after subscribing, so CpCheck hears of the login call before any real-name
        // wait or login result.
        CpCheck.getInstance().login();
    }

    @Override
    public void pay(final Activity activity, SDKParams sdkParams) {
        ActivityTracker.trackActivity(activity);
        final PayInfo payInfo = sdkParams.get("PAY_INFO", null);
        Observable.just(Validator.isPayInfoValid(payInfo))
                .doOnNext(new ActionConsumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        // CpCheck gets the validity result before the filter runs, so invalid
                        // orders are reported too.
                        CpCheck.getInstance().onPay(aBoolean);
                    }
                })
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean isPayInfoValid) {
                        // The login toast appears whenever no account is active, even if the order
                        // is also invalid. An invalid order with an account just ends the chain
                        // silently.
                        boolean hasAccount = AccountManager.hasCurrentAccount();
                        if (!hasAccount) {
                            ToastUtil.showShort(ResourceUtil.getString3("ml_please_login"));
                        }
                        return isPayInfoValid && hasAccount;
                    }
                })
                .flatMap(new Function<Boolean, ObservableSource<OffsetLabel>>() {
                    @Override
                    public ObservableSource<OffsetLabel> apply(Boolean aBoolean) {
                        // Asks the server whether recharge is open for this price before any
                        // payment page opens.
                        return ApiManager.getInstance().rechargeFront(payInfo.getPrice());
                    }
                })
                .doOnError(new ActionConsumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failed pre-check is sent to the game as pay result 0.
                        SdkEvents.publishPayResult(0);
                    }
                })
                .observeOn(Schedulers.mainThread())
                .doOnNext(new ActionConsumer<OffsetLabel>() {
                    @Override
                    public void accept(OffsetLabel response) {
                        // An offsetX of 1 means recharge is allowed and the H5 pay page opens; any
                        // other value shows the popup explaining why it is disabled.
                        if (response.getOffsetX() == 1) {
                            Map<String, UserExtraData> map = AccountManager.getCurrentAccount().getRoleDataMap();
                            String keyStr;
                            // Fills a missing role name from saved role data keyed by server id
                            // and role id, for example server "s1" and role "r9" give key "s1_r9".
                            if (TextUtils.isEmpty(payInfo.getRoleName()) && !TextUtils.isEmpty(payInfo.getRoleId())) {
                                keyStr = payInfo.getServerId() + "_" + payInfo.getRoleId();
                                if (map.containsKey(keyStr)) {
                                    payInfo.setRoleName(map.get(keyStr).getRoleName());
                                }
                            }
                            H5PayParams params = new H5PayParams();
                            params.setPayInfo(payInfo);
                            params.setPayMode(1);
                            params.setChannel(AppConfig.getCurrencyName());
                            // The pay URL is the base pay address followed by the query built from
                            // the order, pay mode 1 and the currency name.
                            String url = ServiceUrls.buildPayUrl() + params.buildQuery();
                            AtyMLH5.start(activity, 7, url);
                        } else {
                            new RechargeDisableTipPopup(response).show2();
                        }
                    }
                })
                .subscribe(new ApiSubscriber());
    }

    @Override
    public synchronized void submitRoleData(Activity activity, @NonNull SDKParams sdkParams) {
        ActivityTracker.trackActivity(activity);
        if (!AccountManager.hasCurrentAccount()) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                final UserExtraData userExtraData = sdkParams.get("EXTRA_INFO", null);
                if (userExtraData == null) {
                    Logger.info("提交角色数据: " + "null");
                    CrashReporter.report(2, "提交角色数据: null");
                    return;
                }
                Logger.info("提交角色数据: " + userExtraData.toString());
                // Data type 6 is ignored entirely, and types 1, 2 and 3 switch on coupons before
                // the field checks.
                if (userExtraData.getDataType() != null && userExtraData.getDataType().intValue() == 6) {
                    return;
                }
                if (userExtraData.getDataType() != null && (userExtraData.getDataType().intValue() == 2 ||
                        userExtraData.getDataType().intValue() == 1 ||
                        userExtraData.getDataType().intValue() == 3)) {
                    AppConfig.setCouponEnabled(true);
                }
                // Role id, data type, role name and server name are checked in that order and the
                // first missing one stops the report. The first three are also sent to the crash
                // reporter.
                if (Validator.isBlank(userExtraData.getRoleID())) {
                    ToastUtil.showLong("submitRoleData: roleId不能为空!");
                    CrashReporter.report(2, "submitRoleData: roleId不能为空!" + userExtraData.toString());
                    return;
                }
                if (userExtraData.getDataType() == null) {
                    ToastUtil.showLong("submitRoleData: dataType没有设置!");
                    CrashReporter.report(2, "submitRoleData: dataType没有设置!" + userExtraData.toString());
                    return;
                }
                if (Validator.isBlank(userExtraData.getRoleName())) {
                    ToastUtil.showLong("submitRoleData: roleName不能为空!");
                    CrashReporter.report(2, "submitRoleData: roleName不能为空!" + userExtraData.toString());
                    return;
                }
                if (Validator.isBlank(userExtraData.getServerName())) {
                    ToastUtil.showLong("submitRoleData: serverName不能为空!");
                    return;
                }
                // Type 2 clears the saved pull-login info, so a later login does not reuse it.
                if (userExtraData.getDataType().intValue() == 2) {
                    PullLoginManager.resetPullInfo();
                }
                // Each server and role pair belongs to the first account that reported it in this
                // process. For example "s1_r9" stored for account A drops later reports of that
                // role while account B is logged in.
                String key = userExtraData.getServerID() + "_" + userExtraData.getRoleID();
                if (SdkGlobals.ParamCache.cache.containsKey(key)) {
                    String value = SdkGlobals.ParamCache.cache.get(key);
                    String account = AccountManager.getCurrentAccount().getAccountName();
                    if (!value.equals(account)) {
                        Logger.error("角色" + key + "归属于账号" + value + ";当前账号:" + account + ";映射关系不成立,该角色数据不上报");
                        return;
                    }
                } else {
                    SdkGlobals.ParamCache.cache.put(key, AccountManager.getCurrentAccount().getAccountName());
                }

                // The upload is started without waiting, and the local account is updated right
                // after.
                ApiManager.getInstance().syncData(userExtraData)
                        .subscribe(new ApiSubscriber());
                AccountManager.getCurrentAccount().setServerName(userExtraData.getServerName());
                AccountManager.getCurrentAccount().saveRoleData(userExtraData);
                // Type 4 clears the account's current role after saving it, the same type exit2
                // sends on exit, and any other type makes this role current.
                if (userExtraData.getDataType().intValue() == 4) {
                    AccountManager.getCurrentAccount().setRoleData(null);
                } else {
                    AccountManager.getCurrentAccount().setRoleData(userExtraData);
                }
                // Saved accounts are written in the background after the role change.
                AccountManager.saveAccountsAsync();
                CpCheck.getInstance().onSubmitRoleData(userExtraData);
            }
        }.start();
    }

    @Override
    public void exit(Activity activity, SDKParams sdkParams) {
        ActivityTracker.trackActivity(activity);
        if (!AccountManager.hasCurrentAccount()) {
            ToastUtil.showShort(ResourceUtil.getString3("ml_please_login"));
            return;
        }
        AccountManager.logout(null);
    }

    @Override
    public void exit2(final Activity activity, final SDKParams sdkParams) {
        ActivityTracker.trackActivity(activity);
        CpCheck.getInstance().exit();
        SingleFactory.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final SingleEmitter<Boolean> emitter) {
                final CommonTipDialog dialog = new CommonTipDialog.Builder(activity)
                        .setContent(ActivityTracker.getApplication().getString(ResourceUtil.getResIdFromFullName("R.string.ml_tip_exit_game")))
                        .setButtonListener(new CommonTipDialog.ButtonListener() {
                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                // Confirm only emits true here, while cancel dismisses the dialog
                                // before emitting false.
                                emitter.onSuccess(true);
                            }

                            @Override
                            public void onCancel(BaseDialog dialog) {
                                dialog.dismiss();
                                emitter.onSuccess(false);
                            }
                        }).create();
                dialog.show();
            }
        })
                .observeOn(Schedulers.mainThread())
                .flatMap(new Function<Boolean, Single<Boolean>>() {
                    @Override
                    public Single<Boolean> apply(final Boolean confirmed) {
                        // A cancel skips both requests and goes straight to the cancel event.
                        if (!confirmed) {
                            return SingleFactory.just(confirmed);
                        }
                        final UserExtraData userExtraData = sdkParams.get("EXTRA_INFO", null);
                        Logger.info("exit userExtraData:" + (userExtraData == null ? "null" : userExtraData.toString()));
                        // Role data is sent only when an account is active and the game passed
                        // EXTRA_INFO; its type is set to 4 before the upload.
                        if (!AccountManager.hasCurrentAccount() || userExtraData == null) {
                            return SingleFactory.just(confirmed);
                        } else {
                            userExtraData.setDataType(4);
                        }
                        return SingleFactory.create(new SingleOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(final SingleEmitter<Boolean> emitter) {
                                // The result is emitted in doFinally, so a failed upload still
                                // moves on to logout.
                                ApiManager.getInstance().syncData(userExtraData)
                                        .doFinally(new Action() {
                                            @Override
                                            public void run() {
                                                emitter.onSuccess(confirmed);
                                            }
                                        })
                                        .subscribe(new ApiSubscriber());
                            }
                        });
                    }
                })
                .flatMap(new Function<Boolean, Single<Boolean>>() {
                    @Override
                    public Single<Boolean> apply(final Boolean exitConfirmed) {
                        if (!exitConfirmed) {
                            return SingleFactory.just(exitConfirmed);
                        }
                        return SingleFactory.create(new SingleOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(final SingleEmitter<Boolean> emitter) {
                                ChannelInfo channelInfo = new ChannelInfo();
                                // The logout request names the current account, and again the step
                                // moves on whether it succeeds or fails.
                                channelInfo.setChannel(AccountManager.getCurrentAccount().getAccountName());
                                ApiManager.getInstance().logout(channelInfo)
                                        .doFinally(new Action() {
                                            @Override
                                            public void run() {
                                                emitter.onSuccess(exitConfirmed);
                                            }
                                        })
                                        .subscribe(new ApiSubscriber());
                            }
                        });
                    }
                })
                .doOnSuccess(new ActionConsumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        // On confirm, CpCheck is told, the current account is cleared and exit
                        // success is published; on cancel only the cancel event is sent.
                        if (!aBoolean) {
                            SdkEvents.publishExitCancel();
                        } else {
                            CpCheck.getInstance().onExitConfirmed();
                            AccountManager.setCurrentAccount((AccountInfo) null);
                            SdkEvents.publishExitSuccess();
                        }
                    }
                })
                .toObservable()
                .subscribe(new ApiSubscriber());
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to the helper, which ends in onGranted or onDenied, and then tells
        // CpCheck.
        permissionHelper.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        CpCheck.getInstance().onRequestPermissionResult();
    }

    @Override
    public void requestPermissions(Activity activity) {
        // Also called from onCreate, where a thrown exception makes startup go on without waiting
        // for permissions.
        ActivityTracker.trackActivity(activity);
        permissionHelper.requestPermissions(activity);
    }

    @Override
    public void onGranted() {
        // Startup goes on with the game activity and the params saved in onCreate.
        initSdk(ActivityTracker.getGameActivity(), sdkParams);
    }

    @Override
    public void onDenied() {
        // A refusal does not block startup; the SDK starts just as it does when permissions are
        // granted.
        initSdk(ActivityTracker.getGameActivity(), sdkParams);
    }
}
