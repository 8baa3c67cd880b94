/*
 * Contract each channel class implements: one app settings object and one set of logo resource
 * names.
 */
package com.tormevex.sdk.channel;

import com.tormevex.sdk.config.SdkConfig;
import com.tormevex.sdk.config.SdkUserInfo;

public interface ChannelConfig {
    SdkConfig getAppConfig();
    SdkUserInfo getLogoConfig();
}
