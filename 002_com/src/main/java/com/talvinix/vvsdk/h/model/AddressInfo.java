package com.talvinix.vvsdk.h.model;

/**
 * 注册参数
 */
public class AddressInfo {
    private String city; // 密码
    private String district; // 验证码
    private String province; // 手机号
    private String street; // user_from
    private String zipCode; // 手机区号

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
