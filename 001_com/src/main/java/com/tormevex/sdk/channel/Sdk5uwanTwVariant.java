/*
 * Gives one channel's fixed settings to ChannelConfig callers. Each object is built on the first
 * request and cached. The SdkConfig has game id, server and login URLs and platform, with neither
 * app id nor SDK package. The SdkUserInfo sets remark, display name, email and phone.
 */
package com.tormevex.sdk.channel;

import com.tormevex.sdk.config.SdkConfig;
import com.tormevex.sdk.config.SdkUserInfo;

public class Sdk5uwanTwVariant implements ChannelConfig {

    private SdkConfig sdkConfig;
    private SdkUserInfo themeConfig;

    @Override
    public SdkConfig getAppConfig() {
        if (sdkConfig == null) {
            sdkConfig = new SdkConfig();
            sdkConfig.setGameId("5uwanTw");
            sdkConfig.setServerUrl("vv");
            sdkConfig.setLoginUrl("common.info.vv");
            sdkConfig.setPlatform("com.talvinix.vvsdk.cpcheck");
        }

        return sdkConfig;
    }

    @Override
    public SdkUserInfo getLogoConfig() {
        if (themeConfig == null) {
            themeConfig = new SdkUserInfo();
            // Remark and display name get the same string, and user name is left at its initial
            // value.
            themeConfig.setRemark("sqwl_uniform_ic_flow");
            themeConfig.setDisplayName("sqwl_uniform_ic_flow");
            themeConfig.setEmail("sqwl_uniform_ic_flow_halfleft");
            themeConfig.setPhone("sqwl_uniform_ic_flow_halfright");
        }

        return themeConfig;
    }
}
