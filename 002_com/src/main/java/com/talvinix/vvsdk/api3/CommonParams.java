/*
 * Holds process-wide values that every signed API request carries and copies them into a request's
 * parameter map. Most values are static and set through setters before requests go out, while
 * deviceId and sdkVersion are read once when the class loads. buildRequest in ApiClient calls
 * fillCommonParams before signing and uses getSecretKey for the signature.
 */
package com.talvinix.vvsdk.api3;

import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.DeviceUtils;
import com.tormevex.sdk.channel.SdkConstants;

import java.util.Map;

/**
 * 公共参数
 */
public class CommonParams {

    private static String appId;
    private static String secretKey;
    private static String platformId;
    /**
     * Read once at class initialisation, so this value does not change for the life of the
     * process.
     */
    private static String deviceId = DeviceUtils.getDeviceId();
    private static String mcId;
    private static String scId;
    private static String sdkVersion = SdkConstants.version;

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static String getMcId() {
        return mcId;
    }

    public static void setMcId(String mcId) {
        CommonParams.mcId = mcId;
    }

    public static String getScId() {
        return scId;
    }

    public static void setScId(String scId) {
        CommonParams.scId = scId;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        CommonParams.appId = appId;
    }

    public static String getSecretKey() {
        return secretKey;
    }

    public static void setSecretKey(String secretKey) {
        CommonParams.secretKey = secretKey;
    }

    public static void setPlatformId(String platformId) {
        CommonParams.platformId = platformId;
    }

    public static String getDeviceType() {
        return "1";
    }

    /**
     * Overwrites these keys in the caller's map, which ApiClient then signs. Unset values are put
     * as null and later dropped by the empty checks in signing and body building. apiVersion is
     * the only key here that a caller can preset.
     */
    public static void fillCommonParams(Map<String, String> params) {
        params.put("appId", appId);
        params.put("mcId", mcId);
        params.put("scId", scId);
        params.put("deviceId", deviceId);
        params.put("platformId", getPlatformId());
        params.put("deviceType", "1");
        params.put("sdkVersion", getSdkVersion());
        params.put("antiVersion", "1");
        if(!params.containsKey("apiVersion")) {
            params.put("apiVersion", "1.0");
        }
        params.put("gameVersion", com.talvinix.vvsdk.util.AppUtils2.getFullVersion());
    }

    /**
     * A platformId set through the setter wins; otherwise the value is read from the current
     * platform config on each call.
     */
    public static String getPlatformId() {
        return platformId == null ? AppConfig.getPlatform().getConfig().getPlatformId() : platformId;
    }
}
