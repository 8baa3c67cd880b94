/*
 * Configuration for channel type 0, built entirely in the constructor. It is the fullest one here,
 * setting every app field the other channels use plus cache, logging, CDN, key and log values.
 */
package com.tormevex.sdk.channel;

import com.tormevex.sdk.config.SdkConfig;
import com.tormevex.sdk.config.SdkUserInfo;

public class VvChannel implements ChannelConfig {
    private SdkConfig appConfig = new SdkConfig();
    private SdkUserInfo logoConfig = new SdkUserInfo();

    public VvChannel(){
        appConfig = new SdkConfig();
        appConfig.setGameId("VVSdk");
        appConfig.setSdkKey("VV");
        appConfig.setCdnHost("Hey001");
        appConfig.setCdnPath("com.tormevex.app.client");
        appConfig.setServerUrl("vv");
        appConfig.setLoginUrl("common.info.vv");
        // Logging is turned off and caching on; no other shown channel calls these two setters.
        appConfig.setEnableLog(false);
        appConfig.setPlatform("com.talvinix.vvsdk.cpcheck");
        appConfig.setEnableCache(true);
        appConfig.setSdkPackage("com.talvinix.vvsdk");
        appConfig.setAppId("4001234567");
        appConfig.setNoticeUrl("800012345");
        appConfig.setLogUrl("vvyuyin");

        logoConfig.setRemark("sqwl_vv_user_center_tab_logo");
        // This login logo name breaks the sqwl_vv_ pattern. Among the shown channels, only this
        // one sets an alias.
        logoConfig.setUserName("sqwl_login_logo_v3");
        logoConfig.setDisplayName("sqwl_vv_ic_flow");
        logoConfig.setEmail("sqwl_vv_ic_flow_halfleft");
        logoConfig.setPhone("sqwl_vv_ic_flow_halfright");
        logoConfig.setAlias("sqwl_vv_ic_flow_long_click");
    }

    @Override
    public SdkConfig getAppConfig() {
        return appConfig;
    }

    @Override
    public SdkUserInfo getLogoConfig() {
        return logoConfig;
    }
}
