/*
 * Derives service URLs from the server config passed to applyConfig, storing two base URLs that
 * always end with a slash. The builders join these bases with fixed paths and usually
 * AppConfig.buildCommonQuery. applyConfig has to run before the builders: buildRegistrationUrl
 * reads config fields directly, and the others depend on baseUrl being set.
 */
package com.talvinix.vvsdk.session;

import android.text.TextUtils;

import com.talvinix.vvsdk.model.MainConfig;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.PrefsUtil;

public class ServiceUrls {
    private static String baseUrl;
    private static String appBaseUrl;
    private static MainConfig config;

    /**
     * A null config is ignored. An empty URL in the config keeps the earlier base, while the
     * stored config reference is always replaced.
     */
    public static void applyConfig(MainConfig cfg) {
        if (cfg == null) {
            return;
        }
        config = cfg;
        String url = cfg.getBannerUrl();
        if (!TextUtils.isEmpty(url)) {
            appBaseUrl = url.endsWith("/") ? url : url + "/";
        }
        String serviceUrl = cfg.getServiceUrl();
        if (!TextUtils.isEmpty(serviceUrl)) {
            baseUrl = serviceUrl.endsWith("/") ? serviceUrl : serviceUrl + "/";
        }
    }

    /**
     * Uses the config's banner URL first, then a fixed default for the release or outer-test
     * environment, and otherwise an empty string.
     */
    public static String getBaseUrl() {
        if (!TextUtils.isEmpty(appBaseUrl)) {
            return appBaseUrl;
        }
        if (ChannelChecks.isReleaseEnv()) {
            return "http://logic.app.playhub.example/";
        }
        if (ChannelChecks.isOuterTestEnv()) {
            return "http://test-app3.gameportal.example/";
        }
        return "";
    }

    public static String buildRegistrationUrl() {
        // Sends the remote and locally saved protocol and privacy versions plus both update flags;
        // config is dereferenced, so applyConfig must have received a non-null config.
        return baseUrl + "RegistraDialog?" + "userProtocolVersion=" + config.getOrientation() + "&userPrivateVersion=" + config.getFileSize() + "&localUserProtocolVersion=" + PrefsUtil.getString2("USER_PROTOCOL_VERSION", "") + "&localUserPrivateVersion=" + PrefsUtil.getString2("USER_PRIVACY_VERSION", "") + "&userProtocolUpdate=" + config.getClickCount() + "&userPrivateProtocolUpdate=" + config.getPriority() + "&" + AppConfig.buildCommonQuery() + "&cdnServer=" + AppConfig.getCdnServer();
    }

    public static String buildPayUrl() {
        // An empty base, or one already ending in a question mark, comes back unchanged; otherwise
        // pay? is appended so buildPaymentUrl can add its query directly.
        if (TextUtils.isEmpty(baseUrl) || baseUrl.endsWith("?")) {
            return baseUrl;
        }
        return baseUrl + "pay?";
    }

    public static String buildWalletUrl() {
        // The balance is formatted to two decimals, and the currency name comes from AppConfig.
        return baseUrl + "wallet/index?" + AppConfig.buildCommonQuery() + "&platformCoin=" + AppUtils2.formatTwoDecimals(AccountManager.getCurrentAccount().getBalance()) + "&platformCoinName=" + AppConfig.getCurrencyName();
    }

    public static String buildServiceUrl() {
        return baseUrl + "service";
    }

    public static String buildGiftUrl() {
        return baseUrl + "gift/index?" + AppConfig.buildCommonQuery();
    }
}
