/*
 * Builds requests for the SDK's backend endpoints. Most methods fill a TreeMap of parameters from
 * a model object, the current account or constants, then pass an endpoint path, the shared
 * baseUrls host list, the map and the caller's callback to ApiClient.requestAsync. Several methods
 * read AccountManager.getCurrentAccount() directly, so they expect an account to be logged in
 * first. getUserInfo also writes response fields back into that current account before notifying
 * the caller. postAsync and getQqOpenId call HttpClient directly instead, and getDownloadUrl only
 * assembles a URL string.
 */
package com.talvinix.vvsdk.api3;

import android.text.TextUtils;

import com.talvinix.vvsdk.model2.AccountInfo;
import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.callback2.JsonCallback;
import com.talvinix.vvsdk.h.model.AppCredentials;
import com.talvinix.vvsdk.h.model.ContactInfo;
import com.talvinix.vvsdk.h.model.GameInfo;
import com.talvinix.vvsdk.h.model.OrderInfo;
import com.talvinix.vvsdk.h.model.PayRequest;
import com.talvinix.vvsdk.h.model.ReportInfo;
import com.talvinix.vvsdk.h.model.ServerAddress;
import com.talvinix.vvsdk.h.model.TextValues;
import com.talvinix.vvsdk.config.UserInfoField;
import com.talvinix.vvsdk.open.PayInfo;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.ChannelChecks;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.Md5Util;
import com.talvinix.vvsdk.util.ToastUtil;
import com.talvinix.vvsdk.util.Validator;
import com.tormevex.sdk.channel.SdkConstants;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiService {
    /**
     * Created eagerly when the class loads; the private constructor keeps other code from making
     * more instances.
     */
    private static ApiService instance = new ApiService();

    public static ApiService getInstance() {
        return instance;
    }

    private ApiService() {
    }

    /**
     * Public and mutable, and refers to the same list object as SdkConstants.apiHosts, so a change
     * through either name is seen by every later request built here.
     */
    public static ArrayList<String> baseUrls;

    static	{
        baseUrls = SdkConstants.apiHosts;
    }

    public void getSdkNotice(ApiClient.ApiCallback apiCallback) {
        String api = "Api/SDKNotice.do?";
        // TreeMap keeps keys in alphabetical order, so every parameter map in this class reaches
        // ApiClient sorted by key; here it stays empty and the request carries no parameters.
        TreeMap<String, String> signParams = new TreeMap();
        ApiClient.requestAsync(api, baseUrls, signParams, apiCallback);
    }

    public void getStartActivity(ApiClient.ApiCallback apiCallback) {
        String api = "Api/SdkStartActivity.do?";
        TreeMap<String, String> signParams = new TreeMap();
        ApiClient.requestAsync(api, baseUrls, signParams, apiCallback);
    }

    public void sendSms(OrderInfo orderInfo, ApiClient.ApiCallback apiCallback) {
        // ChannelChecks.isSqOrWasai() picks the endpoint: true selects SendMsgByIte2.do, false
        // selects SendMsg.do.
        String sendSmsApi = "Api/" + (ChannelChecks.isSqOrWasai() ? "SendMsgByIte2.do?" : "SendMsg.do?");
        TreeMap<String, String> signParams = new TreeMap();
        // OrderInfo only carries the form values: its order number goes out as phoneNumber, its
        // status as smsType and its remark as areaCode.
        signParams.put("phoneNumber", orderInfo.getOrderNo());
        signParams.put("smsType", String.valueOf(orderInfo.getStatus()));
        // When the remark is null or empty the areaCode key is left out entirely rather than sent
        // blank.
        if (!TextUtils.isEmpty(orderInfo.getRemark()) ) {
            signParams.put("areaCode", orderInfo.getRemark());
        }
        ApiClient.requestAsync(sendSmsApi, baseUrls, signParams, apiCallback);
    }

    public void bindMobile(ContactInfo request, final ApiClient.ApiCallback apiCallback) {
        String bindMobileApi = "Api/BindMobile.do?";
        TreeMap<String, String> signParams = new TreeMap();
        // ContactInfo fields are sent under other keys: name becomes userId, email becomes
        // phoneNumber, address becomes msgCode and phone becomes the optional areaCode.
        signParams.put("userId", request.getName());
        signParams.put("phoneNumber", request.getEmail());
        signParams.put("msgCode", request.getAddress());
        if (!TextUtils.isEmpty(request.getPhone()) ) {
            signParams.put("areaCode", request.getPhone());
        }

        ApiClient.requestAsync(bindMobileApi, baseUrls, signParams, apiCallback);
    }

    public void unbindPhone(ContactInfo request, final ApiClient.ApiCallback apiCallback) {
        String unbindPhoneApi = "Api/UntieThePhone.do?";
        TreeMap<String, String> signParams = new TreeMap();
        // Same parameter mapping as bindMobile; only the endpoint path differs.
        signParams.put("userId", request.getName());
        signParams.put("phoneNumber", request.getEmail());
        signParams.put("msgCode", request.getAddress());
        if (!TextUtils.isEmpty(request.getPhone()) ) {
            signParams.put("areaCode", request.getPhone());
        }

        ApiClient.requestAsync(unbindPhoneApi, baseUrls, signParams, apiCallback);
    }

    public void verifyOldPassword(String oldPwd, final ApiClient.ApiCallback apiCallback) {
        // With no logged-in account the method returns at once and the callback is never invoked.
        if (!AccountManager.hasCurrentAccount()) {
            return;
        }
        String api = "Api/VerifyOldPass.do?";
        TreeMap<String, String> signParams = new TreeMap();
        signParams.put("userId", AccountManager.getCurrentAccount().getUserId());
        // The old password goes through Md5Util.md5Upper before it is added, so the raw value is
        // not put into the map.
        signParams.put("oldPwd", Md5Util.md5Upper(oldPwd));

        ApiClient.requestAsync(api, baseUrls, signParams, apiCallback);
    }

    public void updatePassword(ReportInfo reportInfo, final ApiClient.ApiCallback apiCallback) {
        String api = "Api/UpdatePwd.do?";
        TreeMap<String, String> signParams = new TreeMap();
        // ReportInfo fields carry the form: serviceCode is sent as userId, channelId as
        // phoneNumber, deviceId as msgCode, appId as the hashed oldPwd, sign as areaCode and imei
        // as the hashed new password.
        signParams.put("userId", reportInfo.getServiceCode());
        signParams.put("phoneNumber", reportInfo.getChannelId());
        signParams.put("msgCode", reportInfo.getDeviceId());
        // oldPwd and areaCode are optional and are left out when Validator.isBlank reports them
        // blank.
        if (!Validator.isBlank(reportInfo.getAppId())) {
            signParams.put("oldPwd", Md5Util.md5Upper(reportInfo.getAppId()));
        }
        if (!Validator.isBlank(reportInfo.getSign())) {
            signParams.put("areaCode", reportInfo.getSign());
        }

        // The new password is always hashed and added, unlike the optional old one.
        signParams.put("password", Md5Util.md5Upper(reportInfo.getImei()));

        ApiClient.requestAsync(api, baseUrls, signParams, apiCallback);
    }

    public void attainGiftKey(GameInfo gameInfo, final ApiClient.ApiCallback apiCallback) {
        String api = "Api/AttainGiftKey.do?";
        TreeMap<String, String> signParams = new TreeMap();
        // gameName carries the gift id and gameId carries the user id.
        signParams.put("giftId", gameInfo.getGameName());
        signParams.put("userId", gameInfo.getGameId());

        ApiClient.requestAsync(api, baseUrls, signParams, apiCallback);
    }

    public void payOrder(final PayRequest payRequest, ApiClient.ApiCallback apiCallback) {
        String api = "Api/PayOrder.do?";
        TreeMap<String, String> signParams = new TreeMap();

        // Precondition: an account must be logged in, since getCurrentAccount() is dereferenced
        // here with no check.
        PayInfo payInfo = payRequest.getPayInfo();

        signParams.put("cpOrderId", payInfo.getOrderID());
        signParams.put("money", String.valueOf(payInfo.getPrice()));
        signParams.put("userId", AccountManager.getCurrentAccount().getUserId());
        signParams.put("userName", AccountManager.getCurrentAccount().getAccountName());
        signParams.put("zoneId", payInfo.getServerId());
        signParams.put("zoneName", payInfo.getServerName());
        signParams.put("notifyUrl", payInfo.getPayNotifyUrl());
        signParams.put("extension", payInfo.getExtension());
        signParams.put("productId", payInfo.getProductId());
        signParams.put("productName", payInfo.getProductName());
        signParams.put("productDesc", payInfo.getProductDesc());
        signParams.put("roleName", payInfo.getRoleName());
        signParams.put("roleId", payInfo.getRoleId());

        // Package name and display name come from the application held by ActivityTracker and from
        // AppUtils2.
        signParams.put("appPackage", ActivityTracker.getApplication().getPackageName());
        signParams.put("appName", AppUtils2.getAppName());

        // payInside=1 is added only when the request's result code is 0; any other code leaves the
        // key out.
        if (payRequest.getResultCode() == 0) {
            signParams.put("payInside", "1");
        }

        // Each listed pay method sets a numeric payChannel code, and the H5 method also sets
        // wapPay=1; a method not listed here adds no payChannel key at all.
        switch (payRequest.getPayMethod()) {
            case TYPE_BLACK_BEAN:
            {
                signParams.put("payChannel", "0");
                break;
            }
            case TYPE_AIBEI: {
                signParams.put("payChannel", "11");
                signParams.put("wapPay", "1");

            }
            case TYPE_WEIXIN_H5: {
                signParams.put("payChannel", "11");
                signParams.put("wapPay", "1");
                break;
            }
            case TYPE_ZFB: {
                signParams.put("payChannel", "2");
                break;
            }
            case TYPE_WEIFUTONG_WEIXIN: {
                signParams.put("payChannel", "1");
                break;
            }
            case TYPE_SWIFTPASS_XCX: {
                signParams.put("payChannel", "15");
                break;
            }
        }

        ApiClient.requestAsync(api, baseUrls, signParams, apiCallback);
    }

    public void updateInfo(ServerAddress info, final ApiClient.ApiCallback apiCallback) {
        String api = "Api/UpdateInfo.do?";
        TreeMap<String, String> signParams = new TreeMap();
        signParams.put("userId", AccountManager.getCurrentAccount().getUserId());
        // The address field of ServerAddress supplies the new nickname.
        signParams.put("nickName", info.getAddress());

        ApiClient.requestAsync(api, baseUrls, signParams, apiCallback);
    }

    public void realNameAuth(AppCredentials authInfo, final ApiClient.ApiCallback apiCallback) {
        String api = "Api/RealNameAuth.do?";
        TreeMap<String, String> signParams = new TreeMap();
        signParams.put("userId", AccountManager.getCurrentAccount().getUserId());
        // appId carries the real name, appKey the ID card number and secret the optional phone
        // number, which is dropped when empty.
        signParams.put("realName", authInfo.getAppId());
        signParams.put("idCard", authInfo.getAppKey());
        if (!TextUtils.isEmpty(authInfo.getSecret()) ) {
            signParams.put("phoneNumber", authInfo.getSecret());
        }

        ApiClient.requestAsync(api, baseUrls, signParams, apiCallback);
    }

    public void getQqOpenId(String accessToken, HttpClient.ResultCallback callback) {
        // The token is appended to a fixed external OAuth endpoint and sent through
        // HttpClient.getAsync, so neither baseUrls nor ApiClient takes part in this call.
        String api = "https://graph.qq.com/oauth2.0/me?access_token=" + accessToken;
        HttpClient.getAsync(api, null, callback);
    }

    public void postAsync(final String url, final Map<String, String> params, final ApiClient.ApiCallback callback) {
        // postSync blocks, so it runs on a new thread; the callback is therefore invoked on that
        // background thread, not on the caller's.
        new Thread() {
            @Override
            public void run() {
                try {
                    String result = HttpClient.postSync(url, params, null);
                    // A null callback turns the request into fire-and-forget: the result and any
                    // error are dropped.
                    if (callback != null) {
                        // A blank response is reported as state code -6.
                        if (!Validator.isBlank(result)) {
                            callback.onSuccess(result);
                        } else {
                            //通信错误
                            ApiError apiError = new ApiError();
                            apiError.setStateCode(-6);
                            callback.onError(apiError);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        ApiError apiError = new ApiError();
                        // Exceptions are mapped to state codes: a JSONException shows a short
                        // toast and gives -2, anything else gives -3.
                        if (e instanceof JSONException) {
                            ToastUtil.showShort("JSON解析错误");
                            apiError.setStateCode(-2);
                            callback.onError(apiError);
                        } else {
                            apiError.setStateCode(-3);
                            callback.onError(apiError);
                        }
                    }
                }
            }
        }.start();
    }

    public void getBlackBeanList(final ApiClient.ApiCallback apiCallback) {
        String api = "Api/GetBlackBeanList.do?";
        TreeMap<String, String> signParams = new TreeMap();

        ApiClient.requestAsync(api, baseUrls, signParams, apiCallback);
    }

    public void getUserInfo(final ApiClient.ApiCallback callback, final UserInfoField... fields) {
        String api = "Api/GetUserInfo.do?";
        AccountInfo currentAccount = AccountManager.getCurrentAccount();
        TreeMap<String, String> signParams = new TreeMap();
        signParams.put("userId", currentAccount.getUserId());
        // Each requested field is sent with its enum name as both key and value, for example
        // nickName=nickName; passing the same field twice still yields one entry because map keys
        // are unique.
        for (UserInfoField ele : fields) {
            signParams.put(ele.name(), ele.name());
        }

        ApiClient.requestAsync(api, baseUrls, signParams, new JsonCallback<JSONObject>() {
            @Override
            protected JSONObject parse(String data) throws JSONException {
                JSONObject jsonObject = new JSONObject(data);
                // Values are written into whichever account is current at the time the response is
                // parsed.
                AccountInfo accountInfo = AccountManager.getCurrentAccount();
                // copy each requested field from the response into the current account
                for (UserInfoField ele : fields) {
                    switch (ele) {
                        case ingots: {
                            // Numeric fields arrive as strings and are converted with
                            // Double.valueOf or Long.valueOf; a missing key makes getString throw
                            // JSONException, and a non-numeric value throws NumberFormatException.
                            accountInfo.setIngots(Double.valueOf(jsonObject.getString(UserInfoField.ingots.name())));
                            break;
                        }
                        case liveDiamond: {
                            accountInfo.setLiveDiamond(Double.valueOf(jsonObject.getString(UserInfoField.liveDiamond.name())));
                            break;
                        }
                        case blackBean: {
                            accountInfo.setBalance(Double.valueOf(jsonObject.getString(UserInfoField.blackBean.name())));
                            break;
                        }
                        case platVipTime: {
                            accountInfo.setVipTime(Long.valueOf(jsonObject.getString(UserInfoField.platVipTime.name())));
                            break;
                        }
                        case idCard: {
                            accountInfo.setIdentityCardNumber(jsonObject.getString(UserInfoField.idCard.name()));
                            // Requesting idCard also copies realName and phoneNumber; optString
                            // returns an empty string when either is absent, whereas a missing
                            // idCard key throws.
                            accountInfo.setRealName(jsonObject.optString("realName"));
                            accountInfo.setPhone(jsonObject.optString("phoneNumber"));
                            break;
                        }
                        case nickName: {
                            accountInfo.setNickname(jsonObject.getString(UserInfoField.nickName.name()));
                            break;
                        }
                    }
                }

                return jsonObject;
            }

            @Override
            protected void handleResult(JSONObject jsonObject) {
                if (callback != null) {
                    // The caller receives null instead of the parsed JSON, so updated values have
                    // to be read from the current account.
                    callback.onSuccess(null);
                }
            }

            @Override
            protected void handleError(ApiError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    public String getDownloadUrl() {
        // when set, fixed mcId/scId values are used instead of the common parameters
        final boolean isQueDing = false;

        String baseUrl = "";
        // With a null or empty host list the base stays empty and the result is just the relative
        // path.
        if (baseUrls != null && baseUrls.size() > 0) {
            baseUrl = baseUrls.get(0);
        }

        String url = "";
        if (isQueDing) {
            url = baseUrl + "Api/" + "DownloadGame.do?"
                    + "gameId=" + SdkConstants.channelCode
                    + "&mcId=M0" + "&scId=M0_S0" + "&deviceType=" + "1";
        } else {
            url = baseUrl + "Api/" + "DownloadGame.do?"
                    + "gameId=" + SdkConstants.channelCode
                    + "&deviceType=" + "1";
            // mcId and scId are added only when non-empty; for example mcId "M1" with an empty
            // scId gives baseUrl + "Api/DownloadGame.do?gameId=" + channelCode +
            // "&deviceType=1&mcId=M1".
            if (!TextUtils.isEmpty(CommonParams.getMcId())) {
                url += "&mcId=" + CommonParams.getMcId();
            }
            if (!TextUtils.isEmpty(CommonParams.getScId())) {
                url += "&scId=" + CommonParams.getScId();
            }
        }

        DebugLog.logInfo("APP下载地址: " + url);
        return url;
    }

    public void reportPayRoleException(TextValues textValues) {
        String api = "Api/PayRoleInfoException.do?";
        TreeMap<String, String> signParams = new TreeMap();
        // TextValues fields are mapped as name to originalRoleId, title to originalRoleName, code
        // to cpOrderId and note to platformOrderId.
        signParams.put("originalRoleId", textValues.getName());
        signParams.put("originalRoleName", textValues.getTitle());
        signParams.put("cpOrderId", textValues.getCode());
        signParams.put("platformOrderId", textValues.getNote());

        // A null callback is passed, so the outcome of this report never reaches the caller.
        ApiClient.requestAsync(api, baseUrls, signParams, null);
    }
}
