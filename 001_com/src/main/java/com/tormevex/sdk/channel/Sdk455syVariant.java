/*
 * Gives one channel's fixed settings to ChannelConfig callers. The constructor builds both objects
 * once: an SdkConfig with game id, app id and notice URL, and an SdkUserInfo with all five strings
 * set. The getters return these same instances on every call.
 */
package com.tormevex.sdk.channel;

import com.tormevex.sdk.config.SdkConfig;
import com.tormevex.sdk.config.SdkUserInfo;

public class Sdk455syVariant implements ChannelConfig {

    private SdkConfig sdkConfig = new SdkConfig();
    private SdkUserInfo themeConfig = new SdkUserInfo();

    public Sdk455syVariant() {
        // This replaces the SdkConfig made by the field initializer, while the initializer's
        // SdkUserInfo is filled in place.
        sdkConfig = new SdkConfig();
        sdkConfig.setGameId("vv455sy");
        sdkConfig.setAppId("4001234567");
        sdkConfig.setNoticeUrl("800012345");

        themeConfig.setRemark("sqwl_455_user_center_tab_logo");
        themeConfig.setUserName("sqwl_455_login_logo");
        themeConfig.setDisplayName("sqwl_455_ic_flow");
        themeConfig.setEmail("sqwl_455_ic_flow_halfleft");
        themeConfig.setPhone("sqwl_455_ic_flow_halfright");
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
