/*
 * Constant keys for values a game supplies; each constant's text is the lookup key itself.
 */
package com.talvinix.vvsdk.open;

/**
 * 游戏提供的参数key
 */
public class SDKParamKey {

    /**
     * 支付信息key
     */
    public static final String PAY_INFO = "PAY_INFO";


    public static final String GAME_PARAMS = "gameParams";
    public static final String EXTRA_INFO = "EXTRA_INFO";
}
