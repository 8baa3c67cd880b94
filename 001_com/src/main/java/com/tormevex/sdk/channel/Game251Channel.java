/*
 * Holds the configuration for channel type 11, creating the app settings and the logo name set
 * lazily in their getters and caching them in fields.
 */
package com.tormevex.sdk.channel;

import com.tormevex.sdk.config.SdkConfig;
import com.tormevex.sdk.config.SdkUserInfo;

public class Game251Channel implements ChannelConfig {
    private SdkConfig appConfig;
    private SdkUserInfo logoConfig;
    @Override
    public SdkConfig getAppConfig() {
        // The first call sets six values, including an app id. Later calls skip this block because
        // the field is no longer null.
        if(appConfig == null){
            appConfig = new SdkConfig();
            appConfig.setGameId("251gameNew");
            appConfig.setServerUrl("vv");
            appConfig.setLoginUrl("common.info.vv");
            appConfig.setPlatform("com.talvinix.vvsdk.cpcheck");
            appConfig.setSdkPackage("com.talvinix.vvsdk");
            appConfig.setAppId("1234500005");
        }
        return appConfig;
    }

    @Override
    public SdkUserInfo getLogoConfig() {
        // All five logo fields are filled, each using the sqwl_251game_ prefix.
        if(logoConfig == null){
            logoConfig = new SdkUserInfo();
            logoConfig.setRemark("sqwl_251game_user_center_tab_logo");
            logoConfig.setUserName("sqwl_251game_login_logo");
            logoConfig.setDisplayName("sqwl_251game_ic_flow");
            logoConfig.setEmail("sqwl_251game_ic_flow_halfleft");
            logoConfig.setPhone("sqwl_251game_ic_flow_halfright");
        }
        return logoConfig;
    }
}
