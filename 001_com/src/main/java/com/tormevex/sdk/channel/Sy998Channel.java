/*
 * Configuration for channel type 32, assembled in the constructor; both getters return those
 * prebuilt objects without further work.
 */
package com.tormevex.sdk.channel;

import com.tormevex.sdk.config.SdkConfig;
import com.tormevex.sdk.config.SdkUserInfo;

public class Sy998Channel implements ChannelConfig {
    private SdkConfig appConfig = new SdkConfig();
    private SdkUserInfo logoConfig = new SdkUserInfo();

    public Sy998Channel(){
        appConfig = new SdkConfig();
        // Sets the same three app fields as Sy255 and Sy975, differing only in game id, and then
        // all five logo names with the sqwl_998_ prefix.
        appConfig.setGameId("998sy");
        appConfig.setAppId("4001234567");
        appConfig.setNoticeUrl("800012345");

        logoConfig.setRemark("sqwl_998_user_center_tab_logo");
        logoConfig.setUserName("sqwl_998_login_logo");
        logoConfig.setDisplayName("sqwl_998_ic_flow");
        logoConfig.setEmail("sqwl_998_ic_flow_halfleft");
        logoConfig.setPhone("sqwl_998_ic_flow_halfright");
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
