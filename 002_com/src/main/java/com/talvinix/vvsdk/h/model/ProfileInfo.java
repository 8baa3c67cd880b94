package com.talvinix.vvsdk.h.model;

/**
 * 快速注册参数
 */
public class ProfileInfo {
    private String avatar; // 密码

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
