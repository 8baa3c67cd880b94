/*
 * Static values chosen once, when the class initializes, from ChannelChecks. Later changes to
 * those checks do not update them.
 */
package com.talvinix.vvsdk.config;

import com.talvinix.vvsdk.session.ChannelChecks;

/**
 * 渠道相关的配置
 *
 */
public class ChannelConfig {

  /**
   * 平台标识字符串
   */
  public static String platformFlags;
  
  
  public static String openScheme;
  public static String openSchemeAlt;

  static {
    if(ChannelChecks.isTwsdk()){
      platformFlags = ";platformType/vvsdk;sdkFlag/showtime;sdkFlag/5uwanTw;prerogative;";
    }else{
      platformFlags = ";platformType/vvsdk;sdkFlag/showtime;prerogative;";
    }
    
    
    // The box build uses the same scheme for both fields.
    if(ChannelChecks.isBox76()){
      //76盒子
      openScheme = "open76box://";
      openSchemeAlt = "open76box://";
    }else{
      //一般sdk
      openScheme = "openedvv://";
      openSchemeAlt = "openedvv3://";
    }
    
  }

}
