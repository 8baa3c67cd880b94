package com.talvinix.vvsdk.h.model;

/**
 * 修改用户信息参数
 */
public class ServerAddress {
    private String address; // 昵称

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
