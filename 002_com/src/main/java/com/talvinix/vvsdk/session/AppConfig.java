/*
 * Static holder for the SDK's runtime configuration: server addresses, feature flags, device info
 * and the MainConfig received from the server, plus builders that turn these into web page URLs.
 * While no MainConfig is set, the feature checks return false and the main and secondary bases
 * return an empty string, so callers get defaults until configuration arrives. Most page URLs
 * append buildCommonQuery, which adds account and role fields only when AccountManager reports a
 * signed-in user. getAreaCodes keeps the raw area-code response in a static string so that later
 * subscriptions skip the network request.
 */
package com.talvinix.vvsdk.session;

import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.talvinix.vvsdk.api3.ApiClient;
import com.talvinix.vvsdk.api3.CommonParams;
import com.talvinix.vvsdk.api3.ResponseParser;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.model.MainConfig;
import com.talvinix.vvsdk.model.MainConfig.ServiceInfo;
import com.talvinix.vvsdk.bean.DeviceInfo;
import com.talvinix.vvsdk.storage.AccountStore;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.PrefsUtil;
import com.talvinix.vvsdk.util.StringUtil;
import com.talvinix.vvsdk.util.UrlUtil;
import com.talvinix.vvsdk.util.Validator;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.open.UserExtraData;
import com.tormevex.sdk.channel.ChannelConfig;
import com.tormevex.sdk.channel.SdkConstants;
import com.tormevex.sdk.rx.core.Observable;
import com.tormevex.sdk.rx.core.ObservableSource;
import com.tormevex.sdk.rx.core.functions.ActionConsumer;
import com.tormevex.sdk.rx.core.functions.Function;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 此类保存了app运营的各种内存数据，方便经常需要调用的地方使用。
 */
public class AppConfig {
    public static boolean debug = false;

    public static boolean enabled = false;
    //是否可以游客登录。初始化完成时置为true。
    private static boolean guestEnabled = false;
    //是否需要自动登录。
    private static boolean autoLoginEnabled = true;
    //协议是否已经阅读过了。此值影响自动登录。
    private static boolean protocolShown = false;
    //渠道配置
    private static MainConfig gameConfig;
    private static String serverUrl;//旧的.do接口地址
    private static String cdnServer;//文件服务器地址，存放用户协议文件
    private static String baseUrl;//服务接口地址
    public static boolean isSuspended() {
        return suspended;
    }

    public static void setSuspended(boolean suspended) {
        AppConfig.suspended = suspended;
    }

    private static boolean suspended = false;
    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * 获取 服务器 host（协议和域名部分）
     * @return
     */
    public static String getBaseHost() {
        String baseUrl = getBaseUrl();
        String serviceHost="";
        if (!StringUtil.isEmpty(baseUrl)) {
            String[] urlSegments = baseUrl.split("/");
            if (urlSegments.length >= 3) {
                // 组合协议和域名部分
                serviceHost = urlSegments[0] + "//" + urlSegments[2];

            }else{
                serviceHost=baseUrl;
            }
        }

        // A null or empty base URL yields an empty string.
        return serviceHost;
    }


    private static ChannelConfig platform;
    //协议是否已确认
    private static boolean agreementChecked = false;
    public static boolean hasBaseUrl() {
        return !TextUtils.isEmpty(baseUrl);
    }

    public static void setBaseUrl(String baseUrl) {
        // Empty input is ignored and the earlier value stays, while a malformed value is replaced
        // by the default.
        if(TextUtils.isEmpty(baseUrl)){
            return;
        }
        //检验接口地址是否合法。如果非法，则启用默认值。
        if (!Validator.isHttpUrl(baseUrl)){
            // A value that fails Validator.isHttpUrl is replaced by a fixed default address
            // instead of being rejected.
            baseUrl="http://www.gameportal.example";
        }

        AppConfig.baseUrl = baseUrl;
    }

    public static DeviceInfo getUserInfo() {
        // A new empty DeviceInfo on each call while none is set, so changes made to it are not
        // kept.
        if(userInfo==null){
            return new DeviceInfo();
        }
        return userInfo;
    }

    public static void setUserInfo(DeviceInfo userInfo) {
        AppConfig.userInfo = userInfo;
    }

    //设备信息
    private static DeviceInfo userInfo;


    public static void setGameConfig(MainConfig config) {
        AppConfig.gameConfig = config;
    }

    public static String getAppName() {
        // The value comes from the config's hotline field; an empty string while it is unset.
        if (gameConfig != null && !TextUtils.isEmpty(gameConfig.getHotline())) {
            return gameConfig.getHotline();
        }
        return "";
    }

    public static boolean isRealNameRequired() {
        // Only buildType 1 turns this on; no config means false.
        return gameConfig != null && gameConfig.getBuildType()==1;
    }

    public static Integer getProtocolVersion() {
        if (gameConfig != null) {
            return gameConfig.getOrientation();
        }
        return null;
    }

    public static boolean needsAgreementUpdate() {
        if (gameConfig != null) {
            // twsdk never requests an agreement update.
            if(ChannelChecks.isTwsdk()){
                return false;
            }
            // Locally stored versions; null when never saved.
            String localUserProtocolVersion = PrefsUtil.getString2("USER_PROTOCOL_VERSION", null);
            String localUserPrivateVersion = PrefsUtil.getString2("USER_PRIVACY_VERSION", null);
            Integer userProtocolVersion = gameConfig.getOrientation();
            Integer userPrivacyVersion = gameConfig.getFileSize();

            // Without both server versions there is nothing to compare, so no update is requested.
            if (userProtocolVersion == null || userPrivacyVersion == null) {
                return false;
            }

            // Neither local version stored means the agreement is shown regardless of the update
            // flags.
            if (TextUtils.isEmpty(localUserProtocolVersion) && TextUtils.isEmpty(localUserPrivateVersion)) {
                return true;
            }

            // A changed version alone is not enough: the matching flag, clickCount for the
            // protocol and priority for privacy, must equal 1. Example: server protocol 3, local
            // "2" and clickCount 0 give false for the protocol part.
            boolean userProtocolUpdated = !String.valueOf(userProtocolVersion).equals(localUserProtocolVersion) && gameConfig.getClickCount() == 1;
            boolean userPrivacyUpdated = !String.valueOf(userPrivacyVersion).equals(localUserPrivateVersion) && gameConfig.getPriority() == 1;
            return userProtocolUpdated || userPrivacyUpdated;
        }
        return false;
    }

    /**
     * Each feature switch is on only when its MainConfig field equals exactly 1, and off while no
     * config is set.
     */
    public static boolean isAdEnabled() {
        return gameConfig != null && gameConfig.getLoginType2()==1;
    }

    public static boolean isPayEnabled() {
        return gameConfig != null && gameConfig.getMinCount()==1;
    }

    public static boolean isAntiAddictionEnabled() {
        return gameConfig != null && gameConfig.getApiLevel()==1;
    }

    public static boolean isFloatingEnabled() {
        return gameConfig != null && gameConfig.getRetryCount()==1;
    }

    //轮询间隔，默认60秒
    public static int getPollIntervalMillis() {
        // The config value is returned as-is with no range or zero check; the 60000 ms default
        // applies only while no config is set.
        return gameConfig != null ? gameConfig.getDefaultTab() : 60 * 1000;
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

    public static void setPlatform(ChannelConfig platformConfig) {
        platform = platformConfig;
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

    //判断 卡券功能是否开启
    public static boolean isCouponEnabled() {
        return couponEnabled;
    }

    public static void setCouponEnabled(boolean couponEnabled) {
        AppConfig.couponEnabled = couponEnabled;
    }

    private static boolean couponEnabled = false;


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

    //货币名称
    public static String getCurrencyName(){
        String name=null;
        try {
            // Any exception here, including a null platform or app config, is printed and falls
            // through to the default name.
            name= AppConfig.getPlatform().getAppConfig().getCoinName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty or missing name falls back to a fixed default name.
        if (TextUtils.isEmpty(name)) {
            name = "\u5e73\u53f0\u5e01";
        }
        return name;
    }

    public static void finishInit() {
        // Guest login is allowed only from this point on.
        AppConfig.setGuestEnabled(true);
        SdkEvents.publishInitSuccess();
        // Device info is marked collected the first time init finishes; later calls leave it as it
        // is.
        if (!AccountStore.getInstance().isDeviceInfoCollected()) {
            AccountStore.getInstance().setDeviceInfoCollected();
        }

    }


    /**
     * 构造公共参数
     *
     * @return
     */

    public static String buildCommonQuery() {
        // getPlatform must already be set, otherwise this line throws a NullPointerException; the
        // values up to the role fields are appended without URL encoding.
        String q = "gameId=" + CommonParams.getAppId() + "&platformId=" + AppConfig.getPlatform().getAppConfig().getPlatformId();
        q += "&deviceType=1";
        q += "&" + "deviceId" + "=" + CommonParams.getDeviceId();
        q += "&" + "sdkVersion" + "=" + CommonParams.getSdkVersion();
        q += "&" + "mcId" + "=" + CommonParams.getMcId();
        q += "&" + "scId" + "=" + CommonParams.getScId();
        q += "&" + "antiVersion" + "=" + CommonParams.getAntiVersion();
        q += "&gameVersion=" + AppUtils2.getFullVersion();
        // userId and token appear only for a signed-in account.
        if (AccountManager.hasCurrentAccount()) {
            q += "&userId=" + AccountManager.getCurrentAccount().getUserId();
            q += "&token=" + AccountManager.getCurrentAccount().getToken();
            try {
            UserExtraData userExtraData= AccountManager.getCurrentAccount().getUserExtraData();
            if(userExtraData!=null){
                // URLEncoder.encode throws on a null value, so each of these role fields must be
                // set whenever extra data exists.
                q += "&zoneId=" + URLEncoder.encode(userExtraData.getServerID(),"utf-8");
                q += "&zoneName=" + URLEncoder.encode(userExtraData.getServerName(),"utf-8");
                q += "&roleId=" + URLEncoder.encode(userExtraData.getRoleID(),"utf-8");
                q += "&roleName=" + URLEncoder.encode(userExtraData.getRoleName(),"utf-8");
                q += "&roleLevel="+userExtraData.getRoleLevel()+"";
            }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return q;
    }



    //视频房间列表
    public static String getVideoRoomListUrl() {
        // getMainBase ends with a slash when set, so the path joins directly; with no config the
        // result starts with the path alone.
        return getMainBase()+"sdk/videoRoomList/videoRoomList/index.html?" + buildCommonQuery();

    }

    //  广场
    public static String getSquareUrl() {

        return  getMainBase()+"sdk/square/index.html?"+ buildCommonQuery();
    }
    //  福利
    public static String getWelfareUrl() {

        return  getMainBase()+"sdk/welfare/welfare/index.html?"+ buildCommonQuery();
    }
    //  资讯
    public static String getInfoPageUrl() {
        return getServerUrl() + "sdkinfor/inforPage.do?" + buildCommonQuery();
    }



    // VIP
    public static String getVipUrl() {
        if("wasai".equalsIgnoreCase("sq")){
            return getMemberUrl();
        }else{
            //  vip
            return getMainBase()+"sdk/vip/vip/index.html?"+ buildCommonQuery();
        }

    }
    // 会员
    public static String getMemberUrl() {
        // Unlike buildCommonQuery, userId is added whether or not an account is signed in.
        String q = "gameId=" + CommonParams.getAppId() + "&platformId=" + AppConfig.getPlatform().getAppConfig().getPlatformId();
        q += "&userId=" + AccountManager.getCurrentAccount().getUserId();
        q += "&deviceType=1";
        q += "&" + "deviceId" + "=" + CommonParams.getDeviceId();
        q += "&" + "sdkVersion" + "=" + CommonParams.getSdkVersion();
        q += "&gameVersion=" + AppUtils2.getFullVersion();

        return getServerUrl() + "sdkmember/member.do?" + q;
    }
    //获取二级域名地址
    public static String getSecondaryBase() {
        // A trailing slash is added when missing; an empty or null config value is returned
        // unchanged.
        if (gameConfig != null) {
            //最后需要确保出现“/”
            String baseUrl = gameConfig.getIconUrl();
            if (!TextUtils.isEmpty(baseUrl)) {
                if (!baseUrl.endsWith("/")) {
                    baseUrl += "/";
                }
            }
            return baseUrl;

        }
        return "";
    }


    //获取主域名地址  获取一级域名的地址
    public static String getMainBase() {
        // The page builders append paths straight after this value, so the trailing slash added
        // here is what separates them.
        if (gameConfig != null) {
            //最后需要确保出现“/”
            String baseUrl = gameConfig.getHomeUrl();
            if (!TextUtils.isEmpty(baseUrl)) {
                if (!baseUrl.endsWith("/")) {
                    baseUrl += "/";
                }
            }
            return baseUrl;

        }
        return "";
    }

    /**
     * 构建修改账号备注的url
     * @param remark 备注
     * @param account 账号
     * @return 修改账号备注的url
     */
    public static String buildAccountRemarkUrl(String remark, String account){
        // Empty values are left out of the map rather than sent empty.
        Map<String,String> params = new HashMap<>();
        if (!TextUtils.isEmpty(account)){
            params.put("loginAccount", account);
        }
        if (!TextUtils.isEmpty(remark)){
            params.put("remark", remark);
        }
        return buildSignedUrl(params);
    }

    /**
     * 用于修改账号备注
     * @param map 请求参数，一般是loginAccount和remark
     * @return 构建完修改备注的url
     */
    public static String buildSignedUrl(Map<String, String> map){

        // A null or empty map, or one that builds to an empty query, gives the default URL alone.
        if (map!=null&&map.size()>0){

            String paramsStr= UrlUtil.buildQuery(map);
            if (!TextUtils.isEmpty(paramsStr)){
                //不需要加密
               return buildDefaultUrl()+"&"+paramsStr;
            }
        }
        return buildDefaultUrl();
    }

    public static String buildDefaultUrl() {
        // buildServiceUrl ends with "service", so the query follows it directly.
        return ServiceUrls.buildServiceUrl()+"?" + buildCommonQuery();
    }

    /**
     * 构建问题反馈地址。
     * @return
     */
    @Deprecated
    public static String getQuestionsUrl() {
        String realUrl = buildDefaultUrl();
        realUrl = realUrl.replace("service_n.do", "questions.do");
        return realUrl;
    }

    // 个人中心
    public static String getMoreUrl() {
        return getServerUrl() + "sdkmore/more.do?" + buildCommonQuery();
    }
// 活动
    public static String getActivityUrl() {
        return getServerUrl() + "sdkactivity/activity.do?" + buildCommonQuery();
    }
    //用户协议
    public static String getUserProtocolUrl(){
        // The CDN address is joined without adding a slash, and the platform id picks the
        // per-platform folder.
        String userProtocolUrl =getCdnServer()+"agree/"+getPlatform().getAppConfig().getPlatformId()+"/user_protocol.html";
        DebugLog.logInfo("用户协议:"+userProtocolUrl);

        return userProtocolUrl;
    }
    //隐私协议
    public static String getPrivacyProtocolUrl(){
        String privacyProtocolUrl =getCdnServer()+"agree/"+getPlatform().getAppConfig().getPlatformId()+"/user_protection_protocol.html";
        DebugLog.logInfo("隐私协议:"+privacyProtocolUrl);

        return privacyProtocolUrl;
    }
    public static String getDefaultHost(){
        // Returns null rather than an empty string when unset, unlike getMainBase.
        if(gameConfig!=null &&!TextUtils.isEmpty(gameConfig.getFileName())){
            //最后需要确保出现“/”
            String fileName = gameConfig.getFileName();
            if (!fileName.endsWith("/")) {
                fileName= fileName+ "/";
            }

            return fileName;
        }
        return null;
    }
    public static ServiceInfo getProtocolInfo() {
        if (gameConfig != null&&gameConfig.getServiceInfo()!=null) {
            return gameConfig.getServiceInfo();
        }

        return null;
    }

    public static String getWebClientId(){

        if(gameConfig!=null){
            // The share URL field is what is handed to Google Sign-In as the web client id.
            return gameConfig.getShareUrl();
        }
        return "";
    }
    public static GoogleSignInOptions buildGoogleSignInOptions(){
        // The id token is requested for the client id from getWebClientId, which is an empty
        // string while no config is set.
        return new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)

                .requestId()
                .requestIdToken(AppConfig.getWebClientId())
                .requestEmail()
                .build();
    }
    /**
     * 获取手机区号列表
     * @return
     */
    private static String cachedHostList = null; //  手机区号

    public static Observable<List<String>> getAreaCodes() {
        Observable<List<String>> mAreaCodeObservable;
        // defer delays the cache check until subscription, so each subscriber sees the cache as it
        // is at that moment.
        mAreaCodeObservable = Observable
                .defer(new Callable<ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> call() {
                        if (!TextUtils.isEmpty(AppConfig.cachedHostList)) {
                            return Observable.just(cachedHostList);
                        }
                        return SdkApi.getInstance().getAreaCode();
                    }
                })
                .map(new Function<String, List<String>>() {
                    @Override
                    public List<String> apply(String result) {
                        // The raw response is cached before parsing, so a response that parses to
                        // an empty list is still cached and reused by later calls.
                        cachedHostList = result;
                        return ResponseParser.parseAreaCodes(result);
                    }
                })
                .doOnNext(new ActionConsumer<List<String>>() {
                    @Override
                    public void accept(List<String> hosts) {
                        if (hosts.size() <= 0) {
                            // An empty result is filled in place with the built-in code list, so
                            // the list from ResponseParser must be modifiable.
                            hosts.addAll(SdkConstants.phoneCountryCodes);
                        }
                    }
                })
                .onErrorReturnItem(SdkConstants.phoneCountryCodes);
        return mAreaCodeObservable;
    }


    public static String buildPaymentUrl(String paymentToekn) {

        // The payment token is read as a query string and parsed into a parameter map.
        Map<String, String> params = UrlUtil.parseUrlParams(paymentToekn);

        // The five named parameters are joined in this order, the secret key is appended, and the
        // MD5 hex of that string is added as orderExtends.
        String signStr = ApiClient.joinParams(params, "sdkVersion", "userId", "money", "roleId", "productId");
        DebugLog.logInfo("H5 SIGN STR:" + signStr);
        String orderExtendsSign = com.talvinix.vvsdk.util.Md5Util.md5Hex(signStr + CommonParams.getSecretKey());
        params.put("orderExtends", orderExtendsSign);

        // buildPayUrl normally ends in "pay?", so the encoded parameters follow directly.
        return ServiceUrls.buildPayUrl()+ UrlUtil.buildEncodedQuery(params, "utf-8");
    }

    /**
     * Returns the same value as getProtocolVersion.
     */
    public static Integer getUserProtocolVersion() {

        if ( gameConfig != null) {
            return gameConfig.getOrientation();
        }
        return null;
    }

    public static Integer getUserPrivacyVersion() {

        if ( gameConfig != null) {
            return gameConfig.getFileSize();
        }
        return null;
    }
}
