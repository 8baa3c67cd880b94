/*
 * Persists account data through PrefsUtil: two JSON arrays of account records (the last-account
 * list and the history list), per-user flags and a few plain strings. The JSON helpers parse a
 * stored array, change it in memory and return the new text, and each public caller reads the
 * preference, passes it through a helper and writes the result back. Entries that
 * AccountManager.isInvalidAccount rejects are skipped when reading and dropped when merging.
 * Records are kept with the newest at the end, so the readers walk backwards to return the newest
 * first. Per-user keys are built from the current account, so those methods run with a logged-in
 * account.
 */
package com.talvinix.vvsdk.storage;

import android.os.Build;
import android.text.TextUtils;

import com.talvinix.vvsdk.model2.AccountInfo;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.ChannelChecks;
import com.talvinix.vvsdk.session.SdkGlobals;
import com.talvinix.vvsdk.open.UserExtraData;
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
     * Created eagerly at class load; the private constructor makes this the only instance.
     */
    private static AccountStore instance = new AccountStore();

    public static AccountStore getInstance() {
        return instance;
    }

    private AccountStore() {
    }

    /**
     * 只修改内存的
     */
    private String removeAccount(AccountInfo account, String json) {
        // Removes the first entry whose "account" equals the given account; on Twsdk builds the
        // stored phoneAreaCode must also match, otherwise the search goes on to later entries.
        // Parse errors are rethrown unchecked.
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonAccount = array.getJSONObject(i);
                String accountNum = jsonAccount.getString("account");
                if (accountNum.equals(account.getAccount())) {
                    if (ChannelChecks.isTwsdk()) {
                        String phoneAreaCode = jsonAccount.optString("phoneAreaCode", null);
                        if (!ObjectUtil.equalsSafe(phoneAreaCode, account.getCountryCode())) {
                            continue;
                        }
                    }
                    // JSONArray.remove(int) exists only from API 19, so older devices rebuild the
                    // array without index i instead.
                    if (Build.VERSION.SDK_INT >= 19) {
                        array.remove(i);
                    } else {
                        array = copyExcept(array, i);
                    }
                    // Stops after one removal, so duplicate entries for the same account stay, and
                    // the loop never runs over shifted indexes.
                    break;
                }
            }
            return array.toString();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Returns a new array without the entry at exceptIndex; for example length 3 and index 1 gives
     * entries 0 and 2. A negative index or one above length yields an empty array, index equal to
     * length copies everything, and entries that are not objects are dropped with a printed error.
     */
    public JSONArray copyExcept(JSONArray jsonArray, int exceptIndex) {
        JSONArray newArray = new JSONArray();
        if (exceptIndex < 0) {
            return newArray;
        }
        if (exceptIndex > jsonArray.length()) {
            return newArray;
        }

        for (int i = 0; i < exceptIndex; i++) {
            try {
                JSONObject object = jsonArray.getJSONObject(i);
                newArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (int i = exceptIndex + 1; i < jsonArray.length(); i++) {
            try {
                JSONObject object = jsonArray.getJSONObject(i);
                newArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return newArray;
    }

    /**
     * Rebuilds the list with the current account moved to the end as a fresh record: invalid
     * entries are dropped, every earlier entry for that account is removed (the last one is kept
     * in oldObj) and all others keep their order. Matching uses the account string only, not the
     * area code. Any error, including a null current account, is rethrown unchecked.
     */
    public static String mergeLoginAccount(String json) {
        try {
            AccountInfo account = AccountManager.getCurrentAccount();
            JSONArray array = new JSONArray(json);
            JSONObject oldObj = null;
            LinkedList<JSONObject> accounts = new LinkedList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                if (AccountManager.isInvalidAccount(o)) {
                    continue;
                }
                String account1 = o.getString("account");
                if (account1.equals(account.getAccount())) {
                    oldObj = o;
                    continue;
                }
                accounts.addLast(o);
            }

            JSONObject obj = new JSONObject();
            DebugLog.logInfo("save loginAccount:" + account.toString());
            obj.put("account", account.getAccount());
            obj.put("password", account.getPassword());
            obj.put("password_is_md5", account.isPasswordMd5());
            obj.put("avatar", account.getAvatar());

            // The area code is written only on Twsdk builds and only when present, matching the
            // extra check in removeAccount.
            if (ChannelChecks.isTwsdk() && !TextUtils.isEmpty(account.getCountryCode())) {
                obj.put("phoneAreaCode", account.getCountryCode());
            }

            obj.put("loginTypeByUser", account.getAreaType());

            // Example: the current account has an empty serverName and the old record held "S1",
            // so the new record keeps "S1" instead of losing it.
            if (TextUtils.isEmpty(account.getServerName()) && oldObj != null) {
                obj.put("serverName", oldObj.optString("serverName"));
            } else {
                obj.put("serverName", account.getServerName());
            }

            obj.put("accountLastLoginTime", account.getLastLoginTime());
            accounts.addLast(obj);

            // Copies the linked list into a fresh array in order, leaving the newest record last,
            // which the readers rely on.
            JSONArray newArray = new JSONArray();
            for (int i = 0; i < accounts.size(); i++) {
                newArray.put(i, accounts.get(i));
            }
            return newArray.toString();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }


    /**
     * Clears the password of the account in both stored lists; each list is handled and written
     * separately.
     */
    public static void clearSavedPassword(String account) {
        String jsonString = PrefsUtil.getString2("KEY_LAST_ACCOUNT_JSON", "[]");
        try {
            if (false) {
                throw (JSONException) null;
            }
            PrefsUtil.putString2("KEY_LAST_ACCOUNT_JSON", clearPassword(account, jsonString));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String historyAccountsString = PrefsUtil.getString2("KEY_HISTORY_ACCOUNT_LIST_JSON", "[]");
        try {
            if (false) {
                throw (JSONException) null;
            }
            PrefsUtil.putString2("KEY_HISTORY_ACCOUNT_LIST_JSON", clearPassword(account, historyAccountsString));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first valid entry with that account is changed; put with a null value removes the
     * "password" key, and the md5 flag is reset to false.
     */
    private static String clearPassword(String account, String json) {
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);

                if (AccountManager.isInvalidAccount(o)) {
                    continue;
                }
                String account1 = o.getString("account");
                if (account1.equals(account)) {
                    o.put("password", null);
                    o.put("password_is_md5", false);
                    break;
                }
            }
            return array.toString();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Only for mobile accounts: merges the current account into both the last-account list and the
     * history list, writing each back separately.
     */
    public void migrateAccountLists() {
        if(!AccountManager.isMobileAccount()){
            return;
        }
        String jsonString = PrefsUtil.getString2("KEY_LAST_ACCOUNT_JSON", "[]");
        try {
            if (false) {
                throw (JSONException) null;
            }
            String json = mergeLoginAccount(jsonString);
            PrefsUtil.putString2("KEY_LAST_ACCOUNT_JSON", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String historyAccountsString = PrefsUtil.getString2("KEY_HISTORY_ACCOUNT_LIST_JSON", "[]");
        try {
            if (false) {
                throw (JSONException) null;
            }
            String historyAccountsJson = mergeLoginAccount(historyAccountsString);

            PrefsUtil.putString2("KEY_HISTORY_ACCOUNT_LIST_JSON", historyAccountsJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Touches only the last-account list; the history list keeps the entry.
     */
    public void removeLastAccount(AccountInfo account) {
        String json = PrefsUtil.getString2("KEY_LAST_ACCOUNT_JSON", "[]");
        try {
            if (false) {
                throw (JSONException) null;
            }
            String newJson = removeAccount(account, json);
            PrefsUtil.putString2("KEY_LAST_ACCOUNT_JSON", newJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns newest first, keeping only entries whose loginTypeByUser (0 when missing) equals
     * SdkGlobals.ConfigState.state. On a parse error the entries read so far are returned.
     */
    public List<AccountInfo> getHistoryAccounts() {
        List<AccountInfo> accounts = new ArrayList<>();
        String json = PrefsUtil.getString2("KEY_HISTORY_ACCOUNT_LIST_JSON", "[]");
        try {
            JSONArray array = new JSONArray(json);
            for (int i = array.length() - 1; i >= 0; i--) {
                JSONObject o = array.getJSONObject(i);
                final AccountInfo info = new AccountInfo();
                if (AccountManager.isInvalidAccount(o)) {
                    continue;
                }
                info.setAccount(o.optString("account"));
                info.setPasswordHidden(o.optBoolean("password_is_md5"));
                info.setPassword(o.optString("password"));
                info.setServerName(o.optString("serverName"));
                info.setLastLoginTime(o.optLong("accountLastLoginTime"));
                info.setCountryCode(o.optString("phoneAreaCode"));

                int loginTypeByUser = o.optInt("loginTypeByUser", 0);
                info.setAreaType(Integer.valueOf(loginTypeByUser));

                if (loginTypeByUser == SdkGlobals.ConfigState.state) {
                    accounts.add(info);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return accounts;
    }


    /**
     * Unlike getHistoryAccounts, this keeps every valid entry whatever its login type and reads
     * the avatar instead of the last login time.
     */
    public List<AccountInfo> getLastAccounts() {
        List<AccountInfo> accounts = new ArrayList<>();
        String json = PrefsUtil.getString2("KEY_LAST_ACCOUNT_JSON", "[]");
        try {
            JSONArray array = new JSONArray(json);
            for (int i = array.length() - 1; i >= 0; i--) {
                JSONObject o = array.getJSONObject(i);
                final AccountInfo info = new AccountInfo();
                if (AccountManager.isInvalidAccount(o)) {
                    continue;
                }
                info.setAccount(o.optString("account"));
                info.setPasswordHidden(o.optBoolean("password_is_md5"));
                info.setPassword(o.optString("password"));
                info.setServerName(o.optString("serverName"));
                info.setAvatar(o.optString("avatar"));
                info.setCountryCode(o.optString("phoneAreaCode"));
                info.setAreaType(Integer.valueOf(o.optInt("loginTypeByUser")));
                accounts.add(info);// 0是后保的，排在最上面
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return accounts;
    }


    /**
     * The bind tip flags are per user: the key ends with the current account's userId.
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


    public void setDeviceInfoCollected() {
        PrefsUtil.putBoolean2("KEY_HAS_COLLECT_DEVICE_INFO", true);

    }

    public boolean isDeviceInfoCollected() {
        return PrefsUtil.getBoolean2("KEY_HAS_COLLECT_DEVICE_INFO", false);

    }

    /**
     * Does nothing without a current account or when auto login is not allowed; the key uses the
     * account name, not the userId.
     */
    public void setAutoLogin(boolean autoLogin) {
        final AccountInfo info = AccountManager.getCurrentAccount();
        if (info == null) {
            return;
        }

        if (!AccountManager.isAutoLoginAllowed()) {
            return;
        }
        final String key = "KEY_AUTO_LOGIN_" + info.getAccount();
        Logger.info("key: " + key + " --->" + autoLogin);
        PrefsUtil.putBoolean2(key, autoLogin);
    }


    /**
     * An account never set falls back to ChannelChecks.isBox76(), so those builds auto-login by
     * default.
     */
    public boolean isAutoLogin(String account) {
        return PrefsUtil.getBoolean2("KEY_AUTO_LOGIN_" + account, ChannelChecks.isBox76());
    }

    public boolean isNoticeAlreadyPopup(String accountId) {
        return PrefsUtil.getBoolean2("KEY_NOTICE_ALREADY_POPUP_" + accountId, false);
    }

    public void setNoticeAlreadyPopup(String accountId) {
        PrefsUtil.putBoolean2("KEY_NOTICE_ALREADY_POPUP_" + accountId, true);
    }


    public void setFlowHideNotTipAlways() {
        PrefsUtil.putBoolean2("KEY_FLOW_HIDE_IS_NOT_TIP_ALWAYS_", true);
    }

    public boolean isFlowHideNotTipAlways() {
        return PrefsUtil.getBoolean2("KEY_FLOW_HIDE_IS_NOT_TIP_ALWAYS_", false);
    }

    /**
     * Defaults to true until disableTipWindowPermission stores false.
     */
    public boolean isTipWindowPermission() {
        boolean tipWindowPermission = PrefsUtil.getBoolean2("KEY_TIP_WINDOW_PERMISSION", true);
        Logger.info("KEY_TIP_WINDOW_PERMISSION: " + tipWindowPermission);
        return tipWindowPermission;
    }

    public void disableTipWindowPermission() {
        PrefsUtil.putBoolean2("KEY_TIP_WINDOW_PERMISSION", false);
    }

    /**
     * The key joins userId, server id and role id, for example userId "u1", server "s2" and role
     * "r3" give KEY_ROLE_CREATE_SUCCESS_u1_s2_r3. Nothing is stored if any of the three is empty.
     */
    public void markRoleCreated(UserExtraData extraData) {
        if (extraData == null) {
            return;
        }
        String roleId = extraData.getRoleID();
        String serverId = extraData.getServerID();

        if (TextUtils.isEmpty(AccountManager.getCurrentAccount().getUserId())
                || TextUtils.isEmpty(roleId) || TextUtils.isEmpty(serverId)) {
            return;
        }
        PrefsUtil.putBoolean2("KEY_ROLE_CREATE_SUCCESS_"
                + AccountManager.getCurrentAccount().getUserId()
                + "_" + serverId
                + "_" + roleId, true);
    }

    /**
     * Does not check for empty ids; a null id becomes "null" in the key, which markRoleCreated
     * never writes, so the result is false.
     */
    public boolean isRoleCreated(UserExtraData extraData) {
        if (extraData == null) {
            return false;
        }

        String roleId = extraData.getRoleID();
        String serverId = extraData.getServerID();
        return PrefsUtil.getBoolean2("KEY_ROLE_CREATE_SUCCESS_"
                + AccountManager.getCurrentAccount().getUserId()
                + "_" + serverId
                + "_" + roleId, false);
    }

    /**
     * Empty values are ignored, so a stored IMEI is never overwritten with an empty one.
     */
    public void setImei(String mImei) {
        if (TextUtils.isEmpty(mImei)) {
            return;
        }
        PrefsUtil.putString2("KEY_IMEI", mImei);
    }

    public String getImei() {
        return PrefsUtil.getString2("KEY_IMEI", "");
    }

    /**
     * Empty values are ignored; only clearErrorInfo removes the stored error.
     */
    public void setErrorInfo(String errorInfo) {
        if (TextUtils.isEmpty(errorInfo)) {
            return;
        }
        PrefsUtil.putString2("ERROR_INFO", errorInfo);
    }

    public String getErrorInfo() {
        return PrefsUtil.getString2("ERROR_INFO", "");
    }

    public void clearErrorInfo() {
        PrefsUtil.removeKey("ERROR_INFO", PrefsUtil.getPrefs());
    }

    // Rethrows any throwable without declaring it; callers keep an unreachable JSONException throw so they may catch it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
