package com.talvinix.vvsdk.h.model;

/**
 * 实名认证参数
 */
public class AppCredentials {
    private String appId; // 真实姓名
    private String appKey; // 身份证号
    private String secret; // 手机号

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
