/*
 * Keeps the API and app base addresses taken from a MainConfig and builds endpoint URLs by
 * appending paths and, for most, the common query from AppConfig. applyConfig must run before the
 * builders: until then baseUrl and config are null, and buildRegistrationUrl reads config fields
 * directly.
 */
package com.talvinix.vvsdk.session;

import android.text.TextUtils;

import com.talvinix.vvsdk.model.MainConfig;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.PrefsUtil;

/**
 * 定义了主要的服务地址，在其它地方通过这里来获取。
 * 可动态配置。
 */
public class ServiceUrls {

    //接口地址
    private static String baseUrl;
    //app地址
    private static String appBaseUrl;

    private static MainConfig config;

    //应用配置
    public static void applyConfig(MainConfig config) {
        // A null config changes nothing, and an empty address field keeps the previous base.
        if (config==null) return;
        ServiceUrls.config=config;


        //保存app域名
        String appUrl = config.getBannerUrl();
        if (!TextUtils.isEmpty(appUrl)) {
            if (!appUrl.endsWith("/")) {
                appUrl += "/";
            }
            appBaseUrl = appUrl;
        }

        //保存接口域名
        String serviceUrl = config.getServiceUrl();
        if (!TextUtils.isEmpty(serviceUrl)) {
            if (!serviceUrl.endsWith("/")) {
                serviceUrl += "/";
            }
            baseUrl = serviceUrl;
        }

    }

    public static String getBaseUrl() {
        // A configured app address wins; otherwise an environment default, and an empty string
        // outside release and outer test.
        if (!TextUtils.isEmpty(appBaseUrl)) {
            return appBaseUrl;
        } else if (ChannelChecks.isReleaseEnv()) {
            return "http://logic.gamehub.example/";
        } else if (ChannelChecks.isOuterTestEnv()) {
            return "http://test-app3.gameportal.example/";
        } else {
            return "";
        }
    }

    //注册对话框
    public static String buildRegistrationUrl() {
       // Local versions default to empty text when never saved, while server versions and flags
       // come straight from config.
       String url = baseUrl +
               "RegistraDialog" +

               "?" +
               //构造本地协议版本号
               "userProtocolVersion=" + config.getOrientation() +
               "&userPrivateVersion=" + config.getFileSize() +
               "&localUserProtocolVersion=" + PrefsUtil.getString2("USER_PROTOCOL_VERSION", "") +
               "&localUserPrivateVersion=" + PrefsUtil.getString2("USER_PRIVACY_VERSION", "") +
               "&userProtocolUpdate=" + config.getClickCount() +
               "&userPrivateProtocolUpdate=" + config.getPriority() +
                //公共参数
               "&" + AppConfig.buildCommonQuery() +
                //cdn服务器
               "&cdnServer=" + AppConfig.getCdnServer();

        return url;
    }

    //支付接口
    public static String buildPayUrl() {
        // Appends "pay?" unless the base already ends in "?"; an empty or null base is returned as
        // it is.
        if (!TextUtils.isEmpty(baseUrl) && !baseUrl.endsWith("?")) {
            return baseUrl + "pay?";
        }
        return baseUrl;
    }

    //钱包接口
    public static String buildWalletUrl() {
        String walletUrl=baseUrl + "wallet/index"+"?"+AppConfig.buildCommonQuery();
        // The balance is formatted to two decimals, and the currency name falls back to
        // AppConfig's default.
        walletUrl+="&platformCoin="+ AppUtils2.formatTwoDecimals(AccountManager.getCurrentAccount().getPlatformCoin());
        //platformCoinName
        walletUrl+="&platformCoinName="+ AppConfig.getCurrencyName();


        return walletUrl;
    }

    //客服接口
    public static String buildServiceUrl() {
        String walletUrl=baseUrl + "service";
        return walletUrl;
    }



    /**
     * 领取礼包的url
     * @return 领取礼包的url
     */
    public static String buildGiftUrl(){
        return baseUrl + "gift/index?" + AppConfig.buildCommonQuery();

    }

}
