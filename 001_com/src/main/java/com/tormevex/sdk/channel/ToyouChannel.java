/*
 * Constructor-built configuration for channel type 35: a game id and three flow icon names,
 * returned unchanged by the getters.
 */
package com.tormevex.sdk.channel;

import com.tormevex.sdk.config.SdkConfig;
import com.tormevex.sdk.config.SdkUserInfo;

public class ToyouChannel implements ChannelConfig {
    private SdkConfig appConfig = new SdkConfig();
    private SdkUserInfo logoConfig = new SdkUserInfo();

    public ToyouChannel(){
        appConfig = new SdkConfig();
        appConfig.setGameId("toyou");
        // Center tab and login logo names are never set for this channel.
        logoConfig.setDisplayName("sqwl_toyou_ic_flow");
        logoConfig.setEmail("sqwl_toyou_ic_flow_halfleft");
        logoConfig.setPhone("sqwl_toyou_ic_flow_halfright");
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
