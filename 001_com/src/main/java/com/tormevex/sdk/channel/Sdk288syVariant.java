/*
 * Gives one channel's fixed settings to ChannelConfig callers. The constructor builds both objects
 * once: an SdkConfig with game id, app id and notice URL, and an SdkUserInfo with display name,
 * email and phone strings.
 */
package com.tormevex.sdk.channel;

import com.tormevex.sdk.config.SdkConfig;
import com.tormevex.sdk.config.SdkUserInfo;

public class Sdk288syVariant implements ChannelConfig {

    private SdkConfig sdkConfig = new SdkConfig();
    private SdkUserInfo themeConfig = new SdkUserInfo();

    public Sdk288syVariant() {
        // This replaces the SdkConfig made by the field initializer, while the initializer's
        // SdkUserInfo is filled in place.
        sdkConfig = new SdkConfig();
        sdkConfig.setGameId("288sy");
        sdkConfig.setAppId("4001234567");
        sdkConfig.setNoticeUrl("800012345");

        themeConfig.setDisplayName("sqwl_288_ic_flow");
        themeConfig.setEmail("sqwl_288_ic_flow_halfleft");
        themeConfig.setPhone("sqwl_288_ic_flow_halfright");
    }

    @Override
    public SdkConfig getAppConfig() {
        return sdkConfig;
    }

    @Override
    public SdkUserInfo getLogoConfig() {
        return themeConfig;
    }
}
