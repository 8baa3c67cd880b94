/*
 * Configuration for channel type 99, built once in the constructor, so both getters return the
 * same prebuilt objects on every call.
 */
package com.tormevex.sdk.channel;

import com.tormevex.sdk.config.SdkConfig;
import com.tormevex.sdk.config.SdkUserInfo;

public class Box76Channel implements ChannelConfig {
    private SdkConfig appConfig = new SdkConfig();
    private SdkUserInfo logoConfig = new SdkUserInfo();

    public Box76Channel(){
        appConfig = new SdkConfig();
        appConfig.setGameId("76box");
        // Only the three flow icon names are set; the center tab and login logo fields are never
        // assigned here.
        logoConfig.setDisplayName("sqwl_76sy_ic_flow");
        logoConfig.setEmail("sqwl_76sy_ic_flow_halfleft");
        logoConfig.setPhone("sqwl_76sy_ic_flow_halfright");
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
