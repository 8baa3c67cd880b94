/*
 * Implements the SDK calls a game makes: init, login, pay, role-data submission and two exit
 * flows. init stores the params and requests permissions, and either permission callback then runs
 * initSdk. initSdk picks API base URLs, fills CommonParams with app and channel ids, and fetches
 * the remote MainConfig into AppConfig and SdkConfig. Later calls read that static state: login
 * waits for AppConfig.isGuestEnabled(), and pay and submitRoleData need a current account in
 * AccountManager. Most flows are RxJava chains ending in ApiSubscriber that switch to the main
 * thread before UI work and report results through SdkEvents and CpCheck.
 */
package com.talvinix.vvsdk.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.api3.ApiService;
import com.talvinix.vvsdk.api3.CommonParams;
import com.talvinix.vvsdk.h.model.ChannelInfo;
import com.talvinix.vvsdk.h.model.H5PayParams;
import com.talvinix.vvsdk.h.model.LoginParams;
import com.talvinix.vvsdk.h.model.ServerInfo;
import com.talvinix.vvsdk.model.MainConfig;
import com.talvinix.vvsdk.model.OffsetLabel;
import com.talvinix.vvsdk.model2.AccountInfo;
import com.talvinix.vvsdk.presenter.LoginPresenter;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.ActivityListManager;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.session.CrashReporter;
import com.talvinix.vvsdk.session.ChannelChecks;
import com.talvinix.vvsdk.session.InnerApkInstaller;
import com.talvinix.vvsdk.session.NoticeManager;
import com.talvinix.vvsdk.session.PullLoginManager;
import com.talvinix.vvsdk.session.SdkEvents;
import com.talvinix.vvsdk.session.SdkGlobals;
import com.talvinix.vvsdk.session.ServiceUrls;
import com.talvinix.vvsdk.storage.AccountStore;
import com.talvinix.vvsdk.open.GameParamInfo;
import com.talvinix.vvsdk.open.PayInfo;
import com.talvinix.vvsdk.open.SDKParams;
import com.talvinix.vvsdk.open.UserExtraData;
import com.talvinix.vvsdk.open.VVOrientation;
import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;
import com.talvinix.vvsdk.ui.activity.AtyMLH5;
import com.talvinix.vvsdk.ui.activity.AtyPopupH5;
import com.talvinix.vvsdk.ui.popup.BaseDialog;
import com.talvinix.vvsdk.ui.popup.CommonTipDialog;
import com.talvinix.vvsdk.ui.popup.RechargeDisableTipPopup;
import com.talvinix.vvsdk.ui.popup.UpdateDialog;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.ChannelInfoUtil;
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
import com.tormevex.sdk.config.SdkConfig;
import com.tormevex.sdk.config.SdkUserInfo;
import com.tormevex.sdk.rx.android.schedulers.Schedulers;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.disposables.Disposable;

import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own permission callback, so the permission result is what resumes initialization.
 */
public class SdkImpl implements SdkApi, PermissionHelper.PermissionCallback {

	/**
	 * Kept from init because onGranted and onDenied take no arguments but must hand the game's
	 * params to initSdk.
	 */
	private SDKParams sdkParams;
	/**
	 * Built with this as callback, so every permission result routes back into onGranted or
	 * onDenied.
	 */
	private PermissionHelper permissionHelper = new PermissionHelper(this);

	/**
	 * A blank appId/appKey or a missing xml resource shows a toast and returns before CommonParams
	 * or the network request are touched, leaving the SDK uninitialized.
	 */
	private void initSdk(Activity activity, SDKParams sDKParams) {
		Logger.info("init sdk  param-->" + sDKParams);
		// Reads the extras of the activity passed in, so the intent that launched the game
		// activity decides whether login later takes the pull path.
		PullLoginManager.parsePullInfo(activity.getIntent().getExtras()); // 解析拉起参数

		SdkConfig sdkConfig = AppConfig.getPlatform().getAppConfig();

		// SQ_ENVIRONMENT meta-data wins, and VV_ENVIRONMENT is only the default used when it is
		// absent.
		String env = AppUtils2.getMetaDataOrDefault(activity, "SQ_ENVIRONMENT", AppUtils2.getMetaData(activity, "VV_ENVIRONMENT")); // 环境

		// Comparison ignores case, and a missing or unknown value falls through to the white-list
		// branch.
		if ("outer_test".equalsIgnoreCase(env)) {
			ApiService.baseUrls = sdkConfig.getTrustList();
			Logger.info("外网测试环境");
		} else if ("inner_test".equalsIgnoreCase(env)) {
			ApiService.baseUrls = sdkConfig.getHostList();
			Logger.info("内网测试环境");
		} else if ("pre_release".equalsIgnoreCase(env)) {
			ApiService.baseUrls = sdkConfig.getBlackList();
			Logger.info("预发布环境");
		} else {
			ApiService.baseUrls = sdkConfig.getWhiteList();
			Logger.info("外网正式环境");
		}

		DebugLog.logInfo("flavor:sq");

		Logger.info("判断模拟器:" + EmulatorDetector.isEmulator());

		// Reads "gameParams" with a fresh GameParamInfo as default, so the getters below have an
		// object to call even when the game passed none.
		GameParamInfo gameParamInfo = new SDKParams(sDKParams).get("gameParams", new GameParamInfo());

		// Lookup order is SQ_APP_ID, then VV_APPID_KEY, then the appId from gameParams; the key
		// uses SQ_APP_KEY, VV_APPSIGN_KEY, then gameParams.
		String appId = AppUtils2.getMetaDataOrDefault(activity, "SQ_APP_ID",
				AppUtils2.getMetaDataOrDefault(activity, "VV_APPID_KEY", gameParamInfo.getAppId()));
		String appKey = AppUtils2.getMetaDataOrDefault(activity, "SQ_APP_KEY",
				AppUtils2.getMetaDataOrDefault(activity, "VV_APPSIGN_KEY", gameParamInfo.getAppKey()));

		if (Validator.isBlank(appId) || Validator.isBlank(appKey)) {
			ToastUtil.showLong("appId和appKey不能为空,请检查参数");
			return;
		}

		// getXmlId returns 0 when the resource is absent, which stops init here.
		if (ResourceUtil.getXmlId("ml_file_paths")
				== 0) {
			ToastUtil.showLong("找不到res/xml/ml_file_paths.xml资源文件,请检测对接资源文件完整性");
			return;
		}

		// Platform id stays null when the meta-data is absent.
		CommonParams.setPlatformId(AppUtils2.getMetaDataOrDefault(activity, "SQ_API_PLATFORM_ID", null));
		CommonParams.setAppId(appId);
		CommonParams.setSecretKey(appKey);
		// Becomes true only when a third channel segment has a non-empty signature that differs,
		// ignoring case, from buildSignedParams(mcId, scId).
		boolean serverState = false; // 渠道签名不一致时为true

		String mcId = null;
		String scId = null;

		String sign = null;

		try {
			String channel = AppUtils2.getChannel(activity);

			// Expected form is "key=value;key=value[;key=value]"; for "m=A;s=B;k=C" this gives
			// mcId "A", scId "B" and sign2 "C", each taken as the text after the first '='.
			if (!TextUtils.isEmpty(channel)) {
				String[] array = channel.split(";");
				mcId = array[0].split("=")[1];
				scId = array[1].split("=")[1];

				// Inner try keeps a bad third segment from discarding the mcId and scId already
				// parsed.
				try {
					if (array.length >= 3) {
						String sign2 = array[2].split("=")[1];
						sign = AppUtils2.buildSignedParams(mcId, scId);
						if (!TextUtils.isEmpty(sign2)) {
							serverState = !sign.equalsIgnoreCase(sign2);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Falls back to the H5 channel JSON when either id is empty or scId is "M0_S0", but
			// adopts its ids only when its gameId equals the current appId.
			if (TextUtils.isEmpty(mcId) || TextUtils.isEmpty(scId) || "M0_S0".equalsIgnoreCase(scId)) {
				String h5ChannelInfo = ChannelInfoUtil.getH5ChannelInfo();
				DebugLog.logVerbose("H5 market:" + h5ChannelInfo);
				if (!TextUtils.isEmpty(h5ChannelInfo)) {
					JSONObject json = new JSONObject(h5ChannelInfo);
					String gameId = json.getString("gameId");
					if (!TextUtils.isEmpty(gameId) && gameId.equals(CommonParams.getAppId())) {
						mcId = json.getString("mcId");
						scId = json.getString("scId");
					}
				}
			}

		} catch (Exception e) {
			// A first or second segment that can't be split lands here, skipping the H5 fallback
			// and keeping whichever id was already assigned.
			e.printStackTrace();
		}
		Logger.info("mcId: " + mcId);
		Logger.info("scId: " + scId);
		Logger.info("sign: " + sign);
		// An orientation given in gameParams wins; otherwise any meta-data value except
		// "PORTRAIT", including none, enables the flag.
		if (gameParamInfo.getOrientation() != null) {
			AppConfig.setAutoLoginEnabled(gameParamInfo.getOrientation() == VVOrientation.LANDSCAPE);
		} else {
			AppConfig.setAutoLoginEnabled(!"PORTRAIT".equalsIgnoreCase(AppUtils2.getMetaDataOrDefault(activity, "SQ_ORIENTATION", AppUtils2.getMetaData(activity, "VV_ORIENTATION"))));
		}

		// Set even when still null, so the remote config below is the only later source of these
		// ids.
		CommonParams.setScId(scId);
		CommonParams.setMcId(mcId);

		// Replaces logo config fields with fixed resource names and clears the other two.
		if (AppUtils2.isUniformResEnabled(activity)) {
			SdkUserInfo sdkUserInfo = AppConfig.getPlatform().getLogoConfig();
			sdkUserInfo.setDisplayName("sqwl_uniform_ic_flow");
			sdkUserInfo.setEmail("sqwl_uniform_ic_flow_halfleft");
			sdkUserInfo.setPhone("sqwl_uniform_ic_flow_halfright");
			sdkUserInfo.setUserName(null);
			sdkUserInfo.setRemark(null);
		}


		ServerInfo serverInfo = new ServerInfo();
		// serverState travels to the server as 1 or 0.
		serverInfo.setServerState(serverState ? 1 : 0);
		// Device info is added only while AccountStore reports it not yet collected.
		if (!AccountStore.getInstance().isDeviceInfoCollected()) {
			AppUtils2.collectDeviceInfo(serverInfo);
		}

		// Diagnostic logging is wrapped so a failure reading signatures can't abort init.
		try {
			DebugLog.logInfo("应用包名:" + AppUtils2.getPackageName2());
			DebugLog.logInfo("应用签名(MD5 for 微信支付):" + AppUtils2.getSignatureMd5());
			DebugLog.logInfo("应用签名(SHA-1):" + AppUtils2.getSignatureSha1(ActivityTracker.getApplication()));
			DebugLog.logInfo("应用KeyHash(Facebook):" + AppUtils2.getSignatureSha());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Installed on every initSdk run and routes RxJava errors that have no subscriber to the
		// crash reporter.
		RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() { // 捕获全局的异常
			@Override
			public void accept(Throwable throwable) {
				CrashHandler.getInstance().reportCrash(throwable);
			}
		});

		// 初始化请求进行中时不重复请求
		if (AppConfig.debug) {
			return;
		}
		// AppConfig.debug is set in doOnSubscribe and cleared in doFinally, bracketing the
		// request; a second initSdk in that window returns at the check above and also skips the
		// notice, activity-list, crash and CpCheck calls after this chain.
		com.talvinix.vvsdk.api3.SdkApi.getInstance().sdkInit(serverInfo)
				.doOnSubscribe(new Consumer<Disposable>() {

					@Override
					public void accept(Disposable disposable) {
						AppConfig.debug = true; // 打开开关
					}
				})
				.doOnNext(new Consumer<MainConfig>() {
					@Override
					public void accept(MainConfig config) {
						// Mapping is channel id to scId, app id to mcId and game key to appId;
						// each replaces the local value only when non-empty.
						String scId = config.getChannelId();
						String mcId = config.getAppId();
						String appId = config.getGameKey();
						String cdnServer = config.getCdnUrl();
						String h5UrlPrefix = config.getHostUrl();

						// Host URL gets a trailing slash, so "abc" becomes "abc/", and is stored
						// even when empty; the CDN URL is stored only when non-empty.
						if (!TextUtils.isEmpty(h5UrlPrefix)) {
							if (!h5UrlPrefix.endsWith("/")) {
								h5UrlPrefix += "/";
							}
						}
						AppConfig.setCdnServer(h5UrlPrefix);


						if (!TextUtils.isEmpty(cdnServer)) {
							if (!cdnServer.endsWith("/")) {
								cdnServer += "/";
							}
							AppConfig.setServerUrl(cdnServer);
						}

						AppConfig.setBaseUrl(config.getAppKey());

						ServiceUrls.applyConfig(config);

						// Agreement is marked checked only when loginType equals 1.
						AppConfig.setAgreementChecked(1 == config.getLoginType()); // 协议选择

						// Share fields overwrite SdkConfig only when non-empty, so blank values
						// keep the local settings.
						MainConfig.ChannelInfo shareInfo = config.getShareInfo();
						String channel = shareInfo.getChannel();
						String appName = shareInfo.getAppName();
						String showId = shareInfo.getAppId();
						String targetImg = shareInfo.getImageUrl();
						String keepAccount = shareInfo.getCode();

						AppConfig.setGameConfig(config);


						boolean isGameTest = config.isEnabled();

						if (!TextUtils.isEmpty(channel)) {
							sdkConfig.setAppId(channel);
						}
						if (!TextUtils.isEmpty(appName)) {
							sdkConfig.setNoticeUrl(appName);
						}
						if (!TextUtils.isEmpty(showId)) {
							sdkConfig.setPayUrl(showId);
						}
						if (!TextUtils.isEmpty(targetImg)) {
							sdkConfig.setCallbackUrl(targetImg);
						}
						if (!TextUtils.isEmpty(keepAccount)) {
							sdkConfig.setLogUrl(keepAccount);
						}

						// These three are overwritten unconditionally, even with empty values.
						sdkConfig.setProxyHost(config.getCustomerTel());
						sdkConfig.setProxyPort(config.getChannelName());
						sdkConfig.setDebugMode(isGameTest);

						if (!TextUtils.isEmpty(appId)) {
							CommonParams.setAppId(appId);
						}

						if (!TextUtils.isEmpty(scId)) {
							CommonParams.setScId(scId);
						}

						if (!TextUtils.isEmpty(mcId)) {
							CommonParams.setMcId(mcId);
						}

						// Tabs are replaced only when the menu list is non-empty, then their icons
						// are preloaded.
						if (config.getMenuItems() != null && config.getMenuItems().size() > 0) {
							// 重新加载图片
							SdkGlobals.TabConfig.tabs = config.getMenuItems();
							SdkGlobals.TabConfig.preloadTabIcons();
						}

						// Everything up to here runs on the thread that delivers sdkInit results,
						// before observeOn moves the dialog work to the main thread.
						AppConfig.setUserInfo(AppUtils2.buildDeviceInfo());

						InnerApkInstaller.getInstance().extractInnerApk();
					}
				})
				.observeOn(Schedulers.mainThread())
				.doOnNext(new Consumer<MainConfig>() {
					@Override
					public void accept(MainConfig mainConfig) {
						// When a new version exists the UpdateDialog is shown and finishInit is
						// not called at this point; otherwise init finishes here.
						MainConfig.VersionInfo versionInfo = mainConfig.getVersionInfo();
						if (versionInfo.hasNewVersion()) {
							new UpdateDialog(ActivityTracker.getGameActivity(), versionInfo)
									.show();
						} else {
							AppConfig.finishInit();
						}
					}
				})
				.doOnError(new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) {
						// Failure is published with the throwable's message; the doFinally below
						// clears the in-flight flag on success, error or disposal.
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

		// These run right after subscribing, without waiting for the config response.
		NoticeManager.loadNotices();
		ActivityListManager.downloadActivityList();

		CrashReporter.resendLastCrash();
		CpCheck.getInstance().init();

	}

	/**
	 * Synchronized with login and submitRoleData. Tracking the activity first lets
	 * ActivityTracker.getGameActivity() return it when initSdk runs.
	 */
	@Override
	synchronized
	public void init(Activity activity, SDKParams bundle) {

		ActivityTracker.init(activity);
		ActivityTracker.trackActivity(activity);

		CrashHandler.getInstance().init(activity);

		sdkParams = bundle;
		// onCreate only requests permissions, and initSdk runs from the callback.
		try {
			onCreate(activity);
		} catch (Exception e) {
			e.printStackTrace();
			// If the permission request throws, init continues directly so it is not lost.
			initSdk(ActivityTracker.getGameActivity(), sdkParams);
		}
	}

	/**
	 * Synchronized, so it can't interleave with init or submitRoleData on this instance.
	 */
	@Override
	synchronized
	public void login(Activity activity, final SDKParams bundle) {
		ActivityTracker.trackActivity(activity);

		// Repeated taps within the ClickGuard window are dropped silently.
		if (ClickGuard.isFastClick())
			return;

		if (!AppConfig.isGuestEnabled()) {
			if (ChannelChecks.isTwsdk()) {

				ToastUtil.showShort("SDK還未初始化完成,請稍後再嘗試登入!!!");
			} else {
				ToastUtil.showShort("SDK还未初始化完成,请稍后再尝试登录!!!");
			}
			return;
		}

		// Seeding with just(1) lets the agreement step be either an immediate true or a value
		// deferred until the agreement page closes.
		Observable.just(1).flatMap(new Function<Integer, ObservableSource<Boolean>>() {
			@Override
			public ObservableSource<Boolean> apply(Integer integer) {
				if (AppConfig.needsAgreementUpdate()) {
					return Observable.create(new ObservableOnSubscribe<Boolean>() {
						@Override
						public void subscribe(final ObservableEmitter<Boolean> emitter) {
							// The agreement flow emits only when an AtyPopupH5 is destroyed; it
							// then unregisters itself and saves the current protocol and privacy
							// versions, concatenated with "" so a null is stored as text.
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
										PrefsUtil.putString2("USER_PROTOCOL_VERSION", AppConfig.getProtocolVersionOrNull() + "");
										PrefsUtil.putString2("USER_PRIVACY_VERSION", AppConfig.getPrivacyVersion() + "");
									}
								}
							});
							// Opened after the callback is registered, so the page's destruction
							// can't be missed.
							AtyPopupH5.start(ActivityTracker.getGameActivity(), 0, ServiceUrls.buildRegistrationUrl());
						}
					}).observeOn(Schedulers.mainThread());

				} else {
					return Observable.just(true);
				}
			}
		}).observeOn(Schedulers.mainThread())
				.doOnNext(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean aBoolean) {
						if (!aBoolean) {
							return;
						}
						// Precedence is existing session, then pull login, then the most recent
						// account, then the login/register screen.
						if (AccountManager.hasCurrentAccount()) { // 已是登录状态
							Logger.info("已是登录状态,不再调出登录界面,直接回调登录成功!");
							SdkEvents.publishLoginSuccess();
						} else if (PullLoginManager.isPullNeeded()) { // 拉起登录

							Logger.error("LOGIN doPullLogin");
							PullLoginManager.doPullLogin();
						} else if (AccountManager.canUseRecentAccount()) { // 最近使用的账号
							// The stored password is sent with a flag saying whether it is already
							// hashed, and userFrom is "Tw" for that channel, else "mobile".
							AppConfig.setProtocolShown(true);
							AccountInfo account = AccountManager.getLatestAccount();

							LoginParams loginParams = new LoginParams();
							loginParams.setAccount(account.getAccount());
							loginParams.setPassword(account.getPassword());
							loginParams.setPhoneAreaCode(account.getCountryCode());
							loginParams.setPwdAlreadyMd5(account.isPasswordMd5());
							loginParams.setUserFrom(ChannelChecks.isTwsdk() ? "Tw" : "mobile");

							new LoginPresenter(null)
									.loginWithPrompt(loginParams);
						} else {
							AtyLoginRegister.start(activity); // 调出登录/注册界面
						}
					}
				}).subscribe(new ApiSubscriber());
		// Called right after subscribing, whichever login path is taken.
		CpCheck.getInstance()
				.login();
	}

	/**
	 * Not synchronized, unlike init and login.
	 */
	@Override
	public void pay(Activity activity, final SDKParams bundle) {
		ActivityTracker.trackActivity(activity);

		// PAY_INFO may be absent, in which case Validator.isPayInfoValid decides on null.
		final PayInfo payInfo = bundle.get("PAY_INFO", null);

		Observable.just(Validator.isPayInfoValid(payInfo))
				.doOnNext(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean aBoolean) {
						// CpCheck sees the validation result before the login check runs.
						CpCheck.getInstance().onPay(aBoolean);
					}
				})
				.filter(new Predicate<Boolean>() {
					@Override
					public boolean test(Boolean paramsValid) {
						// Invalid params or no session end the chain without emission or pay
						// callback; only the missing session shows a toast.
						boolean loggedIn = AccountManager.hasCurrentAccount();
						if (!loggedIn) {
							ToastUtil.showShort(ResourceUtil.getString3("ml_please_login"));
						}
						return paramsValid && loggedIn;
					}
				})
				.flatMap(new Function<Boolean, ObservableSource<OffsetLabel>>() { // 判断充值是否停用
					@Override
					public ObservableSource<OffsetLabel> apply(Boolean aBoolean) {
						// Asks the server with the order price whether recharge is open, returning
						// an OffsetLabel.
						return com.talvinix.vvsdk.api3.SdkApi.getInstance().rechargeFront(payInfo.getPrice());
					}
				}).doOnError(new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) {
				// Errors from the pre-check are reported to the game as pay result 0.
				SdkEvents.publishPayResult(0);
			}
		})
				.observeOn(Schedulers.mainThread())
				.doOnNext(new Consumer<OffsetLabel>() {
					@Override
					public void accept(OffsetLabel offsetLabel) {
						// A missing role name is filled from the account's role map when roleId is
						// set, using key serverId + "_" + roleId, e.g. "s1_r9".
						if (offsetLabel.getOffsetX() == 1) { // 启用
							Map roleMap = AccountManager.getCurrentAccount().getRoleDataMap();
							if (TextUtils.isEmpty(payInfo.getRoleName())
									&& !TextUtils.isEmpty(payInfo.getRoleId())) {
								String key = payInfo.getServerId() + "_" + payInfo.getRoleId();
								if (roleMap.containsKey(key)) {
									payInfo.setRoleName(((UserExtraData) roleMap.get(key)).getRoleName());
								}
							}
							H5PayParams params = new H5PayParams();
							params.setPayInfo(payInfo);
							params.setPayMode(1);
							params.setChannel(AppConfig.getCurrencyName());

							// Query from H5PayParams (pay mode 1, currency name as channel) is
							// appended to the pay base URL and opened with code 7.
							String url = ServiceUrls.buildPayUrl() + params.buildQuery();
							AtyMLH5.start(activity, 7, url);
						} else { // 禁用
							// Any offsetX other than 1 shows the disabled-recharge popup instead.
							new RechargeDisableTipPopup(offsetLabel).show();
						}
					}
				})
				.subscribe(new ApiSubscriber());
	}

	/**
	 * Returns at once when nobody is logged in; otherwise all checks and the upload run on a new
	 * background thread.
	 */
	@Override
	synchronized
	public void submitRoleData(Activity activity, @NonNull final SDKParams bundle) {
		ActivityTracker.trackActivity(activity);

		if (!AccountManager.hasCurrentAccount()) {// 未登录
			return;
		}

		(new Thread() {  // 提交角色数据
			@Override
			public void run() {

				UserExtraData userExtraData = bundle.get("EXTRA_INFO", null);
				if (userExtraData == null) {
					Logger.info("提交角色数据: null");
					CrashReporter.report(Integer.valueOf(2), "提交角色数据: null");
					return;
				}
				Logger.info("提交角色数据: " + userExtraData.toString());

				// Data type 6 is ignored entirely.
				if (userExtraData.getDataType() != null && userExtraData.getDataType().intValue() == 6) {
					return;
				}

				// Types 1, 2 and 3 enable the coupon flag before validation, so even data rejected
				// below sets it.
				if (userExtraData.getDataType() != null
						&& (userExtraData.getDataType().intValue() == 2
						|| userExtraData.getDataType().intValue() == 1
						|| userExtraData.getDataType().intValue() == 3)) {
					AppConfig.setCouponEnabled(true);
				}

				// Checks run in order roleId, dataType, roleName, serverName; the first three are
				// also reported with code 2, serverName only with a toast.
				if (Validator.isBlank(userExtraData.getRoleID())) {
					ToastUtil.showLong("submitRoleData: roleId不能为空!");
					CrashReporter.report(Integer.valueOf(2), "submitRoleData: roleId不能为空!" + userExtraData.toString());
					return;
				}
				if (userExtraData.getDataType() == null) {
					ToastUtil.showLong("submitRoleData: dataType没有设置!");
					CrashReporter.report(Integer.valueOf(2), "submitRoleData: dataType没有设置!" + userExtraData.toString());
					return;
				}

				if (Validator.isBlank(userExtraData.getRoleName())) {
					ToastUtil.showLong("submitRoleData: roleName不能为空!");
					CrashReporter.report(Integer.valueOf(2), "submitRoleData: roleName不能为空!" + userExtraData.toString());
					return;
				}
				if (Validator.isBlank(userExtraData.getServerName())) {
					ToastUtil.showLong("submitRoleData: serverName不能为空!");
					return;
				}

				// Type 2 clears the pull-login info.
				if (userExtraData.getDataType().intValue() == 2) {
					PullLoginManager.resetPullInfo();
				}

				// Key "s1_r9" for server "s1", role "r9" binds a role to the first account that
				// submits it; later submissions from another account are dropped.
				String su = userExtraData.getServerID() + "_" + userExtraData.getRoleID();
				if (SdkGlobals.ParamCache.cache.containsKey(su)) {
					String lastAccountName = SdkGlobals.ParamCache.cache.get(su);
					if (!lastAccountName.equals(AccountManager.getCurrentAccount().getAccountName())) {
						Logger.warn("角色" + su + "归属于账号" + lastAccountName + ";当前账号:" + AccountManager.getCurrentAccount().getAccountName()
								+ ";映射关系不成立,该角色数据不上报");
						return;
					}
				} else {
					SdkGlobals.ParamCache.cache.put(su, AccountManager.getCurrentAccount().getAccountName());
				}

				// Upload result is not awaited; the local account updates below run regardless.
				com.talvinix.vvsdk.api3.SdkApi.getInstance()
						.syncData(userExtraData)
						.subscribe(new ApiSubscriber());

				AccountManager.getCurrentAccount().setServerName(userExtraData.getServerName());
				AccountManager.getCurrentAccount().addRoleData(userExtraData);
				// Type 4 clears the current role, and other types set it; accounts are then saved
				// asynchronously.
				if (userExtraData.getDataType().intValue() == 4) {
					AccountManager.getCurrentAccount().setCurrentRoleData(null);
				} else {
					AccountManager.getCurrentAccount().setCurrentRoleData(userExtraData);
				}

				AccountManager.saveAccountsAsync();

				CpCheck.getInstance()
						.onSubmitRoleData(userExtraData);

			}
		}).start();
	}

	@Override
	public void exit(final Activity activity, SDKParams bundle) {
		ActivityTracker.trackActivity(activity);

		if (!AccountManager.hasCurrentAccount()) { // 判断有没有登录
			ToastUtil.showShort(ResourceUtil.getString3("ml_please_login"));
			return;
		}
		AccountManager.logout((String) null);

	}

	@Override
	public void exit2(final Activity activity, final SDKParams params) {
		ActivityTracker.trackActivity(activity);

		// CpCheck is notified before the confirmation dialog appears.
		CpCheck.getInstance().exit();

		Single.create(new SingleOnSubscribe<Boolean>() {
			@Override
			public void subscribe(final SingleEmitter<Boolean> emitter) {
				new CommonTipDialog.Builder(activity)
						.setContent(ActivityTracker.getApplication()
								.getString(ResourceUtil.getResIdFromFullName("R.string.ml_tip_exit_game")))
						.setCallback(new CommonTipDialog.ButtonListener() {
							@Override
							public void onConfirm(BaseDialog dialog) {
								// Confirm emits true without dismissing the dialog here; cancel
								// dismisses it and emits false.
								emitter.onSuccess(true);
							}

							@Override
							public void onCancel(BaseDialog dialog) {
								dialog.dismiss();
								emitter.onSuccess(false);
							}
						}).build().show();
			}
		})
				.observeOn(Schedulers.mainThread())
				.flatMap(new Function<Boolean, SingleSource<Boolean>>() {
					@Override // 同步数据
					public SingleSource<Boolean> apply(final Boolean aBoolean) {
						if (!aBoolean) {
							return Single.just(aBoolean);
						}

						UserExtraData userExtraData = params.get("EXTRA_INFO", null);
						Logger.info("exit userExtraData:" + (userExtraData == null ? "null" : userExtraData.toString()));
						if (!AccountManager.hasCurrentAccount() || userExtraData == null) {
							return Single.just(aBoolean);
						} else {
							userExtraData.setDataType(4); //标识为"退出"
							return Single.create(new SingleOnSubscribe<Boolean>() {
								@Override
								public void subscribe(SingleEmitter<Boolean> emitter) {
									com.talvinix.vvsdk.api3.SdkApi.getInstance()
											.syncData(userExtraData)
											.doFinally(new Action() {
												@Override
												public void run() {
													emitter.onSuccess(aBoolean);
												}
											}).subscribe(new ApiSubscriber());
								}
							});
						}
					}
				}).flatMap(new Function<Boolean, SingleSource<Boolean>>() {
			@Override
			public SingleSource<Boolean> apply(final Boolean aBoolean) {
				if (!aBoolean) { // 选择了取消,直接传递结果
					return Single.just(aBoolean);
				} else { // "退出"界面选择了确定
					return Single.create(new SingleOnSubscribe<Boolean>() {
						@Override
						public void subscribe(final SingleEmitter<Boolean> emitter) {
							ChannelInfo channelInfo = new ChannelInfo();
							channelInfo.setChannel(AccountManager.getCurrentAccount().getAccountName());
							com.talvinix.vvsdk.api3.SdkApi.getInstance()
									.logout(channelInfo)
									.doFinally(new Action() {
										@Override
										public void run() {
											emitter.onSuccess(aBoolean);
										}
									}).subscribe(new ApiSubscriber());
						}
					});
				}
			}
		}).doOnSuccess(new Consumer<Boolean>() {
			@Override
			public void accept(Boolean aBoolean) {
				// Cancel publishes the cancel event, while confirm writes the report, clears the
				// current account and publishes exit success.
				if (!aBoolean) { // 用户点击了"取消"按钮,通知游戏侧
					SdkEvents.publishExitCancel();
					return;
				}

				CpCheck.getInstance().writeReport();

				AccountManager.setCurrentAccount(null);
				SdkEvents.publishExitSuccess();
			}
		}).toObservable().subscribe(new ApiSubscriber());

	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		// The helper decides the outcome and calls onGranted or onDenied; CpCheck is notified
		// afterwards.
		permissionHelper.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
		CpCheck.getInstance().onRequestPermissionResult();
	}

	@Override
	public void onCreate(Activity activity) {
		ActivityTracker.trackActivity(activity);
		// Also called from init, where it starts the permission step that leads to initSdk.
		permissionHelper.requestPermissions(activity);
	}

	@Override
	public void onGranted() {
		// Granted and denied both continue init identically, so refused permissions never block
		// the SDK.
		initSdk(ActivityTracker.getGameActivity(), sdkParams);
	}

	@Override
	public void onDenied() {
		initSdk(ActivityTracker.getGameActivity(), sdkParams);
	}
}
