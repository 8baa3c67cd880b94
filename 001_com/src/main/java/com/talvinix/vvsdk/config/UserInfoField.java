package com.talvinix.vvsdk.config;

/**
 * 用户信息字段名.
 */
public enum UserInfoField {
  /**
   * Declaration order fixes ordinal(), so reordering the constants changes those values.
   */
  nickName, // 昵称
  liveDiamond,
  ingots,
  blackBean,
  idCard, // 身份证
  platVipTime; // 平台贵族剩余时间
}
