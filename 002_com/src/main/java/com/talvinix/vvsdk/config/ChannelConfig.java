/*
 * Holds the platform flag string and two URL schemes; the static initializer replaces the defaults
 * when ChannelChecks reports the Twsdk or Box76 channel.
 */
package com.talvinix.vvsdk.config;

import com.talvinix.vvsdk.session.ChannelChecks;

public class ChannelConfig
{
    public static String platformFlags = ";platformType/vvsdk;sdkFlag/showtime;prerogative;";
    public static String openScheme = "openedvv://";
    public static String openSchemeAlt = "openedvv3://";
    
    static
    {
        if (ChannelChecks.isTwsdk())
        {
            platformFlags = ";platformType/vvsdk;sdkFlag/showtime;sdkFlag/5uwanTw;prerogative;";
        }
        
        // Box76 sets both schemes to the same value.
        if (ChannelChecks.isBox76())
        {
            openScheme = "open76box://";
            openSchemeAlt = "open76box://";
        }
    }
}
