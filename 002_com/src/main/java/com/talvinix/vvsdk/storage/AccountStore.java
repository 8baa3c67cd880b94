/*
 * Persists the SDK's per-device account state in preferences through PrefsUtil. This state is two
 * JSON-array lists of saved accounts, stored under KEY_LAST_ACCOUNT_JSON and
 * KEY_HISTORY_ACCOUNT_LIST_JSON, plus a set of boolean and string flags. Each list edit rewrites
 * the whole list: the stored string is parsed, changed, re-serialized and put back, and a
 * JSONException leaves that list as it was. mergeLoginAccount appends the current login at the
 * end, and the two readers walk the arrays backwards so they return the newest entries first. Many
 * flags are keyed by the current account's user id, so AccountManager must hold a current account
 * before those methods are called.
 */
package com.talvinix.vvsdk.storage;

import android.os.Build;
import android.text.TextUtils;

import com.talvinix.vvsdk.entity.AccountInfo;
import com.talvinix.vvsdk.open.UserExtraData;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.ChannelChecks;
import com.talvinix.vvsdk.session.LoginConfig;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ObjectUtil;
import com.talvinix.vvsdk.util.PrefsUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountStore {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static AccountStore instance = new AccountStore();

    private AccountStore() {
    }

    public static AccountStore getInstance() {
        return instance;
    }

    /**
     * Removes the entry for the given account from a JSON array string and returns the
     * re-serialized array; if nothing matches, the array comes back unchanged.
     */
    private String removeAccount(AccountInfo account, String json) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (jsonObject.getString("account").equals(account.getAccount())) {
                // Outside the TW channel a matching account name is enough. Inside it, the stored
                // phoneAreaCode must also match, otherwise the search continues with later
                // entries.
                if (!ChannelChecks.isTwsdk()) {
                    // JSONArray.remove exists only from API 19, so older devices rebuild the array
                    // without index i.
                    if (Build.VERSION.SDK_INT >= 19) {
                        jsonArray.remove(i);
                    } else {
                        jsonArray = copyExcept(jsonArray, i);
                    }
                    // Stops after the first removal, so any later entry with the same account name
                    // stays.
                    break;
                }
                // The null fallback makes an absent key read as null rather than an empty string
                // before it is compared with the account's code.
                String phoneAreaCode = jsonObject.optString("phoneAreaCode", null);

                if (ObjectUtil.equalsSafe(phoneAreaCode, account.getPhoneAreaCode())) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        jsonArray.remove(i);
                    } else {
                        jsonArray = copyExcept(jsonArray, i);
                    }
                    break;
                }

            }
        }
        return jsonArray.toString();
    }

    /**
     * Returns a new array with every element except the one at index, in order; for example, [a,
     * b, c] with index 1 gives [a, c]. A negative index or one beyond length gives an empty array,
     * while index equal to length copies everything. Elements that are not JSON objects fail
     * getJSONObject and are dropped after the trace is printed.
     */
    public JSONArray copyExcept(JSONArray jsonArray, int index) {
        JSONArray result = new JSONArray();
        if (index < 0) {
            return result;
        }
        if (index > jsonArray.length()) {
            return result;
        }
        for (int i = 0; i < index; i++) {
            try {
                result.put(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (int i = index + 1; i < jsonArray.length(); i++) {
            try {
                result.put(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Rebuilds a saved-account list so the current login appears once, at the end. Invalid entries
     * are dropped, other accounts keep their order, and every entry with the login's account name
     * is replaced by one fresh object; for example, stored [a, b, c] with b logged in becomes [a,
     * c, b]. Requires a current account from AccountManager, since its fields are read directly.
     */
    public static String mergeLoginAccount(String json) throws JSONException {
        AccountInfo loginAccount = AccountManager.getCurrentAccount();
        JSONArray jsonArray = new JSONArray(json);
        LinkedList<JSONObject> list = new LinkedList<>();
        JSONObject existedLoginJsonObj = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (AccountManager.isInvalidAccount(jsonObject)) {
                continue;
            }
            String account = jsonObject.getString("account");
            // If several entries share the login's account name, all of them are dropped, and the
            // last one seen supplies the fallback serverName below.
            if (account.equals(loginAccount.getAccount())) {
                existedLoginJsonObj = jsonObject;
            } else {
                list.addLast(jsonObject);
            }
        }
        JSONObject loginAccountJsonObj = new JSONObject();
        DebugLog.logInfo("save loginAccount:" + loginAccount.toString());

        loginAccountJsonObj.put("account", loginAccount.getAccount());
        loginAccountJsonObj.put("password", loginAccount.getPassword());
        loginAccountJsonObj.put("password_is_md5", loginAccount.isPasswordMd5());
        loginAccountJsonObj.put("avatar", loginAccount.getAvatar());

        // The area code is written only for the TW channel and only when non-empty, which is the
        // same field removeAccount compares in that channel.
        if (ChannelChecks.isTwsdk() && !TextUtils.isEmpty(loginAccount.getPhoneAreaCode())) {
            loginAccountJsonObj.put("phoneAreaCode", loginAccount.getPhoneAreaCode());
        }

        loginAccountJsonObj.put("loginTypeByUser", loginAccount.getLoginTypeByUser());
        // A login without a server name keeps the one stored earlier for this account. An absent
        // key there gives optString's empty string.
        if (TextUtils.isEmpty(loginAccount.getServerName()) && existedLoginJsonObj != null) {
            loginAccountJsonObj.put("serverName", existedLoginJsonObj.optString("serverName"));
        } else {
            loginAccountJsonObj.put("serverName", loginAccount.getServerName());
        }

        loginAccountJsonObj.put("accountLastLoginTime", loginAccount.getLastLoginTime());

        list.addLast(loginAccountJsonObj);
        JSONArray newArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            newArray.put(i, list.get(i));
        }
        return newArray.toString();
    }

    /**
     * Clears the saved password for the named account in both lists. Each list has its own try, so
     * a parse failure in one still lets the other be written.
     */
    public static void clearSavedPassword(String account) {
        String lastAccountJson = PrefsUtil.getString2("KEY_LAST_ACCOUNT_JSON", "[]");
        try {
            lastAccountJson = clearPassword(account, lastAccountJson);
            PrefsUtil.putString2("KEY_LAST_ACCOUNT_JSON", lastAccountJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String historyListJson = PrefsUtil.getString2("KEY_HISTORY_ACCOUNT_LIST_JSON", "[]");
        try {
            historyListJson = clearPassword(account, historyListJson);
            PrefsUtil.putString2("KEY_HISTORY_ACCOUNT_LIST_JSON", historyListJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first valid entry with that account name is changed. With org.json, put with a null
     * value removes the password key, so later optString reads return an empty string.
     */
    private static String clearPassword(String account, String json) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (AccountManager.isInvalidAccount(jsonObject)) {
                continue;
            }

            if (jsonObject.getString("account").equals(account)) {
                jsonObject.put("password", null);
                jsonObject.put("password_is_md5", false);
                break;
            }
        }
        return jsonArray.toString();
    }


    /**
     * Runs mergeLoginAccount on both lists for the current login, and does nothing unless
     * AccountManager reports a mobile account. The lists are merged independently, so an error in
     * one keeps the other's update.
     */
    public void migrateAccountLists() {
        if (!AccountManager.isMobileAccount()) {
            return;
        }
        String lastAccountListJson = PrefsUtil.getString2("KEY_LAST_ACCOUNT_JSON", "[]");
        try {
            String json = mergeLoginAccount(lastAccountListJson);
            // Only the size is logged, the stored json holds passwords
            DebugLog.logInfo("recentlyLoginAccount json: " + json.length());
            PrefsUtil.putString2("KEY_LAST_ACCOUNT_JSON", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String historyListJson = PrefsUtil.getString2("KEY_HISTORY_ACCOUNT_LIST_JSON", "[]");

        try {
            historyListJson = mergeLoginAccount(historyListJson);
            DebugLog.logInfo("history json:" + historyListJson.length());
            PrefsUtil.putString2("KEY_HISTORY_ACCOUNT_LIST_JSON", historyListJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void removeLastAccount(AccountInfo account) {
        String lastAccountListJson = PrefsUtil.getString2("KEY_LAST_ACCOUNT_JSON", "[]");

        try {
            String json = removeAccount(account, lastAccountListJson);
            PrefsUtil.putString2("KEY_LAST_ACCOUNT_JSON", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns history entries newest first by reading the array backwards, keeping only those
     * whose loginTypeByUser equals LoginConfig.ConfigState.state; a missing type counts as 0.
     * Missing string keys become empty strings. If an element fails to parse partway through, the
     * accounts gathered so far are returned.
     */
    public List<AccountInfo> getHistoryAccounts() {
        List<AccountInfo> accountList = new ArrayList<>();
        String json = PrefsUtil.getString2("KEY_HISTORY_ACCOUNT_LIST_JSON", "[]");

        DebugLog.logInfo("history list: " + json.length());
        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                JSONObject accountJson = jsonArray.getJSONObject(i);
                AccountInfo account = new AccountInfo();
                if (AccountManager.isInvalidAccount(accountJson)) {
                    continue;
                }

                account.setAccount(accountJson.optString("account"));
                account.setPasswordMd5(accountJson.optBoolean("password_is_md5"));
                account.setPassword(accountJson.optString("password"));
                account.setServerName(accountJson.optString("serverName"));
                account.setLastLoginTime(accountJson.optLong("accountLastLoginTime"));
                account.setPhoneAreaCode(accountJson.optString("phoneAreaCode"));
                int loginTypeByUser = accountJson.optInt("loginTypeByUser", 0);
                account.setLoginTypeByUser(Integer.valueOf(loginTypeByUser));

                if (loginTypeByUser == LoginConfig.ConfigState.state ) {
                    accountList.add(account);
                }
            }


            return accountList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return accountList;
    }

    /**
     * Reads newest first in the same way as getHistoryAccounts, but applies no login-type filter
     * and loads avatar instead of last login time.
     */
    public List<AccountInfo> getLastAccounts() {
        List<AccountInfo> accountList = new ArrayList<>();
        String json = PrefsUtil.getString2("KEY_LAST_ACCOUNT_JSON", "[]");
        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                JSONObject accountJson = jsonArray.getJSONObject(i);
                AccountInfo account = new AccountInfo();

                if (AccountManager.isInvalidAccount(accountJson)) {
                    continue;
                }

                account.setAccount(accountJson.optString("account"));
                account.setPasswordMd5(accountJson.optBoolean("password_is_md5"));
                account.setPassword(accountJson.optString("password"));
                account.setServerName(accountJson.optString("serverName"));
                account.setAvatar(accountJson.optString("avatar"));
                account.setPhoneAreaCode(accountJson.optString("phoneAreaCode"));
                account.setLoginTypeByUser(Integer.valueOf(accountJson.optInt("loginTypeByUser")));

                accountList.add(account);
            }
            return accountList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return accountList;
    }

    /**
     * These tip flags are keyed by user id, so a flag set for one user does not affect another on
     * the same device.
     */
    public void setBindPhoneTipShown() {
        PrefsUtil.putBoolean2("KEY_BIND_PHONE_TIP_" + AccountManager.getCurrentAccount().getUserId(), true);
    }

    public boolean isBindPhoneTipShown() {
        return PrefsUtil.getBoolean2("KEY_BIND_PHONE_TIP_" + AccountManager.getCurrentAccount().getUserId(), false);
    }

    public boolean isBindCertificationTipShown() {
        return PrefsUtil.getBoolean2("KEY_BIND_CERTIFICATION_TIP_" + AccountManager.getCurrentAccount().getUserId(), false);
    }

    public void setBindCertificationTipShown() {
        PrefsUtil.putBoolean2("KEY_BIND_CERTIFICATION_TIP_" + AccountManager.getCurrentAccount().getUserId(), true);
    }

    /**
     * This flag is device-wide and not tied to any account.
     */
    public void setDeviceInfoCollected() {
        PrefsUtil.putBoolean2("KEY_HAS_COLLECT_DEVICE_INFO", true);
    }

    public boolean isDeviceInfoCollected() {
        return PrefsUtil.getBoolean2("KEY_HAS_COLLECT_DEVICE_INFO", false);
    }

    /**
     * Does nothing when there is no current account or auto login is not allowed. The key uses the
     * account name, which is the same key isAutoLogin reads.
     */
    public void setAutoLogin(boolean isAutoLogin) {
        AccountInfo account = AccountManager.getCurrentAccount();
        if (account == null) {
            return;
        }
        if (!AccountManager.isAutoLoginAllowed()) {
            return;
        }
        String key = "KEY_AUTO_LOGIN_" + account.getAccount();
        Logger.info("key: " + key + " --->" + isAutoLogin);
        PrefsUtil.putBoolean2(key, isAutoLogin);
    }

    /**
     * An account with no stored choice defaults to auto login only on the Box76 channel.
     */
    public boolean isAutoLogin(String account) {
        return PrefsUtil.getBoolean2("KEY_AUTO_LOGIN_" + account, ChannelChecks.isBox76());
    }

    public boolean isNoticeAlreadyPopup(String account) {
        return PrefsUtil.getBoolean2("KEY_NOTICE_ALREADY_POPUP_" + account, false);
    }

    public void setNoticeAlreadyPopup(String account) {
        PrefsUtil.putBoolean2("KEY_NOTICE_ALREADY_POPUP_" + account, true);
    }


    public void setFlowHideNotTipAlways() {
        PrefsUtil.putBoolean2("KEY_FLOW_HIDE_IS_NOT_TIP_ALWAYS_", true);
    }

    public boolean isFlowHideNotTipAlways() {
        return PrefsUtil.getBoolean2("KEY_FLOW_HIDE_IS_NOT_TIP_ALWAYS_", false);
    }

    /**
     * Reads true until disableTipWindowPermission stores false; nothing in this class sets it back
     * to true.
     */
    public boolean isTipWindowPermission() {
        boolean hasTipWindowPermission = PrefsUtil.getBoolean2("KEY_TIP_WINDOW_PERMISSION", true);
        Logger.info("KEY_TIP_WINDOW_PERMISSION: " + hasTipWindowPermission);
        return hasTipWindowPermission;
    }

    public void disableTipWindowPermission() {
        PrefsUtil.putBoolean2("KEY_TIP_WINDOW_PERMISSION", false);
    }

    /**
     * The key is KEY_ROLE_CREATE_SUCCESS_ followed by userId, serverID and roleID joined by
     * underscores; for example, user 7, server s1 and role r2 give
     * KEY_ROLE_CREATE_SUCCESS_7_s1_r2. Nothing is stored when any of the three is empty.
     */
    public void markRoleCreated(UserExtraData audienceRole) {
        if (audienceRole == null) {
            return;
        }
        String roleID = audienceRole.getRoleID();
        String serverID = audienceRole.getServerID();
        if (TextUtils.isEmpty(AccountManager.getCurrentAccount().getUserId())
                || TextUtils.isEmpty(roleID)
                || TextUtils.isEmpty(serverID)) {
            return;
        }
        PrefsUtil.putBoolean2("KEY_ROLE_CREATE_SUCCESS_" + AccountManager.getCurrentAccount().getUserId() + "_" + serverID + "_" + roleID,
                true);

    }

    /**
     * Builds the same key as markRoleCreated but without the emptiness checks; a role that was
     * never marked reads false.
     */
    public boolean isRoleCreated(UserExtraData audienceRole) {
        if (audienceRole == null) {
            return false;
        }
        return PrefsUtil.getBoolean2("KEY_ROLE_CREATE_SUCCESS_" + AccountManager.getCurrentAccount().getUserId() + "_" + audienceRole.getServerID() + "_" + audienceRole.getRoleID(),
                false);
    }

    /**
     * Empty input is ignored, so a previously stored IMEI is kept.
     */
    public void setImei(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return;
        }
        PrefsUtil.putString2("KEY_IMEI", imei);
    }

    public String getImei() {
        return PrefsUtil.getString2("KEY_IMEI", "");
    }

    /**
     * Empty input is ignored, so the last stored error info is kept.
     */
    public void setErrorInfo(String dataJson) {
        if (TextUtils.isEmpty(dataJson)) {
            return;
        }
        PrefsUtil.putString2("ERROR_INFO", dataJson);
    }

    public String getErrorInfo() {
        return PrefsUtil.getString2("ERROR_INFO", "");
    }

    /**
     * After the key is removed, getErrorInfo falls back to the empty string.
     */
    public void clearErrorInfo() {
        PrefsUtil.removeKey("ERROR_INFO", PrefsUtil.getPrefs());
    }
}
