package com.talvinix.vvsdk.h.model;

/**
 * 礼包列表参数
 */
public class TokenInfo {
    private String token; // userId

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
