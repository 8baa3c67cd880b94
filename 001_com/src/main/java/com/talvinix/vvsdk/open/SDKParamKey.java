package com.talvinix.vvsdk.open;

/**
 * 对外接口参数类型
 */
public class SDKParamKey {
    // 游戏参数
    public static final String GAME_PARAMS = "gameParams";
    // 支付参数
    public static final String PAY_INFO = "PAY_INFO";
    // 额外透传参数信息
    public static final String EXTRA_INFO = "EXTRA_INFO";
}
