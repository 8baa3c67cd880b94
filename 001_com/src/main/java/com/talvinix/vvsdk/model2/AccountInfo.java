/*
 * Mutable in-memory record of an account: identity, credentials, balances, real-name state,
 * display data and the game roles seen so far. Most members only store and return a field. The few
 * with logic either derive display values (display name, masked password, amount in fen) or apply
 * defaults when a field was never set (account type "mobile", area type 0). Role data is kept two
 * ways: roleDataMap gathers every complete role added through addRoleData, while currentRoleData
 * holds one role and refuses incomplete ones. Nothing is synchronized, so concurrent writers need
 * outside coordination.
 */
package com.talvinix.vvsdk.model2;

import android.text.TextUtils;

import com.talvinix.vvsdk.open.UserExtraData;

import java.util.HashMap;
import java.util.Map;

/**
 * @描述 账号信息实体类
 */
public class AccountInfo {

    private String loginJsonString;
    private String account;
    private String nickname;
    private String token;
    private String username;
    private String password;
    private String email;
    private double balance;
    private double bonusBalance;
    private String sessionKey;
    private long expireTime;
    private String phone;
    private String countryCode;
    private String accountType;
    private String userId;
    private String openId;
    private String signature;
    private String orderNo;
    private String rechargeAmount;
    private String identityCardNumber;
    private int stateCode;
    private int level;
    /**
     * Raw flag. isPasswordHidden adds an empty-password check, while isPasswordMd5 and
     * getDisplayPassword read it directly.
     */
    private boolean passwordHidden = false;
    /**
     * Amount in yuan; getAmountFen multiplies it by 100 on each call instead of storing a second
     * value.
     */
    private double amountYuan = 0.0;
    private boolean realNameVerified = false;
    private boolean needVerify = false;
    private int payType = 0;
    private boolean locked = false;
    // key为 serverID_roleID
    private Map<String, UserExtraData> roleDataMap = new HashMap<>();
    /**
     * Stays null until a complete role is set; setCurrentRoleData(null) clears it again.
     */
    private UserExtraData currentRoleData = null;
    /**
     * Boxed so an unset value can be told apart; getAreaType reports null as 0.
     */
    private Integer areaType = null;
    /**
     * Starts at 1, so isAccountStateZero is false until setAccountState(0) is called.
     */
    private int accountState = 1;
    // 登录返回的 loginLimit
    private int loginLimit;
    // 平台贵族剩余时间
    private long vipTime;
    // 靓号及其图标
    private String goodNumber;
    private String goodNumberIconUrl;
    private String avatar;
    private String realName;
    private double ingots;
    private double liveDiamond;
    // 最近登录区服
    private String serverName;
    private long lastLoginTime;
    private String platformId;
    private int protocolUpdate;
    private boolean remembered;

    public boolean isNeedVerify() {
        return needVerify;
    }

    public void setNeedVerify(boolean needVerify) {
        this.needVerify = needVerify;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public String getIdentityCardNumber() {
        return identityCardNumber;
    }

    public void setIdentityCardNumber(String identityCardNumber) {
        this.identityCardNumber = identityCardNumber;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeAmount(String rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    // 未设置时默认为 "mobile"
    public String getAccountType() {
        // A null type maps to "mobile", which also makes isTrusteeship false for an account whose
        // type was never set. An empty string is returned as is.
        if (accountType == null) {
            return "mobile";
        }
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getLoginJsonString() {
        return loginJsonString;
    }

    public void setLoginJsonString(String loginJsonString) {
        this.loginJsonString = loginJsonString;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public UserExtraData getCurrentRoleData() {
        return currentRoleData;
    }

    // 非空但缺少区服ID、角色ID或角色名时忽略
    public void setCurrentRoleData(UserExtraData data) {
        // A null argument passes this check and clears the current role. A non-null one missing
        // any of the three fields leaves the previous role in place: data with serverID "s1" and
        // an empty roleID changes nothing.
        if (data != null && (TextUtils.isEmpty(data.getServerID()) || TextUtils.isEmpty(data.getRoleID())
                || TextUtils.isEmpty(data.getRoleName()))) {
            return;
        }
        currentRoleData = data;
    }

    public void addRoleData(UserExtraData data) {
        // Requires non-null data, since its getters are called before any check. Incomplete roles
        // are dropped without notice.
        String roleName = data.getRoleName();
        String roleID = data.getRoleID();
        String serverID = data.getServerID();
        if (!TextUtils.isEmpty(serverID) && !TextUtils.isEmpty(roleID) && !TextUtils.isEmpty(roleName)) {
            // Server "s1" with role "r9" gives key "s1_r9". The role name is not part of the key,
            // so a role with the same IDs and a new name overwrites the old entry.
            String key = serverID + "_" + roleID;
            roleDataMap.put(key, data);
        }
    }

    public Map<String, UserExtraData> getRoleDataMap() {
        return roleDataMap;
    }

    // 密码需隐藏时返回掩码
    public String getDisplayPassword() {
        // Masks whenever the flag is set, even if password is empty, whereas isPasswordHidden
        // reports false in that case. The mask has a fixed length unrelated to the real password.
        if (passwordHidden) {
            return "********";
        }
        return password;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public double getAmountYuan() {
        return amountYuan;
    }

    // 金额换算为分
    public double getAmountFen() {
        // Computed as a double on each call, with no rounding: 5.5 yuan gives 550.0.
        return amountYuan * 100.0;
    }

    public void setAmountYuan(double amountYuan) {
        this.amountYuan = amountYuan;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isRealNameVerified() {
        return realNameVerified;
    }

    public void setRealNameVerified(boolean realNameVerified) {
        this.realNameVerified = realNameVerified;
    }

    public boolean isPasswordHidden() {
        // An empty or null password never counts as hidden, whatever the flag says.
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        return passwordHidden;
    }

    public void setPasswordHidden(boolean passwordHidden) {
        this.passwordHidden = passwordHidden;
    }

    public boolean isTrusteeship() {
        // Goes through getAccountType, so a null type counts as "mobile" and never as trusteeship.
        return "trusteeship".equals(getAccountType());
    }

    // 依次取用户名、手机号、账号中第一个非空的
    public String getAccountName() {
        // Empty strings are skipped the same as nulls. With username "" and a phone set, the phone
        // is returned; the result is null only when all three are empty.
        if (!TextUtils.isEmpty(username)) {
            return username;
        }
        if (!TextUtils.isEmpty(phone)) {
            return phone;
        }
        if (!TextUtils.isEmpty(account)) {
            return account;
        }
        return null;
    }

    // areaType 为 2 且有手机号时带上国家码
    public String getDisplayName() {
        // Trusteeship accounts show the raw account field and skip the username-then-phone order
        // of getAccountName.
        if (isTrusteeship()) {
            return getAccount();
        }
        String name = getAccountName();
        // getAreaType turns a null area into 0, so intValue never sees null. The prefix depends
        // only on phone being present, yet the name after it may be the username: countryCode "86"
        // with username "alice" gives "+86 alice".
        return getAreaType().intValue() == 2 && !TextUtils.isEmpty(phone) ? "+" + countryCode + " " + name : name;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getBonusBalance() {
        return bonusBalance;
    }

    public void setBonusBalance(double bonusBalance) {
        this.bonusBalance = bonusBalance;
    }

    public boolean isNotExpired() {
        // Compares wall-clock milliseconds with expireTime. The default of 0 makes a fresh
        // instance read as expired.
        return System.currentTimeMillis() < expireTime;
    }

    public String getCountryCode() {
        return countryCode;
    }

    // 去掉国家码中的 "+"
    public void setCountryCode(String countryCode) {
        // Strips every "+", so "+86" is stored as "86" and getDisplayName adds exactly one "+";
        // null is stored as null.
        if (countryCode != null && countryCode.contains("+")) {
            this.countryCode = countryCode.replace("+", "");
        } else {
            this.countryCode = countryCode;
        }
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Integer getAreaType() {
        // Never returns null: an unset area reads as 0.
        if (areaType == null) {
            return 0;
        }
        return areaType;
    }

    public void setAreaType(Integer areaType) {
        this.areaType = areaType;
    }

    public boolean isAccountStateZero() {
        return accountState == 0;
    }

    public void setAccountState(int accountState) {
        this.accountState = accountState;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
    // 以下为登录、用户信息接口和账号缓存带来的其他字段

    public void setLoginLimit(int loginLimit) {
        this.loginLimit = loginLimit;
    }

    // 登录受限，需回到登录界面
    public boolean needsRelogin() {
        // Only the value 1 means relogin; the default 0 and any other value do not.
        return loginLimit == 1;
    }

    public boolean isRemembered() {
        return remembered;
    }

    // 密码已是MD5（缓存账号），显示时隐藏；与 isPasswordHidden 不同，密码为空时也照实返回
    public boolean isPasswordMd5() {
        // Returns the raw flag set through setPasswordHidden, without the empty-password check
        // that isPasswordHidden applies.
        return passwordHidden;
    }

    // 实名状态 adultState: 0 未实名 1 已实名 2 其他
    public int getStateCode() {
        return stateCode;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getRealName() {
        return realName;
    }

    public void setVipTime(long vipTime) {
        this.vipTime = vipTime;
    }

    public boolean isVip() {
        // Any positive remaining time counts; zero, which is the default, and negative values do
        // not.
        return vipTime > 0;
    }

    public void setGoodNumber(String goodNumber) {
        this.goodNumber = goodNumber;
    }

    public String getGoodNumber() {
        return goodNumber;
    }

    public void setGoodNumberIconUrl(String goodNumberIconUrl) {
        this.goodNumberIconUrl = goodNumberIconUrl;
    }

    public String getGoodNumberIconUrl() {
        return goodNumberIconUrl;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setIngots(Double ingots) {
        this.ingots = ingots;
    }

    public double getIngots() {
        return ingots;
    }

    public void setLiveDiamond(Double liveDiamond) {
        this.liveDiamond = liveDiamond;
    }

    public double getLiveDiamond() {
        return liveDiamond;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public void setProtocolUpdate(int protocolUpdate) {
        this.protocolUpdate = protocolUpdate;
    }
}
