/*
 * Configuration for channel type 30, fully built in the constructor, so the getters simply return
 * the stored objects.
 */
package com.tormevex.sdk.channel;

import com.tormevex.sdk.config.SdkConfig;
import com.tormevex.sdk.config.SdkUserInfo;

public class Sy255Channel implements ChannelConfig {
    private SdkConfig appConfig = new SdkConfig();
    private SdkUserInfo logoConfig = new SdkUserInfo();

    public Sy255Channel(){
        appConfig = new SdkConfig();
        // Only game id, app id and notice value are set. The app id and notice value match those
        // in Sy975, Sy998 and VvChannel.
        appConfig.setGameId("255sy");
        appConfig.setAppId("4001234567");
        appConfig.setNoticeUrl("800012345");

        logoConfig.setRemark("sqwl_255_user_center_tab_logo");
        logoConfig.setUserName("sqwl_255_login_logo");
        logoConfig.setDisplayName("sqwl_255_ic_flow");
        logoConfig.setEmail("sqwl_255_ic_flow_halfleft");
        logoConfig.setPhone("sqwl_255_ic_flow_halfright");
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
