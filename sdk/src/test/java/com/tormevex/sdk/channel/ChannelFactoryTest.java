package com.tormevex.sdk.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tormevex.sdk.config.SdkConfig;
import com.tormevex.sdk.config.SdkUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Channels job (E): SQ_PLATFORM_FLAG → ChannelFactory → the channel's config and icon names. */
@RunWith(RobolectricTestRunner.class)
public class ChannelFactoryTest {

    @Test
    public void knownFlagGivesItsChannelConfig() {
        ChannelConfig channel = ChannelFactory.createChannel(4);
        assertTrue(channel instanceof PywanChannel);
        SdkConfig config = channel.getAppConfig();
        assertEquals("pywanNew", config.getGameId());
        assertEquals(SdkConstants.apiHosts, config.getWhiteList());
        assertEquals(SdkConstants.devHosts, config.getHostList());
        assertEquals("3.5.2", config.getMainHost());
        SdkUserInfo logos = channel.getLogoConfig();
        assertEquals("sqwl_pywan_login_logo", logos.getUserName());
        assertEquals("sqwl_pywan_ic_flow", logos.getPreferredName());
    }

    @Test
    public void unknownFlagGivesNull() {
        assertNull(ChannelFactory.createChannel(36));
        assertNull(ChannelFactory.createChannel(-1));
    }
}
