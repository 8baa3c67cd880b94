/*
 * Holds the account, password and third-party identity fields for one login attempt as a plain
 * mutable bean. Each stored value has its own field, and every field defaults to null except
 * pwdAlreadyMd5, which starts as false. The login type is kept boxed, so an unset value can be
 * told apart from a real one. toString writes out all thirteen fields.
 */
package com.talvinix.vvsdk.h.model;

/**
 * 登陆参数
 */
public class LoginParams {
    /**
     * 登陆类型
     */
    private Integer loginTypeByUser = null;
    private String password;
    private String userFrom;
    private String account;
    private String accessToken;
    private String openid;
    private String nickname;
    private String uid;
    private String recipientId;
    private String unionId;
    private String trusteeUserId;
    /**
     * Starts as false and changes only through setPwdAlreadyMd5, so the password field is taken as
     * given until a caller marks it as already hashed.
     */
    private boolean pwdAlreadyMd5 = false;
    private String phoneAreaCode; // 手机区号

    /**
     * Returns 0 when no login type is set, so callers always get a primitive and never hit a
     * NullPointerException from unboxing.
     */
    public int getLoginTypeByUser() {
        if(loginTypeByUser == null){
            return 0;
        }
        return loginTypeByUser;
    }



    public String getPhoneAreaCode() {
        return phoneAreaCode;
    }

    public void setPhoneAreaCode(String phoneAreaCode) {
        this.phoneAreaCode = phoneAreaCode;
    }

    public String getTrusteeUserId() {
        return trusteeUserId;
    }

    public void setTrusteeUserId(String trusteeUserId) {
        this.trusteeUserId = trusteeUserId;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserFrom() {
        return userFrom;
    }

    public void setUserFrom(String userFrom) {
        this.userFrom = userFrom;
    }

    // 即 user_from：mobile、Tw、trusteeship 及第三方登录类型
    public String getUnionId() {
        return userFrom;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public boolean isPwdAlreadyMd5() {
        return pwdAlreadyMd5;
    }

    public void setPwdAlreadyMd5(boolean pwdAlreadyMd5) {
        this.pwdAlreadyMd5 = pwdAlreadyMd5;
    }

    @Override
    public String toString() {
        // Unset String fields print as the quoted text 'null'. The boolean and the boxed login
        // type print without quotes, and the label reads ParamLogin rather than the class name.
        return "ParamLogin{" +
                "loginTypeByUser=" + loginTypeByUser +
                ", password='" + password + '\'' +
                ", userFrom='" + userFrom + '\'' +
                ", account='" + account + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", openid='" + openid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", uid='" + uid + '\'' +
                ", recipientId='" + recipientId + '\'' +
                ", unionId='" + unionId + '\'' +
                ", trusteeUserId='" + trusteeUserId + '\'' +
                ", isPwdAlreadyMd5=" + pwdAlreadyMd5 +
                ", phoneAreaCode='" + phoneAreaCode + '\'' +
                '}';
    }
}
