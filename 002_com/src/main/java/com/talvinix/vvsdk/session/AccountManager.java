/*
 * Holds the signed-in account in one static field and answers login-state questions from it, such
 * as guest, social login, token presence and whether auto-login is allowed. getCurrentAccount
 * never returns null: while no account is set it hands back a fresh empty AccountInfo, so the
 * predicates read defaults instead of failing. The recent-account list comes from AccountStore
 * first and falls back to an encoded JSON file in the SDK directory, which saveAccountsAsync
 * rewrites on a background thread after a mobile login. logout chains third-party sign-out and a
 * server notice, then resets local state whether or not the request succeeds.
 */
package com.talvinix.vvsdk.session;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.h.model.ChannelInfo;
import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.bean.AccountInfo;
import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.storage.AccountStore;
import com.talvinix.vvsdk.ui.floating.FlowController;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.Codec;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.FileUtils;
import com.talvinix.vvsdk.util.PrefsUtil;
import com.tormevex.sdk.rx.core.Observable;
import com.tormevex.sdk.rx.core.ObservableSource;
import com.tormevex.sdk.rx.core.disposables.Disposable;
import com.tormevex.sdk.rx.core.functions.Action;
import com.tormevex.sdk.rx.core.functions.ActionConsumer;
import com.tormevex.sdk.rx.core.functions.Function;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  一个账号身份的主要资源管理类。
 */
public class AccountManager {


    /**
     * Null until setCurrentAccount receives an account, and set back to null by the last step of
     * logout.
     */
    private static AccountInfo currentAccount = null;

    //当前账号。不得为空。
    public static AccountInfo getCurrentAccount() {
        if(currentAccount==null){
            // A new empty object on each call, so setters applied to the result are lost while no
            // account is set.
            return new AccountInfo();
        }
        return currentAccount;
    }

    public static void setCurrentAccount(AccountInfo account) {
        AccountManager.currentAccount = account;
    }

    //当前是否已登录
    public static boolean hasCurrentAccount() {
        // A non-empty user id is required, so an account set without one still counts as signed
        // out.
        return currentAccount != null && !TextUtils.isEmpty(currentAccount.getUserId());
    }


    /**
     * 用户是否能自动登录：非社交登录或社交登录已绑定，且不是游客
     */
    public static boolean isAutoLoginAllowed() {
        // Example: a "qq" login without a social binding gives false; a "weibo" login with a
        // binding that is not a guest gives true.
        return (!isSocialLogin() || hasSocialBinding()) && !isGuest();
    }


    //玩家是否有用户令牌，不管有效还是过期
    public static boolean hasAccountToken() {
        AccountInfo u = getCurrentAccount();
        return !TextUtils.isEmpty(u.getAccountToken());
    }

    //是否为游客
    public static boolean isGuest(){
        return getCurrentAccount().isGuest();
    }

    //是否为社交登录
    public static boolean isSocialLogin() {
        String type = getCurrentAccount().getLoginType();
        // Only these two lowercase types count; with the literal on the left, a null login type
        // gives false.
        return "qq".equals(type) || "weibo".equals(type);
    }

    //是否社交登录绑定
    public static boolean hasSocialBinding() {
        AccountInfo user = AccountManager.getCurrentAccount();
        String u = user.getSocialBinding();
        return !TextUtils.isEmpty(u);
    }

    //缺少会话凭证
    public static boolean isMissingSession() {
        AccountInfo user = AccountManager.getCurrentAccount();
        String u = user.getSessionId();
        return TextUtils.isEmpty(u);
    }
    //是否执行登录可用
    public static boolean  isLoginAvailable(){
        // All conditions must hold, among them: the account is not blocked, it has no social
        // binding, and the bind-phone tip has not been shown.
        return !getCurrentAccount().isLoginBlocked()
                && !hasSocialBinding()
                && getCurrentAccount().getLoginType() != "trusteeship"
                && !AccountStore.getInstance().isBindPhoneTipShown()
                ;
    }

    /**
     * 能否使用最近登录账号自动登录。
     * @return
     */
    public static boolean canUseRecentAccount() {
        //1.是手机抑制则不允许自动登录
        if (PullLoginManager.isPhonePull()) return false;
        //2.协议已查看则不允许自动登录
        if (AppConfig.isProtocolShown()) return false;
        //3.最近登录账号检测
        AccountInfo lastUser = getLatestAccount();
        // With nothing in either store list or the file, there is no account to sign in with.
        if (lastUser == null) return false;
        //4.是否自动登录检测
        boolean autoLogin = AccountStore.getInstance().isAutoLogin(lastUser.getAccount());
        // The auto-login flag is kept in AccountStore per account name, so it is looked up by the
        // recent account's name.
        if (!autoLogin) return false;
        return true;

    }

    //facebook登录状态
    public static boolean isFacebookLoggedIn() {
        if (!"sq".equals("twsdk")) return false;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

//google状态
    public static boolean isGoogleLoggedIn() {
        if (!"sq".equals("twsdk")) return false;

        // Reads the account that Google Sign-In cached on the device; no network request is made
        // here.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(ActivityTracker.getApplication());

        // Both the id and the id token must be present; a cached account that lacks either counts
        // as signed out.
        return account != null && !TextUtils.isEmpty(account.getId()) && !TextUtils.isEmpty(account.getIdToken());
    }
    /**
     * 是否是手机登录.包括类型为mobile和Tw的
     * @return 判断是否是手机登录
     */
    public static boolean isMobileAccount(){

        if(getCurrentAccount().getLoginType()=="mobile"||
                getCurrentAccount().getLoginType()=="Tw"
        ){
            return true;
        }else{
            return false;
        }

    }

    //保存登录列表
    public static void saveAccountsAsync() {
        //只保存手机登录的账号
        if(!isMobileAccount()){
            // Only mobile logins are recorded; other login types return before any store or file
            // work.
            return;
        }
        // Runs on the caller's thread, so the store migration finishes before the background write
        // starts.
        AccountStore.getInstance().migrateAccountLists();

        // The file work runs off the caller's thread, and any failure is only printed, so the
        // caller never learns whether the list was written.
        new Thread() {
            @Override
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
     * Static synchronized locks on the class, so two background saves cannot interleave their read
     * and overwrite of the same file.
     */
    private static synchronized void saveAccountList() throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, NoSuchPaddingException {
        String fileName = getAccountFileName();

        File file = new File(AppUtils2.getVvDir(), fileName);
        if(!file.exists()){
            // A missing file is created empty, and the read below turns empty content into an
            // empty JSON array.
            file.createNewFile();
        }
        String jsonFile;
        try {
            //读取并解码现有内容

            jsonFile = FileUtils.readFile(file.getAbsolutePath(), "utf-8").toString();

            if (TextUtils.isEmpty(jsonFile)) {
                // Empty content was never encoded, so it skips decoding and parses as an empty
                // list.
                jsonFile = "[]";
            } else {
                Codec vc = new Codec();
                jsonFile = vc.decode(jsonFile);
            }
            AccountInfo accountInfo = AccountManager.getCurrentAccount();

            //构造最新的账号记录
                JSONArray oldAccountList = new JSONArray(jsonFile);
                LinkedList<JSONObject> newAccountList = new LinkedList<JSONObject>();

                //去掉原列表中无效的账号和当前账号
                for (int i = 0; i < oldAccountList.length(); i++) {
                    JSONObject availableAccount = oldAccountList.getJSONObject(i);
                    // isInvalidAccount runs first, so getString is reached only for entries with a
                    // non-empty account and does not throw. Dropping the current account's old
                    // entry keeps one entry per name with the newest login last. Example: a file
                    // A, B, C and a login as B is rewritten as A, C, B.
                    if (!isInvalidAccount(availableAccount) && !availableAccount.getString("account").equals(accountInfo.getAccount())) {
                        newAccountList.addLast(availableAccount);
                    }
                }

                //将要登录的账户加入到列表最后
                JSONObject newAccount = new JSONObject();
                newAccount.put("account", accountInfo.getAccount());
                newAccount.put("avatar", accountInfo.getAvatar());
                // The area code is written only for twsdk and only when present; isInvalidAccount
                // rejects twsdk type-2 entries without one.
                if(ChannelChecks.isTwsdk()&&!TextUtils.isEmpty(accountInfo.getPhoneAreaCode())){

                    newAccount.put("phoneAreaCode", accountInfo.getPhoneAreaCode());
                }
                newAccount.put("loginTypeByUser", accountInfo.getLoginTypeByUser());
                newAccountList.addLast(newAccount);

                //用新的账号覆盖文件
                JSONArray allAccountJsonArray = new JSONArray();
                // The written list has no size cap; getRecentAccounts reads at most 30 valid
                // entries from its end.
                for (int i = 0; i < newAccountList.size(); i++) {
                    JSONObject o = (JSONObject) newAccountList.get(i);
                    allAccountJsonArray.put(i, o);
                }
                String newString = allAccountJsonArray.toString();
                Codec vc = new Codec();
                jsonFile = vc.encode(newString);

            // The whole file is replaced by the newly encoded list.
            FileUtils.writeFileOverwrite(file.getAbsolutePath(), jsonFile);

        } catch (JSONException ex) {
            ex.printStackTrace();
            // Unparseable JSON or a decode failure deletes the file, so the next save starts from
            // an empty list.
            FileUtils.deleteRecursively(file.getAbsolutePath());
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            FileUtils.deleteRecursively(file.getAbsolutePath());
        }
    }

    //账号是否无效
    public static boolean isInvalidAccount(JSONObject account) {
        //账号为空，无效
        if (TextUtils.isEmpty(account.optString("account"))) return true;
        // On twsdk every entry also needs a user login type, and type 2 entries need an area code.
        if (ChannelChecks.isTwsdk()) {
            // -1 is the value used when the key is absent.
            int userType = account.optInt("loginTypeByUser", -1);
            //为-1则表示旧数据；为0则表示无效数据
            if (userType == -1 || userType == 0) return true;
            //手机登录但没有手机区号，则表示旧数据
            if (userType == 2 && TextUtils.isEmpty(account.optString("phoneAreaCode"))) return true;
        }
        return false;
    }

    /**
     * Only delegates to AccountStore.removeLastAccount with the given account; the account file is
     * not touched.
     */
    public static void persistAccount(AccountInfo account) {
        AccountStore.getInstance().removeLastAccount(account);
    }

    /**
     * getRecentAccounts puts the most recently saved account first, so its head is the latest;
     * null for a null or empty list.
     */
    public static AccountInfo getLatestAccount() {
        List<AccountInfo> recentAccounts = getRecentAccounts();
        DebugLog.logInfo("最近登录列表: " + (recentAccounts==null?null:recentAccounts.toString()));
        if (recentAccounts != null && recentAccounts.size() > 0) return recentAccounts.get(0);
        return null;

    }

    public static List<AccountInfo> getRecentAccounts() {
        List<AccountInfo> accountList = null;
        boolean exception = false;

        // The last-account list wins; history is read only when it is null or empty, and the file
        // only when both are.
        accountList = AccountStore.getInstance().getLastAccounts();
        if (accountList != null && accountList.size() > 0) {
            return accountList;
        }
        List<AccountInfo> historyAccounts = AccountStore.getInstance().getHistoryAccounts();
        if (historyAccounts != null && historyAccounts.size() > 0) {
            return historyAccounts;
        }

        String jsonString = "[]";
        try {
            String fileName = getAccountFileName();
            File file = new File(AppUtils2.getVvDir(), fileName);
            if (!file.exists()) {
                // The result is whatever the last-account lookup gave, which is null or an empty
                // list at this point.
                return accountList;
            }

            Codec vc=new Codec();
            jsonString = vc.decode(FileUtils.readFile(file.getAbsolutePath(), "utf-8").toString());
            accountList = new ArrayList<AccountInfo>();
            JSONArray allAccountJsonArray = new JSONArray(jsonString);
            //最后保存的放在最前面
            for (int i = allAccountJsonArray.length() - 1; i >= 0; i--) {
                JSONObject jo = allAccountJsonArray.getJSONObject(i);
                if (isInvalidAccount(jo)) continue;
                AccountInfo u = new AccountInfo();
                u.setAccount(jo.optString("account"));
                // Entries written by saveAccountList carry no password keys, so these come back as
                // false and an empty string.
                u.setPasswordIsMd5(jo.optBoolean("password_is_md5"));
                u.setPassword(jo.optString("password"));
                u.setPhoneAreaCode(jo.optString("phoneAreaCode"));
                // A missing type becomes 0 here; on twsdk such entries were already skipped by
                // isInvalidAccount.
                u.setLoginTypeByUser(jo.optInt("loginTypeByUser", 0));
                accountList.add(u);

                //最多读取30个账号
                if(accountList.size()>=30){
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            exception = true;
        }

        if (!exception) {
            // 迁移到sp存储
            PrefsUtil.putString2("KEY_LAST_ACCOUNT_JSON", jsonString);
            PrefsUtil.putString2("KEY_HISTORY_ACCOUNT_LIST_JSON", jsonString);
        }

        return accountList;
    }

    @NonNull
    public static String getAccountFileName() {
        String fileName;
        if (ChannelChecks.isBox76()) {
            fileName = "common.info.sq.box76";
        } else if (ChannelChecks.isTwsdk()) {
            fileName = "common.info.vv.tw";
        } else {
            fileName = "common.info.vv";
        }
        return fileName;
    }

    //是否需要自动登录
    public static boolean shouldAutoLogin() {
        // twsdk never auto-logs in, whatever the account state.
        if(ChannelChecks.isTwsdk()){
            return false;
        }
        // Only the trusteeship branch can return true. Example: realNameStatus 2 gives true; 0
        // gives true only if the agreement is checked or the certification tip was never shown;
        // any other value gives false.
        if (isTrusteeship()) {
            //绑定了实名认证信息（已认证或未认证），才能自动登录
            boolean isHasRealNameRequire = getCurrentAccount().getRealNameStatus() == 1
                    || getCurrentAccount().getRealNameStatus() == 2;
            if (isHasRealNameRequire) {
                return true;
            } else {
                //当实名认证信息为空时：
                //协议已确认，或未显示过实名认证提示，才能自动登录
                return getCurrentAccount().getRealNameStatus() == 0
                        && (AppConfig.isAgreementChecked() || !AccountStore.getInstance().isBindCertificationTipShown());
            }
        } else {
            return false;
        }
    }

    /**
     *  当前是否是试玩模式
     */
    public static boolean isTrusteeship() {
        return getCurrentAccount().getTrusteeshipState() == 1
                && getCurrentAccount().getLoginType() != "trusteeship";
    }

    /**
     *
     * 是否通过实名认证
     *
     * @return
     */
    public static boolean isAccountVerified() {
        // Only status 1 counts here, while shouldAutoLogin also accepts status 2.
        return getCurrentAccount().getRealNameStatus() == 1;
    }

    /**
     * 退出登录，并通知服务器
     * @param extra
     */
    public static void logout(final String extra) {
        // The signed-in check is evaluated when logout is called, before the stream is subscribed.
        Observable.just(AccountManager.hasCurrentAccount())
                //展示悬浮窗
                .doOnSubscribe(new ActionConsumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // Shows the cached floating view when the stream is subscribed, before the
                        // logout work runs.
                        FlowController.getInstance().showCachedFlow(ActivityTracker.getGameActivity());
                    }
                })
                //退出登录
                .flatMap(new Function<Boolean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Boolean hasCurrentAccount) {
                        // With no account the stream completes empty, skipping sign-out and the
                        // server call but still running doFinally.
                        if(!hasCurrentAccount)return Observable.empty();
                        //注销facebook
                        ThirdPartyLogout.logOutFacebook();
                        //注销google
                        ThirdPartyLogout.signOutGoogle();
                        //向服务器通知
                        ChannelInfo info = new ChannelInfo();
                        // The user id goes in the channel field of ChannelInfo, and it is read
                        // before doFinally clears the account.
                        info.setChannel(getCurrentAccount().getUserId());
                        return SdkApi.getInstance().logout(info);
                    }
                })
                //退出登录完成
                .doFinally(new Action() {
                    // doFinally runs after completion, error or disposal, so local state is
                    // cleared even when the server request fails.
                    @Override
                    public void run() {
                        //停止心跳
                        HeartbeatManager.stopHeartbeat();
                        //清除礼包
                        GiftDialogManager.setGiftGroups(null);
                        //协议已查看
                        AppConfig.setProtocolShown(true);
                        //清空账号
                        AccountManager.setCurrentAccount(null);
                        //卡券不开启
                        AppConfig.setCouponEnabled(false);
                        //消息停止轮询
                        MessagePoller.reset();
                        //通知登出成功
                        SdkEvents.publishLogoutSuccess(extra);

                    }
                })
                .subscribe(new ApiSubscriber());
    }






}
