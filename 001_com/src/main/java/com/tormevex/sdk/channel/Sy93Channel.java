/*
 * Configuration for channel type 7, built lazily in each getter and cached in a field for later
 * calls.
 */
package com.tormevex.sdk.channel;

import com.tormevex.sdk.config.SdkConfig;
import com.tormevex.sdk.config.SdkUserInfo;

public class Sy93Channel implements ChannelConfig {

    private SdkConfig appConfig;
    private SdkUserInfo logoConfig;
    @Override
    public SdkConfig getAppConfig() {
        // Sets six values including an app id. Once appConfig is non-null, this block never runs
        // again for the instance.
        if(appConfig == null){
            appConfig = new SdkConfig();
            appConfig.setGameId("93syNew");
            appConfig.setServerUrl("vv");
            appConfig.setLoginUrl("common.info.vv");
            appConfig.setPlatform("com.talvinix.vvsdk.cpcheck");
            appConfig.setSdkPackage("com.talvinix.vvsdk");
            appConfig.setAppId("1234500001");
        }
        return appConfig;
    }

    @Override
    public SdkUserInfo getLogoConfig() {
        // The five logo fields are filled with sqwl_93sy_ names on the first call only.
        if(logoConfig == null){
            logoConfig = new SdkUserInfo();
            logoConfig.setRemark("sqwl_93sy_user_center_tab_logo");
            logoConfig.setUserName("sqwl_93sy_login_logo");
            logoConfig.setDisplayName("sqwl_93sy_ic_flow");
            logoConfig.setEmail("sqwl_93sy_ic_flow_halfleft");
            logoConfig.setPhone("sqwl_93sy_ic_flow_halfright");
        }
        return logoConfig;
    }
}
