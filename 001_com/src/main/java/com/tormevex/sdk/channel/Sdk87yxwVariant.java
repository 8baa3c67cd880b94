/*
 * Gives one channel's fixed settings to ChannelConfig callers. getAppConfig sets game id, server
 * and login URLs, platform and SDK package on an SdkConfig, with no app id. getLogoConfig sets
 * five named strings on an SdkUserInfo. Each object is built on the first request and kept in a
 * field.
 */
package com.tormevex.sdk.channel;

import com.tormevex.sdk.config.SdkConfig;
import com.tormevex.sdk.config.SdkUserInfo;

public class Sdk87yxwVariant implements ChannelConfig {

    private SdkConfig sdkConfig;
    private SdkUserInfo themeConfig;

    @Override
    public SdkConfig getAppConfig() {
        // The field is null only before the first call; later calls return the same object, so a
        // change one caller makes is seen by all later callers.
        if (sdkConfig == null) {
            sdkConfig = new SdkConfig();
            sdkConfig.setGameId("87yxwNew");
            sdkConfig.setServerUrl("vv");
            sdkConfig.setLoginUrl("common.info.vv");
            sdkConfig.setPlatform("com.talvinix.vvsdk.cpcheck");
            sdkConfig.setSdkPackage("com.talvinix.vvsdk");
        }

        return sdkConfig;
    }

    @Override
    public SdkUserInfo getLogoConfig() {
        if (themeConfig == null) {
            themeConfig = new SdkUserInfo();
            themeConfig.setRemark("sqwl_87yxw_user_center_tab_logo");
            themeConfig.setUserName("sqwl_87yxw_login_logo");
            themeConfig.setDisplayName("sqwl_87yxw_ic_flow");
            themeConfig.setEmail("sqwl_87yxw_ic_flow_halfleft");
            themeConfig.setPhone("sqwl_87yxw_ic_flow_halfright");
        }

        return themeConfig;
    }
}
