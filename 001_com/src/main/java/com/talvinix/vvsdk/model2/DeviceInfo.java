/*
 * Plain mutable holder for a user's profile fields (ID, nickname, avatar, contact and region data,
 * ID card, session) and a set of device identifiers. Every getter returns exactly what its setter
 * stored, with no defaults, checks or conversions, so each field reads null until it is set. The
 * class has no methods with logic and does not decide when fields are filled or read.
 */
package com.talvinix.vvsdk.model2;

public class DeviceInfo {

    /**
     * Like every field here it starts null, and getAccessToken returns null until setAccessToken
     * is called.
     */
    private String accessToken;
    // 用户唯一ID
    private String userId;
    // 用户昵称
    private String nickName;
    // 用户头像URL
    private String avatarUrl;
    // 手机号
    private String mobile;
    // 邮箱
    private String email;
    // 省
    private String province;
    // 市
    private String city;
    // 身份证号
    private String idCard;
    // session id
    private String sessionId;
    // 设备信息（注册、登录、日志上报时发送）
    private String imei;
    /**
     * Stored as plain strings next to imei. None of the device fields is read, combined or derived
     * inside this class.
     */
    private String imsi;
    private String androidId;
    private String macAddress;
    private String wifiSsid;
    private String brand;
    private String model;
    private String producer;
    private String operator;
    private String cardSerialNum;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getIdCard() {
        return idCard;
    }

    /**
     * Stored as given, with no format or length check.
     */
    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Overwrites any earlier session ID; no history is kept.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getProducer() {
        return producer;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getCardSerialNum() {
        return cardSerialNum;
    }

    public void setCardSerialNum(String cardSerialNum) {
        // Setting a field to null is accepted and simply makes the getter return null again.
        this.cardSerialNum = cardSerialNum;
    }
}
