/*
 * Holds the signed-in account in a static field and answers login-state questions about it, such
 * as guest, social or mobile login, through getCurrentAccount, which hands back an empty
 * AccountInfo when none is set. logout shows a cached floating flow and calls the server logout
 * only when an account exists. When the chain completes, it clears the current account and related
 * static state, then publishes the logout event. The recent-account list is an encrypted JSON
 * array file in the SDK directory. saveAccountList rewrites it with the current account moved to
 * the end, and getRecentAccounts reads it newest-first when the store has no lists, then caches
 * the decrypted JSON in preferences.
 */
package com.talvinix.vvsdk.session;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.h.model.ChannelInfo;
import com.talvinix.vvsdk.model2.AccountInfo;
import com.talvinix.vvsdk.storage.AccountStore;
import com.talvinix.vvsdk.ui.floating.FlowController;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.Codec;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.FileUtils;
import com.talvinix.vvsdk.util.PrefsUtil;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.IllegalBlockSizeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {
    /**
     * Null until setCurrentAccount is called and set back to null by logout; readers go through
     * getCurrentAccount, so they never get null.
     */
    private static AccountInfo currentAccount;

    public static AccountInfo getCurrentAccount() {
        // Returns a fresh empty AccountInfo rather than null so callers can chain getters;
        // anything set on that placeholder is lost on the next call.
        return currentAccount == null ? new AccountInfo() : currentAccount;
    }

    public static void setCurrentAccount(AccountInfo account) {
        AccountManager.currentAccount = account;
    }

    public static boolean hasCurrentAccount() {
        // True only when an account is set and its user id is non-empty, so the placeholder from
        // getCurrentAccount never counts.
        return (currentAccount == null || android.text.TextUtils.isEmpty(currentAccount.getUserId())) ? false : true;
    }

    public static boolean isAutoLoginAllowed() {
        // False for guests and for qq or weibo accounts that have no phone bound; every other
        // account may log in automatically.
        return (isSocialLogin() && !hasSocialBinding()) || isGuest() ? false : true;
    }

    public static boolean hasAccountToken() {
        return !android.text.TextUtils.isEmpty(getCurrentAccount().getGoodNumber());
    }

    public static boolean isGuest() {
        return getCurrentAccount().isTrusteeship();
    }

    public static boolean isSocialLogin() {
        return "qq".equals(getCurrentAccount().getAccountType()) || "weibo".equals(getCurrentAccount().getAccountType());
    }

    public static boolean hasSocialBinding() {
        return !android.text.TextUtils.isEmpty(getCurrentAccount().getPhone());
    }

    public static boolean isMissingSession() {
        return android.text.TextUtils.isEmpty(getCurrentAccount().getIdentityCardNumber());
    }

    public static boolean isLoginAvailable() {
        // Returns false as soon as any one condition holds: the account is remembered, a phone is
        // bound, the account type is the trusteeship literal, or the store reports the bind-phone
        // tip as shown.
        return (getCurrentAccount().isRemembered() || hasSocialBinding() || getCurrentAccount().getAccountType() == "trusteeship" || AccountStore.getInstance().isBindPhoneTipShown()) ? false : true;
    }

    /**
     * Recent-account login is refused during a phone pull login and while the protocol flag is
     * set. Otherwise it needs a latest account that the store marks for auto login; with no recent
     * account the result is false.
     */
    public static boolean canUseRecentAccount() {
        if (com.talvinix.vvsdk.session.PullLoginManager.isPhonePull()) {
            return false;
        }
        if (AppConfig.isProtocolShown()) {
            return false;
        }
        AccountInfo lastAccount = getLatestAccount();
        return lastAccount != null && AccountStore.getInstance().isAutoLogin(lastAccount.getAccount());
    }

    public static boolean isFacebookLoggedIn() {
        if (!"sq".equals("twsdk")) {
            return false;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        return (token == null || token.isExpired()) ? false : true;
    }

    public static boolean isGoogleLoggedIn() {
        if (!"sq".equals("twsdk")) {
            return false;
        }
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(ActivityTracker.getApplication());
        return (account == null || android.text.TextUtils.isEmpty(account.getId()) || android.text.TextUtils.isEmpty(account.getIdToken())) ? false : true;
    }

    /**
     * The account check inside just() is evaluated when logout is called, before the chain is
     * subscribed.
     */
    public static void logout(final String userId) {
        Observable
                .just(hasCurrentAccount())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // Runs at subscription, before the account check result is used or any
                        // network call is made.
                        FlowController.getInstance().showCachedFlow(ActivityTracker.getGameActivity());
                    }
                })
                .flatMap(new Function<Boolean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Boolean tried) {
                        // With no account the chain completes empty, skipping the third-party
                        // sign-outs and the server call, but the completion cleanup below still
                        // runs.
                        if (!tried) {
                            return Observable.empty();
                        }
                        ThirdPartyLogout.logOutFacebook();
                        ThirdPartyLogout.signOutGoogle();
                        ChannelInfo info = new ChannelInfo();
                        // The request's channel field carries the current user id.
                        info.setChannel(AccountManager.getCurrentAccount().getUserId());
                        return SdkApi.getInstance().logout(info);
                    }
                })
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() {
                        // Cleanup runs only on completion: if the logout request errors,
                        // doOnComplete is skipped and the account stays set.
                        HeartbeatManager.stopHeartbeat();
                        GiftDialogManager.setGiftGroups(null);
                        AppConfig.setProtocolShown(true);
                        // The account is cleared before the event is published, so listeners
                        // already see hasCurrentAccount return false.
                        AccountManager.setCurrentAccount(null);
                        AppConfig.setCouponEnabled(false);
                        MessagePoller.reset();
                        SdkEvents.publishLogoutSuccess(userId);
                    }
                })
                .subscribe(new ApiSubscriber());
    }

    public static boolean isMobileAccount() {
        return getCurrentAccount().getAccountType() == "mobile" || getCurrentAccount().getAccountType() == "Tw";
    }

    public static void saveAccountsAsync() {
        // Only mobile-type accounts are written to the recent-account file.
        if (!isMobileAccount()) {
            return;
        }
        // Store migration runs on the caller's thread, and only the file rewrite moves to the new
        // thread, whose exceptions are printed and dropped.
        AccountStore.getInstance().migrateAccountLists();
        new Thread() {
            public void run() {
                try {
                    saveAccountList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Synchronized on the class, so saves started from several background threads read and rewrite
     * the file one at a time.
     */
    private static synchronized void saveAccountList() {
        try {
            String fileName = getAccountFileName();
            File file = new File(AppUtils2.getVvDir(), fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            try {
                String contents = FileUtils.readFile(file.getAbsolutePath(), "utf-8").toString();
                // A new or empty file is treated as an empty array; otherwise the contents are
                // decrypted before parsing.
                String jsonArrayStr = android.text.TextUtils.isEmpty(contents) ? "[]" : new Codec().decrypt(contents);
                AccountInfo account = getCurrentAccount();
                JSONArray listArray = new JSONArray(jsonArrayStr);
                LinkedList<JSONObject> list = new LinkedList<>();
                for (int i = 0; i < listArray.length(); i++) {
                    JSONObject obj = listArray.getJSONObject(i);
                    // Drops invalid entries and any earlier entry for the same account, so the
                    // current account appears once. Example: file [a, b, c] with current account b
                    // gives list [a, c], then b is appended to make [a, c, b].
                    if (!isInvalidAccount(obj) && !obj.getString("account").equals(account.getAccount())) {
                        list.addLast(obj);
                    }
                }
                JSONObject obj = new JSONObject();
                obj.put("account", account.getAccount());
                obj.put("avatar", account.getAvatar());
                // The area code is stored only on the twsdk channel, where isInvalidAccount
                // requires it for login type 2.
                if (ChannelChecks.isTwsdk() && !android.text.TextUtils.isEmpty(account.getCountryCode())) {
                    obj.put("phoneAreaCode", account.getCountryCode());
                }
                obj.put("loginTypeByUser", account.getAreaType());
                // The newest entry goes last; getRecentAccounts reads from the end so it lists it
                // first.
                list.addLast(obj);
                JSONArray resultArray = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    resultArray.put(i, list.get(i));
                }
                String result = resultArray.toString();
                FileUtils.writeFileOverwrite(file.getAbsolutePath(), new Codec().encrypt(result));
            } catch (JSONException e) {
                e.printStackTrace();
                FileUtils.deleteRecursively(file.getAbsolutePath());
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
                FileUtils.deleteRecursively(file.getAbsolutePath());
            }
        } catch (Throwable th) {
            // Any other failure, such as an IO error from createNewFile, is rethrown unchecked to
            // the caller.
            throw sneakyThrow(th);
        }
    }

    /**
     * An entry is invalid when its account name is empty. On the twsdk channel it is also invalid
     * when loginTypeByUser is missing (-1) or 0, or is 2 without phoneAreaCode. Example on twsdk:
     * {account: x, loginTypeByUser: 2} is invalid, {account: x, loginTypeByUser: 1} is valid.
     */
    public static boolean isInvalidAccount(JSONObject obj) {
        if (android.text.TextUtils.isEmpty(obj.optString("account"))) {
            return true;
        }
        if (ChannelChecks.isTwsdk()) {
            int loginType = obj.optInt("loginTypeByUser", -1);
            if (loginType == -1 || loginType == 0) {
                return true;
            }
            if (loginType == 2 && android.text.TextUtils.isEmpty(obj.optString("phoneAreaCode"))) {
                return true;
            }
        }
        return false;
    }

    public static void persistAccount(AccountInfo account) {
        AccountStore.getInstance().removeLastAccount(account);
    }

    public static AccountInfo getLatestAccount() {
        List<AccountInfo> accounts = getRecentAccounts();
        DebugLog.logInfo("最近登录列表: " + (accounts == null ? null : accounts.toString()));
        // The first element is the latest account, because the file is read from its end.
        if (accounts != null && accounts.size() > 0) {
            return accounts.get(0);
        }
        return null;
    }

    public static List<AccountInfo> getRecentAccounts() {
        // Lists already held by the store are returned first; the file is read only when both
        // store lists are empty.
        List<AccountInfo> storeList = AccountStore.getInstance().getLastAccounts();
        if (storeList != null && storeList.size() > 0) {
            return storeList;
        }
        List<AccountInfo> cachedAccounts = AccountStore.getInstance().getHistoryAccounts();
        if (cachedAccounts != null && cachedAccounts.size() > 0) {
            return storeList;
        }
        // If the file does not exist, the store list is returned as is, possibly null or empty,
        // and nothing is cached.
        String jsonString = "[]";
        List<AccountInfo> accountList = storeList;
        boolean resolved = true;
        try {
            String fileName = getAccountFileName();
            File file = new File(AppUtils2.getVvDir(), fileName);
            if (!file.exists()) {
                return accountList;
            }
            jsonString = new Codec().decrypt(FileUtils.readFile(file.getAbsolutePath(), "utf-8").toString());
            accountList = new ArrayList<>();
            JSONArray listArray = new JSONArray(jsonString);
            // Iterates from the last entry backwards, so the newest save comes first, and stops
            // once 30 valid accounts are collected.
            for (int i = listArray.length() - 1; i >= 0; i--) {
                JSONObject obj = listArray.getJSONObject(i);
                if (!isInvalidAccount(obj)) {
                    AccountInfo info = new AccountInfo();
                    info.setAccount(obj.optString("account"));
                    info.setPasswordHidden(obj.optBoolean("password_is_md5"));
                    info.setPassword(obj.optString("password"));
                    info.setCountryCode(obj.optString("phoneAreaCode"));
                    // A missing login type becomes 0.
                    info.setAreaType(Integer.valueOf(obj.optInt("loginTypeByUser", 0)));
                    accountList.add(info);
                    if (accountList.size() >= 30) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // On any failure the list built so far is still returned, but the JSON is not cached.
            e.printStackTrace();
            resolved = false;
        }
        if (resolved) {
            // Both preference keys receive the whole decrypted array, including entries skipped as
            // invalid or past the 30-entry cap.
            PrefsUtil.putString2("KEY_LAST_ACCOUNT_JSON", jsonString);
            PrefsUtil.putString2("KEY_HISTORY_ACCOUNT_LIST_JSON", jsonString);
        }
        return accountList;
    }

    @NonNull
    public static String getAccountFileName() {
        // The box76 check wins over twsdk; every other channel uses the plain file name.
        return ChannelChecks.isBox76() ? "common.info.sq.box76" : ChannelChecks.isTwsdk() ? "common.info.vv.tw" : "common.info.vv";
    }

    /**
     * Never true on twsdk, and otherwise requires isTrusteeship. State code 1 or 2 then passes
     * outright, and state 0 passes when the agreement is checked or the certification tip has not
     * been shown. Any other state code gives false.
     */
    public static boolean shouldAutoLogin() {
        boolean realNamePassed;
        if (ChannelChecks.isTwsdk()) {
            return false;
        }
        if (!isTrusteeship()) {
            return false;
        }
        if (getCurrentAccount().getStateCode() == 1 || getCurrentAccount().getStateCode() == 2) {
            realNamePassed = true;
        } else {
            realNamePassed = false;
        }
        if (realNamePassed) {
            return true;
        }
        return getCurrentAccount().getStateCode() == 0 && (AppConfig.isAgreementChecked() || !AccountStore.getInstance().isBindCertificationTipShown());
    }

    public static boolean isTrusteeship() {
        // Requires area type 1 and excludes accounts whose type is the trusteeship literal.
        return getCurrentAccount().getAreaType() == 1 && getCurrentAccount().getAccountType() != "trusteeship";
    }

    public static boolean isAccountVerified() {
        return getCurrentAccount().getStateCode() == 1;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets thrown leave as-is without a throws clause; the RuntimeException
        // return type only lets callers write throw sneakyThrow(th).
        throw (T) thrown;
    }
}
