/*
 * Configuration for channel type 2 whose two getters each build their object on first use and
 * return it unchanged afterwards.
 */
package com.tormevex.sdk.channel;

import com.tormevex.sdk.config.SdkConfig;
import com.tormevex.sdk.config.SdkUserInfo;

public class Csy9Channel implements ChannelConfig {
    private SdkConfig appConfig;
    private SdkUserInfo logoConfig;
    @Override
    public SdkConfig getAppConfig() {
        // Unlike most lazy channels here, this one sets an app id but never calls setSdkPackage.
        if(appConfig == null){
            appConfig = new SdkConfig();
            appConfig.setGameId("9csyNew");
            appConfig.setServerUrl("vv");
            appConfig.setLoginUrl("common.info.vv");
            appConfig.setPlatform("com.talvinix.vvsdk.cpcheck");
            appConfig.setAppId("1234500002");
        }
        return appConfig;
    }

    @Override
    public SdkUserInfo getLogoConfig() {
        // The five logo names share the sqwl_9csy_ prefix and differ only in their role suffix.
        if(logoConfig == null){
            logoConfig = new SdkUserInfo();
            logoConfig.setRemark("sqwl_9csy_user_center_tab_logo");
            logoConfig.setUserName("sqwl_9csy_login_logo");
            logoConfig.setDisplayName("sqwl_9csy_ic_flow");
            logoConfig.setEmail("sqwl_9csy_ic_flow_halfleft");
            logoConfig.setPhone("sqwl_9csy_ic_flow_halfright");
        }
        return logoConfig;
    }
}
