/*
 * Configuration for channel type 22; both getters build their objects on the first call and cache
 * them in fields.
 */
package com.tormevex.sdk.channel;

import com.tormevex.sdk.config.SdkConfig;
import com.tormevex.sdk.config.SdkUserInfo;

public class Wan153Channel implements ChannelConfig {
    private SdkConfig appConfig;
    private SdkUserInfo logoConfig;
    @Override
    public SdkConfig getAppConfig() {
        // Five values are set, with no app id.
        if(appConfig == null){
            appConfig = new SdkConfig();
            appConfig.setGameId("153wanNew");
            appConfig.setServerUrl("vv");
            appConfig.setLoginUrl("common.info.vv");
            appConfig.setPlatform("com.talvinix.vvsdk.cpcheck");
            appConfig.setSdkPackage("com.talvinix.vvsdk");
        }
        return appConfig;
    }

    @Override
    public SdkUserInfo getLogoConfig() {
        // Only the three flow icon names are set; the center tab and login logo fields are never
        // assigned on the new SdkUserInfo.
        if(logoConfig == null){
            logoConfig = new SdkUserInfo();
            logoConfig.setDisplayName("sqwl_153wan_ic_flow");
            logoConfig.setEmail("sqwl_153wan_ic_flow_halfleft");
            logoConfig.setPhone("sqwl_153wan_ic_flow_halfright");
        }
        return logoConfig;
    }
}
