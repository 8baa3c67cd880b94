/*
 * Parses a JSON payload into one of two kinds of channel data and gives the object value-style
 * equality. fromJson reads openType first and then picks the fields for that type: 1 fills
 * recipientId and trusteeUserId, 2 fills phoneNum and password. Any other type, and any JSON
 * error, yields null. equals and hashCode compare openType, trusteeUserId, recipientId, unionId
 * and phoneNum but not password.
 */
package com.talvinix.vvsdk.model2;

import org.json.JSONException;
import org.json.JSONObject;

import com.talvinix.vvsdk.config.ChannelConfig;

public class PayChannel {


    /**
     * Built once when the class loads, by appending a fixed login query to
     * ChannelConfig.openSchemeAlt.
     */
    public static final String LOGIN_PAGE_URL = ChannelConfig.openSchemeAlt + "game-portal.example?page=login";

    /**跳转方式*/
    private int openType;
    private String trusteeUserId;
    private String recipientId;
    /**
     * Has no setter and is not read by fromJson, so it stays null on parsed instances, yet equals,
     * hashCode and toString include it.
     */
    private String unionId;
    private String phoneNum;
    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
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


    // 解析失败或openType未知时返回null
    public static PayChannel fromJson(String uri) {
        // The argument must be JSON object text; a string that is not JSON throws JSONException
        // and ends in null.
        PayChannel pay = new PayChannel();
        try {
            JSONObject jsonObject = new JSONObject(uri);
            // getInt fails on a missing or non-numeric openType, and that failure also ends in
            // null.
            int openType = jsonObject.getInt("openType");
            pay.setOpenType(openType);
            // Fields of the other type stay null. {"openType":2,"phoneNum":"p","password":"x"}
            // sets phone and password, while recipientId and trusteeUserId remain null.
            if (openType == 1){
                pay.setRecipientId(jsonObject.getString("recipientId"));
                pay.setTrusteeUserId(jsonObject.getString("trusteeUserId"));
            }else if (openType == 2){
                pay.setPhoneNum(jsonObject.getString("phoneNum"));
                pay.setPassword(jsonObject.getString("password"));
            }else{
                // Unknown types return null even though the JSON parsed, so callers cannot tell
                // this case apart from a parse failure.
                return null;
            }

            return pay;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "PullBean{" +
                "openType=" + openType +
                ", trusteeUserId='" + trusteeUserId + '\'' +
                ", recipientId='" + recipientId + '\'' +
                ", unionId='" + unionId + '\'' +
                ", phoneNum='" + phoneNum + '\'' +
                ", password='" + password + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PayChannel pullBean = (PayChannel) o;

        // Checks the same fields hashCode uses, so equal instances always hash alike.
        if (openType != pullBean.openType) return false;
        if (trusteeUserId != null ? !trusteeUserId.equals(pullBean.trusteeUserId) : pullBean.trusteeUserId != null)
            return false;
        if (recipientId != null ? !recipientId.equals(pullBean.recipientId) : pullBean.recipientId != null)
            return false;
        if (unionId != null ? !unionId.equals(pullBean.unionId) : pullBean.unionId != null) return false;
        return phoneNum != null ? phoneNum.equals(pullBean.phoneNum) : pullBean.phoneNum == null;

    }

    @Override
    public int hashCode() {
        // Uses the usual 31 multiplier, and null fields add 0.
        int result = openType;
        result = 31 * result + (trusteeUserId != null ? trusteeUserId.hashCode() : 0);
        result = 31 * result + (recipientId != null ? recipientId.hashCode() : 0);
        result = 31 * result + (unionId != null ? unionId.hashCode() : 0);
        result = 31 * result + (phoneNum != null ? phoneNum.hashCode() : 0);
        return result;
    }
}
