/*
 * Holds process-wide static request parameters and copies them into each request's map. Setup code
 * stores the app id, mcId, scId, platform id and secret key through the setters. fillCommonParams
 * writes those values, together with the device id, SDK version, fixed device type and anti
 * version, and the current game version, into the given map. The setters must therefore run before
 * requests are built, or null values are written. The platform id falls back to the game id in the
 * platform's AppConfig when it was never set.
 */
package com.talvinix.vvsdk.api3;

import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.DeviceUtils;
import com.tormevex.sdk.channel.SdkConstants;

import java.util.Map;

public class CommonParams {
    /**
     * Only readable through getSecretKey; fillCommonParams does not put it into the map.
     */
    private static String secretKey;

    // sdk版本号
    private static String sdkVersion = SdkConstants.version;

    private static String platformId;

    private static String appId;
    private static String mcId;
    private static String scId;
    /**
     * Read once when the class initialises and never reassigned, so it stays fixed for the
     * process.
     */
    private static String deviceId = DeviceUtils.getDeviceId();

    /**
     * sdk版本号
     */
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

    /**
     * 设备Id
     */
    public static String getDeviceId() {
        return deviceId;
    }

    /**
     * 设备类型
     */
    public static String getDeviceType() {
        return "1";
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        CommonParams.appId = appId;
    }

    public static void setSecretKey(String secretKey) {
        CommonParams.secretKey = secretKey;
    }

    public static String getSecretKey() {
        return secretKey;
    }

    public static void setPlatformId(String platformId) {
        CommonParams.platformId = platformId;
    }


    /**
     * Map.put replaces existing entries, so any values the caller already set for these keys are
     * overwritten; ids not yet set are passed as null.
     */
    public static void fillCommonParams(Map<String, String> params) {
        params.put("appId", appId);
        params.put("mcId", mcId);
        params.put("scId", scId);
        params.put("deviceId", deviceId);
        params.put("platformId", getPlatformId());
        params.put("deviceType", "1");
        params.put("sdkVersion", sdkVersion);
        params.put("antiVersion", "1");


        // apiVersion is the only key a caller can preset; if absent it defaults to 1.0.
        if (!params.containsKey("apiVersion")) {
            params.put("apiVersion", "1.0");
        }

        // Fetched from AppUtils2 on each call rather than held in a field.
        String gameVersion = AppUtils2.getFullVersion();
        params.put("gameVersion", gameVersion);
    }


    // 未设置时使用平台配置中的平台Id
    public static String getPlatformId() {
        // Evaluated on every call, so a later setPlatformId takes effect at once; while it is
        // null, the map gets the config's game id.
        return platformId == null ? AppConfig.getPlatform().getAppConfig().getGameId() : platformId;
    }

}
