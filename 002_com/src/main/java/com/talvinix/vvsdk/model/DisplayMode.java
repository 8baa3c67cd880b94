package com.talvinix.vvsdk.model;

/**
 * 平台心跳结果
 */
public class DisplayMode {
    // isGetRewardForSDKGameFirstLogin
    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
