/*
 * Gives one channel's fixed settings to ChannelConfig callers. Each object is built on the first
 * request and cached: an SdkConfig with game id, server and login URLs, platform and SDK package,
 * but no app id. The SdkUserInfo sets only display name, email and phone.
 */
package com.tormevex.sdk.channel;

import com.tormevex.sdk.config.SdkConfig;
import com.tormevex.sdk.config.SdkUserInfo;

public class Sdk339syNewVariant implements ChannelConfig {

    private SdkConfig sdkConfig;
    private SdkUserInfo themeConfig;

    @Override
    public SdkConfig getAppConfig() {
        if (sdkConfig == null) {
            sdkConfig = new SdkConfig();
            sdkConfig.setGameId("339syNew");
            sdkConfig.setServerUrl("vv");
            sdkConfig.setLoginUrl("common.info.vv");
            sdkConfig.setPlatform("com.talvinix.vvsdk.cpcheck");
            sdkConfig.setSdkPackage("com.talvinix.vvsdk");
        }

        return sdkConfig;
    }

    @Override
    public SdkUserInfo getLogoConfig() {
        // Remark and user name are never set here, so they keep whatever values a new SdkUserInfo
        // starts with.
        if (themeConfig == null) {
            themeConfig = new SdkUserInfo();
            themeConfig.setDisplayName("sqwl_288synew_ic_flow");
            themeConfig.setEmail("sqwl_288synew_ic_flow_halfleft");
            themeConfig.setPhone("sqwl_288synew_ic_flow_halfright");
        }

        return themeConfig;
    }
}
