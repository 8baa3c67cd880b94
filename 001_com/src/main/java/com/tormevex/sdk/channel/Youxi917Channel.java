/*
 * Configuration for channel type 13, built lazily: a null field means its getter has not run yet.
 */
package com.tormevex.sdk.channel;

import com.tormevex.sdk.config.SdkConfig;
import com.tormevex.sdk.config.SdkUserInfo;

public class Youxi917Channel implements ChannelConfig {
    private SdkConfig appConfig;
    private SdkUserInfo logoConfig;

    @Override
    public SdkConfig getAppConfig() {
        // The first call fills five values and stores the object. Without the null check, each
        // call would rebuild the object and hand out a different one.
        if(appConfig == null){
            appConfig = new SdkConfig();
            appConfig.setGameId("917youxiNew");
            appConfig.setServerUrl("vv");
            appConfig.setLoginUrl("common.info.vv");
            appConfig.setPlatform("com.talvinix.vvsdk.cpcheck");
            appConfig.setSdkPackage("com.talvinix.vvsdk");
        }
        return appConfig;
    }

    @Override
    public SdkUserInfo getLogoConfig() {
        // Five logo names, all prefixed sqwl_917youxi_, filled on the first call.
        if(logoConfig == null){
            logoConfig = new SdkUserInfo();
            logoConfig.setRemark("sqwl_917youxi_user_center_tab_logo");
            logoConfig.setUserName("sqwl_917youxi_login_logo");
            logoConfig.setDisplayName("sqwl_917youxi_ic_flow");
            logoConfig.setEmail("sqwl_917youxi_ic_flow_halfleft");
            logoConfig.setPhone("sqwl_917youxi_ic_flow_halfright");
        }
        return logoConfig;
    }
}
