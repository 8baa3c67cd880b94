/*
 * Builds and sends the SDK's server requests: most public methods fill a key-sorted TreeMap from a
 * model object or the current account, then hand it to ApiClient.requestAsync with an endpoint
 * path and the shared host list, and the caller's ApiCallback receives the outcome. Several
 * methods read AccountManager's current account, so a user must be logged in first. getUserInfo
 * also writes the returned fields back into that account before it reports success. postAsync and
 * getQqOpenId skip ApiClient and call HttpUtils directly, and getDownloadUrl only builds a URL
 * string without sending anything.
 */
package com.talvinix.vvsdk.api3;

import android.text.TextUtils;

import com.talvinix.vvsdk.account.AccountInfo;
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
import com.talvinix.vvsdk.pay.PayType;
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
     * Refers to the same list object as SdkConstants.apiHosts, so a change made through either
     * name is seen by every request here; getDownloadUrl uses only its first entry.
     */
    public static ArrayList<String> baseUrls = SdkConstants.apiHosts;

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking; the private constructor keeps it the only instance.
     */
    private static ApiService instance = new ApiService();

    public static ApiService getInstance() {
        return instance;
    }

    private ApiService() {
    }

    public void getSdkNotice(ApiClient.ApiCallback apiCallback) {
        // The map is sent empty, so the endpoint path alone selects the request.
        TreeMap<String, String> params = new TreeMap<>();
        ApiClient.requestAsync("Api/SDKNotice.do?", baseUrls, params, apiCallback);
    }

    public void getStartActivity(ApiClient.ApiCallback apiCallback) {
        TreeMap<String, String> params = new TreeMap<>();
        ApiClient.requestAsync("Api/SdkStartActivity.do?", baseUrls, params, apiCallback);
    }

    public void sendSms(OrderInfo msgItem, ApiClient.ApiCallback apiCallback) {
        String actionName = "Api/";
        // The endpoint depends on the channel check: SendMsgByIte2.do when ChannelChecks.isTwsdk()
        // is true, otherwise SendMsg.do, with the same parameters either way.
        if (ChannelChecks.isTwsdk()) {
            actionName += "SendMsgByIte2.do?";
        } else {
            actionName += "SendMsg.do?";
        }
        TreeMap<String, String> params = new TreeMap<>();
        // The phone number is read from the order number field and the SMS type from the status as
        // a decimal string, so status 2 gives "2".
        params.put("phoneNumber", msgItem.getOrderNo());
        params.put("smsType", String.valueOf(msgItem.getStatus()));
        // areaCode is sent only when the remark is non-null and non-empty; otherwise the key is
        // absent from the request.
        if (!TextUtils.isEmpty(msgItem.getRemark())) {
            params.put("areaCode", msgItem.getRemark());
        }
        ApiClient.requestAsync(actionName, baseUrls, params, apiCallback);
    }

    public void bindMobile(ContactInfo contactInfo, ApiClient.ApiCallback apiCallback) {
        // ContactInfo fields carry other data here: name holds the user id, email the phone
        // number, address the verification code, and phone the optional area code.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("userId", contactInfo.getName());
        params.put("phoneNumber", contactInfo.getEmail());
        params.put("msgCode", contactInfo.getAddress());
        if (!TextUtils.isEmpty(contactInfo.getPhone())) {
            params.put("areaCode", contactInfo.getPhone());
        }
        ApiClient.requestAsync("Api/BindMobile.do?", baseUrls, params, apiCallback);
    }

    /**
     * Reads the same fields as bindMobile and differs only in the endpoint.
     */
    public void unbindPhone(ContactInfo contactInfo, ApiClient.ApiCallback apiCallback) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("userId", contactInfo.getName());
        params.put("phoneNumber", contactInfo.getEmail());
        params.put("msgCode", contactInfo.getAddress());
        if (!TextUtils.isEmpty(contactInfo.getPhone())) {
            params.put("areaCode", contactInfo.getPhone());
        }
        ApiClient.requestAsync("Api/UntieThePhone.do?", baseUrls, params, apiCallback);
    }

    public void verifyOldPassword(String oldPassword, ApiClient.ApiCallback apiCallback) {
        // Without a logged-in account the method returns early and the callback is never invoked,
        // so a caller gets no reply in that case.
        if (!AccountManager.hasCurrentAccount()) {
            return;
        }
        TreeMap<String, String> params = new TreeMap<>();
        params.put("userId", AccountManager.getCurrentAccount().getUserId());
        // Only the result of Md5Util.md5Upper is sent, not the plain text.
        params.put("oldPwd", Md5Util.md5Upper(oldPassword));
        ApiClient.requestAsync("Api/VerifyOldPass.do?", baseUrls, params, apiCallback);
    }

    public void updatePassword(ReportInfo reportInfo, ApiClient.ApiCallback apiCallback) {
        // The user id comes from serviceCode, the phone number from channelId and the code from
        // deviceId.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("userId", reportInfo.getServiceCode());
        params.put("phoneNumber", reportInfo.getChannelId());
        params.put("msgCode", reportInfo.getDeviceId());
        // oldPwd and areaCode are optional and are left out when their source fields are blank as
        // judged by Validator.isBlank.
        if (!Validator.isBlank(reportInfo.getAppId())) {
            params.put("oldPwd", Md5Util.md5Upper(reportInfo.getAppId()));
        }
        if (!Validator.isBlank(reportInfo.getSign())) {
            params.put("areaCode", reportInfo.getSign());
        }
        // The new password comes from the imei field and is hashed before sending in every case.
        params.put("password", Md5Util.md5Upper(reportInfo.getImei()));
        ApiClient.requestAsync("Api/UpdatePwd.do?", baseUrls, params, apiCallback);
    }

    public void attainGiftKey(GameInfo gameInfo, ApiClient.ApiCallback apiCallback) {
        TreeMap<String, String> params = new TreeMap<>();
        // The gift id comes from the game name and the user id from the game id.
        params.put("giftId", gameInfo.getGameName());
        params.put("userId", gameInfo.getGameId());
        ApiClient.requestAsync("Api/AttainGiftKey.do?", baseUrls, params, apiCallback);
    }

    public void payOrder(PayRequest payRequest, ApiClient.ApiCallback apiCallback) {
        // Needs a current account, since the user id and user name are read from AccountManager.
        TreeMap<String, String> params = new TreeMap<>();
        PayInfo orderInfo = payRequest.getPayInfo();
        params.put("cpOrderId", orderInfo.getOrderID());
        params.put("money", String.valueOf(orderInfo.getPrice()));
        params.put("userId", AccountManager.getCurrentAccount().getUserId());
        params.put("userName", AccountManager.getCurrentAccount().getUserName());
        params.put("zoneId", orderInfo.getServerId());
        params.put("zoneName", orderInfo.getServerName());
        params.put("notifyUrl", orderInfo.getPayNotifyUrl());
        params.put("extension", orderInfo.getExtension());
        params.put("productId", orderInfo.getProductId());
        params.put("productName", orderInfo.getProductName());
        params.put("productDesc", orderInfo.getProductDesc());
        params.put("roleName", orderInfo.getRoleName());
        params.put("roleId", orderInfo.getRoleId());
        // The package name comes from the Application held by ActivityTracker.
        params.put("appPackage", ActivityTracker.getApplication().getPackageName());
        params.put("appName", AppUtils2.getAppName());

        // payInside is set to "1" only when the request's result code is 0; any other code leaves
        // the key out.
        if (payRequest.getResultCode() == 0)
            params.put("payInside", "1");
        PayType payType = payRequest.getPayMethod();

        // Each listed pay type maps to a payChannel string, and a type not listed here adds no
        // payChannel at all. For example, TYPE_ZFB sends "2", while TYPE_WEIXIN_H5 and TYPE_AIBEI
        // both end with payChannel "11" and wapPay "1".
        switch (payType) {
            case TYPE_SWIFTPASS_XCX:
                params.put("payChannel", "15");
                break;
            case TYPE_WEIFUTONG_WEIXIN:
                params.put("payChannel", "1");
                break;
            case TYPE_ZFB:
                params.put("payChannel", "2");
                break;
            case TYPE_BLACK_BEAN:
                params.put("payChannel", "0");
                break;
            case TYPE_WEIXIN_H5:
                params.put("payChannel", "11");
                params.put("wapPay", "1");
                // falls through to the same H5 parameters
            case TYPE_AIBEI:
                params.put("payChannel", "11");
                params.put("wapPay", "1");
                break;
        }
        ApiClient.requestAsync("Api/PayOrder.do?", baseUrls, params, apiCallback);
    }

    public void updateInfo(ServerAddress serverAddress, ApiClient.ApiCallback apiCallback) {
        TreeMap<String, String> params = new TreeMap<>();
        // The new nickname is taken from the address field of ServerAddress and tied to the
        // current account's user id.
        params.put("userId", AccountManager.getCurrentAccount().getUserId());
        params.put("nickName", serverAddress.getAddress());
        ApiClient.requestAsync("Api/UpdateInfo.do?", baseUrls, params, apiCallback);
    }

    public void realNameAuth(final AppCredentials uc, ApiClient.ApiCallback apiCallback) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("userId", AccountManager.getCurrentAccount().getUserId());
        // realName and idCard come from the credentials' appId and appKey; the secret is sent as
        // phoneNumber only when it is non-empty.
        params.put("realName", uc.getAppId());
        params.put("idCard", uc.getAppKey());
        if (!TextUtils.isEmpty(uc.getSecret())) {
            params.put("phoneNumber", uc.getSecret());
        }
        ApiClient.requestAsync("Api/RealNameAuth.do?", baseUrls, params, apiCallback);
    }

    public void getQqOpenId(String accessToken, HttpUtils.ResultCallback resultCallback) {
        // Goes to the QQ graph endpoint through HttpUtils instead of ApiClient, so baseUrls plays
        // no part; the token is appended to the query as is.
        String url = "https://graph.qq.com/oauth2.0/me?access_token=" + accessToken;
        HttpUtils.getAsync(url, null, resultCallback);
    }

    public void postAsync(final String url, final Map<String, String> params, final ApiClient.ApiCallback apiCallback) {
        // Each call starts its own thread, so the callback runs on that background thread and not
        // on the caller's.
        new Thread() {
            @Override
            public void run() {
                try {
                    String content = HttpUtils.postSync(url, params, null);
                    if (apiCallback != null) {
                        // A null, empty or blank body as judged by Validator.isBlank is reported
                        // through onError with code -6 instead of onSuccess.
                        if (!Validator.isBlank(content)) {
                            apiCallback.onSuccess(content);
                        } else {
                            ApiError errorInfo = new ApiError();
                            errorInfo.setStateCode(Integer.valueOf(-6));
                            apiCallback.onError(errorInfo);
                        }
                    }
                } catch (Exception e) {
                    // onSuccess runs inside the try, so an exception thrown by the callback itself
                    // also lands here and turns into an onError call.
                    e.printStackTrace();
                    if (apiCallback != null) {
                        ApiError errorInfo = new ApiError();
                        // A JSONException shows a short toast and maps to -2; every other
                        // exception maps to -3.
                        if (e instanceof JSONException) {
                            ToastUtil.showShort("JSON解析错误");
                            errorInfo.setStateCode(Integer.valueOf(-2));
                            apiCallback.onError(errorInfo);
                        } else {
                            errorInfo.setStateCode(Integer.valueOf(-3));
                            apiCallback.onError(errorInfo);
                        }
                    }
                }
            }
        }.start();
    }

    public void getBlackBeanList(ApiClient.ApiCallback apiCallback) {
        TreeMap<String, String> params = new TreeMap<>();
        ApiClient.requestAsync("Api/GetBlackBeanList.do?", baseUrls, params, apiCallback);
    }

    public void getUserInfo(final ApiClient.ApiCallback apiCallback, final UserInfoField... fields) {
        final AccountInfo uc = AccountManager.getCurrentAccount();
        TreeMap<String, String> params = new TreeMap<>();
        params.put("userId", uc.getUserId());
        // Each requested field is sent with its enum name as both key and value, so nickName
        // becomes nickName=nickName; a field requested twice ends up as one key.
        for (UserInfoField fieldName : fields) {
            params.put(fieldName.name(), fieldName.name());
        }
        ApiClient.requestAsync("Api/GetUserInfo.do?", baseUrls, params, new JsonCallback() {
            @Override
            protected void onParsed(Object result) {
                handleResult((JSONObject) result);
            }

            @Override
            protected Object parseResponse(String content) {
                // Parsing is where the account gets updated, so the current account already holds
                // the new values by the time onParsed runs.
                return parseJson(content);
            }

            protected JSONObject parseJson(String content) {
                try {
                    JSONObject body = new JSONObject(content);
                    // The account is fetched again at parse time, so the response is written into
                    // whichever account is current when it arrives.
                    AccountInfo uc = AccountManager.getCurrentAccount();
                    for (UserInfoField fieldName : fields) {
                        switch (fieldName) {
                            case nickName:
                                // getString throws if a requested key is missing, and
                                // Double.valueOf or Long.valueOf throw on non-numeric text; either
                                // stops the loop, so later fields stay unchanged while earlier
                                // ones keep their new values.
                                uc.setNickName(body.getString(UserInfoField.nickName.name()));
                                break;
                            case idCard:
                                uc.setIdCard(body.getString(UserInfoField.idCard.name()));
                                // realName and phoneNumber use optString, so absent keys give an
                                // empty string instead of failing.
                                uc.setRealName(body.optString("realName"));
                                uc.setPhoneNumber(body.optString("phoneNumber"));
                                break;
                            case ingots:
                                uc.setIngots(Double.valueOf(body.getString(UserInfoField.ingots.name())));
                                break;
                            case blackBean:
                                uc.setBlackBean(Double.valueOf(body.getString(UserInfoField.blackBean.name())));
                                break;
                            case platVipTime:
                                uc.setPlatVipTime(Long.valueOf(body.getString(UserInfoField.platVipTime.name())));
                                break;
                            case liveDiamond:
                                uc.setLiveDiamond(Double.valueOf(body.getString(UserInfoField.liveDiamond.name())));
                                break;
                            default:
                                break;
                        }
                    }
                    return body;
                } catch (Throwable thrown) {
                    // No body is returned on failure; the exception leaves parseResponse instead.
                    throw rethrow(thrown);
                }
            }

            protected void handleResult(JSONObject body) {
                if (apiCallback != null) {
                    // Success carries no body, so callers read the refreshed values from the
                    // current account.
                    apiCallback.onSuccess((String) null);
                }
            }

            @Override
            protected void handleError(ApiError apiError) {
                if (apiCallback != null) {
                    apiCallback.onError(apiError);
                }
            }

            // Rethrows any exception unchanged, including checked ones, so the caller sees its original type.
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
    }

    public String getDownloadUrl() {
        // With no hosts configured the prefix is empty, so the result begins directly with
        // Api/DownloadGame.do.
        String apiHost = baseUrls != null && baseUrls.size() > 0 ? baseUrls.get(0) : "";
        // For a host "h/" and channel code C this gives
        // h/Api/DownloadGame.do?gameId=C&deviceType=1.
        String url = apiHost + "Api/DownloadGame.do?gameId=" + SdkConstants.channelCode + "&deviceType=" + 1;
        // mcId and scId are each appended only when non-empty.
        if (!TextUtils.isEmpty(CommonParams.getMcId())) {
            url += "&mcId=" + CommonParams.getMcId();
        }
        if (!TextUtils.isEmpty(CommonParams.getScId())) {
            url += "&scId=" + CommonParams.getScId();
        }
        DebugLog.logInfo("APP下载地址: " + url);
        return url;
    }

    public void reportPayRoleException(TextValues textValues){
        TreeMap<String, String> params = new TreeMap<>();
        // The role id and name come from the name and title fields, and the two order ids come
        // from code and note.
        params.put("originalRoleId", textValues.getName());
        params.put("originalRoleName",textValues.getTitle());
        params.put("cpOrderId", textValues.getCode());
        params.put("platformOrderId",textValues.getNote());
        // A null callback is passed, so the report is sent without any result reaching the caller.
        ApiClient.requestAsync("Api/PayRoleInfoException.do?",baseUrls,params,null);
    }
}
