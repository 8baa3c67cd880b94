/*
 * Keeps SDK-wide settings in static fields: flags changed during init and logout, the server
 * config object and the channel configuration. Most getters read the config object and fall back
 * to false, null, an empty string or a fixed default when it is not set yet, so they can be called
 * before config arrives. URL builders join a base from this class or ServiceUrls with
 * buildCommonQuery. That query carries app, device and SDK identifiers and, once an account is
 * signed in, its user id, token and role data. getAreaCodes caches the server's area-code response
 * and falls back to the built-in country-code list.
 */
package com.talvinix.vvsdk.session;

import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.talvinix.vvsdk.api3.ApiClient;
import com.talvinix.vvsdk.api3.CommonParams;
import com.talvinix.vvsdk.api3.ResponseParser;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.model.MainConfig;
import com.talvinix.vvsdk.model2.DeviceInfo;
import com.talvinix.vvsdk.open.UserExtraData;
import com.talvinix.vvsdk.storage.AccountStore;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.Md5Util;
import com.talvinix.vvsdk.util.PrefsUtil;
import com.talvinix.vvsdk.util.StringUtil;
import com.talvinix.vvsdk.util.UrlUtil;
import com.talvinix.vvsdk.util.Validator;
import com.tormevex.sdk.channel.ChannelConfig;
import com.tormevex.sdk.channel.SdkConstants;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class AppConfig {
    public static boolean debug;
    public static boolean enabled;

    /**
     * Starts true, while the other flags start false.
     */
    private static boolean autoLoginEnabled = true;
    private static boolean guestEnabled;
    private static boolean protocolShown;
    private static boolean couponEnabled;
    private static boolean suspended;
    private static String serverUrl;

    /**
     * Read through getUserInfo, which returns an empty DeviceInfo while this is null.
     */
    private static DeviceInfo userInfo;
    /**
     * Set by setGameConfig; each getter below that reads it checks for null first.
     */
    private static MainConfig gameConfig;
    private static ChannelConfig platform;
    private static String baseUrl;
    private static String cdnServer;
    /**
     * Raw area-code response; once non-empty, getAreaCodes reuses it instead of requesting again.
     */
    private static String cachedHostList;
    private static boolean agreementChecked;

    public static boolean hasBaseUrl() {
        return !TextUtils.isEmpty(baseUrl);
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getBaseHost() {
        String url = getBaseUrl();
        if (StringUtil.isEmpty(url)) {
            return "";
        }
        String[] parts = url.split("/");
        if (parts.length < 3) {
            return url;
        }
        return parts[0] + "//" + parts[2];
    }

    public static void setBaseUrl(String url) {
        // Empty input keeps the current value, and a value that fails the http check is replaced
        // by a fixed portal URL.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        baseUrl = Validator.isHttpUrl(url) ? url : "http://www.gameportal.example";
    }

    public static DeviceInfo getUserInfo() {
        return userInfo == null ? new DeviceInfo() : userInfo;
    }

    public static void setUserInfo(DeviceInfo userInfo) {
        AppConfig.userInfo = userInfo;
    }

    public static void setGameConfig(MainConfig config) {
        gameConfig = config;
    }

    public static String getAppName() {
        // Empty string both when config is missing and when its value is empty.
        return (gameConfig == null || TextUtils.isEmpty(gameConfig.getHotline())) ? "" : gameConfig.getHotline();
    }

    public static boolean isRealNameRequired() {
        return gameConfig != null && gameConfig.getBuildType() == 1;
    }

    public static Integer getProtocolVersion() {
        return gameConfig != null ? gameConfig.getOrientation() : null;
    }

    public static String getDefaultHost() {
        if (gameConfig == null || TextUtils.isEmpty(gameConfig.getFileName())) {
            return null;
        }
        String host = gameConfig.getFileName();
        // Always returned with a trailing slash, so paths can be appended directly.
        return host.endsWith("/") ? host : host + "/";
    }

    public static MainConfig.ServiceInfo getProtocolInfo() {
        return (gameConfig == null || gameConfig.getServiceInfo() == null) ? null : gameConfig.getServiceInfo();
    }

    /**
     * Compares the versions saved in preferences with the config's remote ones. No config, the
     * twsdk channel, or a missing remote version give false, and if neither local version was ever
     * saved it returns true.
     */
    public static boolean needsAgreementUpdate() {
        if (gameConfig == null) {
            return false;
        }
        if (ChannelChecks.isTwsdk()) {
            return false;
        }
        String savedProtocolVersion = PrefsUtil.getString2("USER_PROTOCOL_VERSION", null);
        String savedPrivacyVersion = PrefsUtil.getString2("USER_PRIVACY_VERSION", null);
        Integer remoteProtocolVersion = gameConfig.getOrientation();
        Integer remotePrivacyVersion = gameConfig.getFileSize();
        if (remoteProtocolVersion == null || remotePrivacyVersion == null) {
            return false;
        }
        if (TextUtils.isEmpty(savedProtocolVersion) && TextUtils.isEmpty(savedPrivacyVersion)) {
            return true;
        }
        // A changed version counts only when its update flag is 1. Example: saved protocol "3",
        // remote 4 and click count 1 give true; the same with click count 0 and an unchanged
        // privacy version give false.
        boolean protocolNeedsUpdate = !String.valueOf(remoteProtocolVersion).equals(savedProtocolVersion) && gameConfig.getClickCount() == 1;
        boolean privacyNeedsUpdate = !String.valueOf(remotePrivacyVersion).equals(savedPrivacyVersion) && gameConfig.getPriority() == 1;
        return protocolNeedsUpdate || privacyNeedsUpdate;
    }

    public static boolean isAdEnabled() {
        return gameConfig != null && gameConfig.getLoginType2() == 1;
    }

    public static boolean isPayEnabled() {
        return gameConfig != null && gameConfig.getMinCount() == 1;
    }

    public static boolean isAntiAddictionEnabled() {
        return gameConfig != null && gameConfig.getApiLevel() == 1;
    }

    public static boolean isFloatingEnabled() {
        return gameConfig != null && gameConfig.getRetryCount() == 1;
    }

    public static int getPollIntervalMillis() {
        // 60000 ms before config arrives; after that the config value is used without bounds
        // checks.
        return gameConfig != null ? gameConfig.getDefaultTab() : 60000;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String serverUrl) {
        AppConfig.serverUrl = serverUrl;
    }

    public static ChannelConfig getPlatform() {
        return platform;
    }

    public static void setPlatform(ChannelConfig platform) {
        AppConfig.platform = platform;
    }

    public static boolean isGuestEnabled() {
        return guestEnabled;
    }

    public static void setGuestEnabled(boolean guestEnabled) {
        AppConfig.guestEnabled = guestEnabled;
    }

    public static boolean isAutoLoginEnabled() {
        return autoLoginEnabled;
    }

    public static void setAutoLoginEnabled(boolean autoLoginEnabled) {
        AppConfig.autoLoginEnabled = autoLoginEnabled;
    }

    public static boolean isProtocolShown() {
        return protocolShown;
    }

    public static void setProtocolShown(boolean protocolShown) {
        AppConfig.protocolShown = protocolShown;
    }

    public static boolean isCouponEnabled() {
        return couponEnabled;
    }

    public static void setCouponEnabled(boolean couponEnabled) {
        AppConfig.couponEnabled = couponEnabled;
    }

    public static boolean isSuspended() {
        return suspended;
    }

    public static void setSuspended(boolean suspended) {
        AppConfig.suspended = suspended;
    }

    public static String getCdnServer() {
        return cdnServer;
    }

    public static void setCdnServer(String cdnServer) {
        AppConfig.cdnServer = cdnServer;
    }

    public static boolean isAgreementChecked() {
        return agreementChecked;
    }

    public static void setAgreementChecked(boolean agreementChecked) {
        AppConfig.agreementChecked = agreementChecked;
    }

    /**
     * Any failure reading the channel value, including a null platform, is caught and the fixed
     * default name is used.
     */
    public static String getCurrencyName() {
        String name = null;
        try {
            name = getPlatform().getAppConfig().getProxyHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(name) ? "平台币" : name;
    }

    /**
     * Enables guest login, publishes init success, then marks device info as collected if it was
     * not already.
     */
    public static void finishInit() {
        setGuestEnabled(true);
        SdkEvents.publishInitSuccess();
        if (!AccountStore.getInstance().isDeviceInfoCollected()) {
            AccountStore.getInstance().setDeviceInfoCollected();
        }
    }

    /**
     * setPlatform must have been called, since getPlatform is dereferenced directly. Values are
     * appended without URL encoding except the four role text fields.
     */
    public static String buildCommonQuery() {
        String query = "gameId=" + CommonParams.getAppId()
                + "&platformId=" + getPlatform().getAppConfig().getGameId()
                + "&deviceType=1"
                + "&deviceId=" + CommonParams.getDeviceId()
                + "&sdkVersion=" + CommonParams.getSdkVersion()
                + "&mcId=" + CommonParams.getMcId()
                + "&scId=" + CommonParams.getScId()
                + "&antiVersion=" + CommonParams.getDeviceType()
                + "&gameVersion=" + AppUtils2.getFullVersion();
        // User id, token and role data are added only when hasCurrentAccount is true.
        if (AccountManager.hasCurrentAccount()) {
            query = query + "&userId=" + AccountManager.getCurrentAccount().getUserId();
            query = query + "&token=" + AccountManager.getCurrentAccount().getToken();
            try {
                UserExtraData extra = AccountManager.getCurrentAccount().getCurrentRoleData();
                if (extra != null) {
                    query = query
                            + "&zoneId=" + URLEncoder.encode(extra.getServerID(), "utf-8")
                            + "&zoneName=" + URLEncoder.encode(extra.getServerName(), "utf-8")
                            + "&roleId=" + URLEncoder.encode(extra.getRoleID(), "utf-8")
                            + "&roleName=" + URLEncoder.encode(extra.getRoleName(), "utf-8");
                    // Role level is appended unencoded.
                    query = query + "&roleLevel=" + extra.getRoleLevel();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return query;
    }

    public static String getVideoRoomListUrl() {
        // Paths join getMainBase, which is empty before config arrives, giving a relative path.
        return getMainBase() + "sdk/videoRoomList/videoRoomList/index.html?" + buildCommonQuery();
    }

    public static String getSquareUrl() {
        return getMainBase() + "sdk/square/index.html?" + buildCommonQuery();
    }

    public static String getWelfareUrl() {
        return getMainBase() + "sdk/welfare/welfare/index.html?" + buildCommonQuery();
    }

    public static String getInfoPageUrl() {
        // serverUrl is used exactly as stored, so the path is joined directly to it.
        return getServerUrl() + "sdkinfor/inforPage.do?" + buildCommonQuery();
    }

    public static String getVipUrl() {
        return "wasai".equalsIgnoreCase("sq") ? getMemberUrl() : getMainBase() + "sdk/vip/vip/index.html?" + buildCommonQuery();
    }

    /**
     * Narrower than buildCommonQuery: the user id is added even when no account is set, taken from
     * the placeholder account, and no token or role data are sent.
     */
    public static String getMemberUrl() {
        String query = "gameId=" + CommonParams.getAppId()
                + "&platformId=" + getPlatform().getAppConfig().getGameId()
                + "&userId=" + AccountManager.getCurrentAccount().getUserId()
                + "&deviceType=1"
                + "&deviceId=" + CommonParams.getDeviceId()
                + "&sdkVersion=" + CommonParams.getSdkVersion()
                + "&gameVersion=" + AppUtils2.getFullVersion();
        return getServerUrl() + "sdkmember/member.do?" + query;
    }

    /**
     * Adds a trailing slash when missing. An empty or null config value is returned unchanged, and
     * without config the result is an empty string.
     */
    public static String getSecondaryBase() {
        if (gameConfig != null) {
            String base = gameConfig.getIconUrl();
            if (!TextUtils.isEmpty(base) && !base.endsWith("/")) {
                return base + "/";
            }
            return base;
        }
        return "";
    }

    /**
     * Same rules as getSecondaryBase, applied to the home URL field.
     */
    public static String getMainBase() {
        if (gameConfig != null) {
            String base = gameConfig.getHomeUrl();
            if (!TextUtils.isEmpty(base) && !base.endsWith("/")) {
                return base + "/";
            }
            return base;
        }
        return "";
    }

    public static String buildAccountRemarkUrl(String remark, String loginAccount) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(loginAccount)) {
            params.put("loginAccount", loginAccount);
        }
        if (!TextUtils.isEmpty(remark)) {
            params.put("remark", remark);
        }
        return buildSignedUrl(params);
    }

    /**
     * With no params the default URL is returned alone; otherwise the built query follows an
     * ampersand, because the default URL already carries a query.
     */
    public static String buildSignedUrl(Map<String, String> params) {
        if (params == null || params.size() <= 0) {
            return buildDefaultUrl();
        }
        String query = UrlUtil.buildQuery(params);
        return !TextUtils.isEmpty(query) ? buildDefaultUrl() + "&" + query : buildDefaultUrl();
    }

    public static String buildDefaultUrl() {
        // ServiceUrls base plus the service path, then the common query.
        return ServiceUrls.buildServiceUrl() + "?" + AppConfig.buildCommonQuery();
    }

    @Deprecated
    public static String getQuestionsUrl() {
        String baseUrl = buildDefaultUrl();
        return baseUrl.replace("service_n.do", "questions.do");
    }

    public static String getMoreUrl() {
        return getServerUrl() + "sdkmore/more.do?" + buildCommonQuery();
    }

    public static String getActivityUrl() {
        return getServerUrl() + "sdkactivity/activity.do?" + buildCommonQuery();
    }

    public static String getUserProtocolUrl() {
        // Needs both the CDN server and the platform set; getPlatform is dereferenced directly.
        String url = getCdnServer() + "agree/" + getPlatform().getAppConfig().getGameId() + "/user_protocol.html";
        DebugLog.logInfo("用户协议:" + url);
        return url;
    }

    public static String getPrivacyProtocolUrl() {
        String url = getCdnServer() + "agree/" + getPlatform().getAppConfig().getGameId() + "/user_protection_protocol.html";
        DebugLog.logInfo("隐私协议:" + url);
        return url;
    }

    public static GoogleSignInOptions buildGoogleSignInOptions() {
        // Requests the account id, an id token for the configured web client id, and the email.
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestIdToken(getWebClientId())
                .requestEmail()
                .build();
    }

    public static String getWebClientId() {
        // Empty before config arrives, so the id token request then gets an empty client id.
        return gameConfig != null ? gameConfig.getShareUrl() : "";
    }

    public static Observable<List<String>> getAreaCodes() {
        // Deferred so the cache check runs at each subscription, not when the Observable is built.
        // Any error in the chain ends with the built-in country-code list as the single item.
        return Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() {
                if (!TextUtils.isEmpty(AppConfig.cachedHostList)) {
                    return Observable.just(AppConfig.cachedHostList);
                }
                return SdkApi.getInstance().getAreaCode();
            }
        }).map(new Function<String, List<String>>() {
            @Override
            public List<String> apply(String response) {
                // The raw response is cached before parsing, so even a response that parses to an
                // empty list is reused later.
                AppConfig.cachedHostList = response;
                return ResponseParser.parseAreaCodes(response);
            }
        }).doOnNext(new Consumer<List<String>>() {
            @Override
            public void accept(List<String> list) {
                // An empty parsed list is filled in place with the built-in codes before it is
                // emitted.
                if (list.size() <= 0) {
                    list.addAll(SdkConstants.phoneCountryCodes);
                }
            }
        }).onErrorReturnItem(SdkConstants.phoneCountryCodes);
    }

    public static String buildPaymentUrl(String signSource) {
        // Parses the query of signSource and joins five named fields with ApiClient.joinParams.
        // The app secret is appended before MD5, and the hex digest goes into orderExtends.
        // buildPayUrl already ends with a question mark, so the encoded query is appended
        // directly.
        Map<String, String> params = UrlUtil.parseUrlParams(signSource);
        String signStr = ApiClient.joinParams(params, "sdkVersion", "userId", "money", "roleId", "productId");
        DebugLog.logInfo("H5 SIGN STR:" + signStr);
        String sign = Md5Util.md5Hex(signStr + CommonParams.getSecretKey());
        params.put("orderExtends", sign);
        return ServiceUrls.buildPayUrl() + UrlUtil.buildEncodedQuery(params, "utf-8");
    }

    public static Integer getProtocolVersionOrNull() {
        // Returns the same value as getProtocolVersion.
        return gameConfig != null ? gameConfig.getOrientation() : null;
    }

    public static Integer getPrivacyVersion() {
        // Read from the config's file size field; null before config arrives.
        return gameConfig != null ? gameConfig.getFileSize() : null;
    }
}
