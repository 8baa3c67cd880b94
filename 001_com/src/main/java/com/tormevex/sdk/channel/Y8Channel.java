/*
 * Configuration for channel type 34, with app settings and logo names built lazily and cached per
 * instance.
 */
package com.tormevex.sdk.channel;

import com.tormevex.sdk.config.SdkConfig;
import com.tormevex.sdk.config.SdkUserInfo;

public class Y8Channel implements ChannelConfig {
    private SdkConfig appConfig;
    private SdkUserInfo logoConfig;
    @Override
    public SdkConfig getAppConfig() {
        // The game id is plain y8, without the New suffix that the other lazily built channels
        // here carry.
        if(appConfig == null){
            appConfig = new SdkConfig();
            appConfig.setGameId("y8");
            appConfig.setServerUrl("vv");
            appConfig.setLoginUrl("common.info.vv");
            appConfig.setPlatform("com.talvinix.vvsdk.cpcheck");
            appConfig.setSdkPackage("com.talvinix.vvsdk");
        }
        return appConfig;
    }

    @Override
    public SdkUserInfo getLogoConfig() {
        // As in Wan153, only the three flow icon names are set.
        if(logoConfig == null){
            logoConfig = new SdkUserInfo();
            logoConfig.setDisplayName("sqwl_y8_ic_flow");
            logoConfig.setEmail("sqwl_y8_ic_flow_halfleft");
            logoConfig.setPhone("sqwl_y8_ic_flow_halfright");
        }
        return logoConfig;
    }
}
