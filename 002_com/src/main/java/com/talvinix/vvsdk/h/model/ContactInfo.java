package com.talvinix.vvsdk.h.model;

/**
 * 绑定/解绑手机参数
 */
public class ContactInfo {
    private String name; // userId
    private String email; // 手机号
    private String address; // 验证码
    private String phone; // 手机区号

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
