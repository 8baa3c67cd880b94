/*
 * Supplies the settings for channel type 9: app settings and logo resource names, each created on
 * its first request and cached in a field.
 */
package com.tormevex.sdk.channel;

import com.tormevex.sdk.config.SdkConfig;
import com.tormevex.sdk.config.SdkUserInfo;

public class Channel168 implements ChannelConfig {
    private SdkConfig appConfig;
    private SdkUserInfo logoConfig;
    @Override
    public SdkConfig getAppConfig() {
        // This runs once per instance, and no app id setter is called, unlike in Bqwan or Game251.
        if(appConfig == null){
            appConfig = new SdkConfig();
            appConfig.setGameId("168New");
            appConfig.setServerUrl("vv");
            appConfig.setLoginUrl("common.info.vv");
            appConfig.setPlatform("com.talvinix.vvsdk.cpcheck");
            appConfig.setSdkPackage("com.talvinix.vvsdk");
        }
        return appConfig;
    }

    @Override
    public SdkUserInfo getLogoConfig() {
        // All five logo names follow one pattern: sqwl_168_ plus a role suffix.
        if(logoConfig == null){
            logoConfig = new SdkUserInfo();
            logoConfig.setRemark("sqwl_168_user_center_tab_logo");
            logoConfig.setUserName("sqwl_168_login_logo");
            logoConfig.setDisplayName("sqwl_168_ic_flow");
            logoConfig.setEmail("sqwl_168_ic_flow_halfleft");
            logoConfig.setPhone("sqwl_168_ic_flow_halfright");
        }
        return logoConfig;
    }
}
