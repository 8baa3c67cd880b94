/*
 * Configuration for channel type 4, whose app settings and logo names are created on the first
 * getter call and cached in fields for later calls.
 */
package com.tormevex.sdk.channel;

import com.tormevex.sdk.config.SdkConfig;
import com.tormevex.sdk.config.SdkUserInfo;

public class PywanChannel implements ChannelConfig {

    private SdkConfig appConfig;
    private SdkUserInfo logoConfig;
    @Override
    public SdkConfig getAppConfig() {
        // Only four values are set: this channel is given neither an app id nor an SDK package.
        if(appConfig == null){
            appConfig = new SdkConfig();
            appConfig.setGameId("pywanNew");
            appConfig.setServerUrl("vv");
            appConfig.setLoginUrl("common.info.vv");
            appConfig.setPlatform("com.talvinix.vvsdk.cpcheck");
        }
        return appConfig;
    }

    @Override
    public SdkUserInfo getLogoConfig() {
        // All five logo fields are set, each prefixed sqwl_pywan_, and the object is reused on
        // every later call.
        if(logoConfig == null){
            logoConfig = new SdkUserInfo();
            logoConfig.setRemark("sqwl_pywan_user_center_tab_logo");
            logoConfig.setUserName("sqwl_pywan_login_logo");
            logoConfig.setDisplayName("sqwl_pywan_ic_flow");
            logoConfig.setEmail("sqwl_pywan_ic_flow_halfleft");
            logoConfig.setPhone("sqwl_pywan_ic_flow_halfright");
        }
        return logoConfig;
    }
}
