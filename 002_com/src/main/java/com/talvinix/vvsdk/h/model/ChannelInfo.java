package com.talvinix.vvsdk.h.model;

/**
 * 登出参数
 */
public class ChannelInfo {
    private String channel; // userId

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
