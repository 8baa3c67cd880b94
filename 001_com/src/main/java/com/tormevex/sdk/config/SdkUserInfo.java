/*
 * Holds a user's profile strings behind plain accessors. getPreferredName picks which name to show
 * and prefers the alias.
 */
package com.tormevex.sdk.config;

import android.text.TextUtils;

public class SdkUserInfo {
    private String userName;
    private String displayName;
    private String alias;
    private String email;
    private String phone;
    private String remark;

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Deprecated
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either falls back to displayName,
     * which may itself be null. With alias "Ace" and displayName "Player One" this returns "Ace".
     * With alias "" it returns "Player One".
     */
    public String getPreferredName() {
        if (TextUtils.isEmpty(this.alias)) {
            return this.displayName;
        }
        return this.alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
