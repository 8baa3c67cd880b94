/*
 * Sends signed form POST requests to an API path appended to the first entry of a host list, and
 * delivers the outcome either to an ApiCallback through OkHttp's enqueue or through the f_2 chain
 * built by buildObservable. Both paths use buildRequest, which fills common params, signs the
 * sorted params with an MD5 digest and posts them as a form body. A reply counts as success only
 * with HTTP 200 and a JSON state of 1; other outcomes become ApiError or ApiException with codes
 * such as -1 for no network, -2 for unparsable JSON, -4, -5 and -9. On host-level failures each
 * path drops the first entry of its own copy of the host list and retries with the next one, and
 * some failures also reorder or shrink the shared ApiService.baseUrls. Helpers for joining,
 * URL-encoding and parsing query strings and for checking connectivity sit alongside.
 */
package com.talvinix.vvsdk.api3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api2.ApiException;
import com.talvinix.vvsdk.config.StatusMessages;
import com.talvinix.vvsdk.session.CrashReporter;
import com.talvinix.vvsdk.util.CrashHandler;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.Md5Util;
import com.talvinix.vvsdk.util.ToastUtil;
import com.tormevex.sdk.c.c.f_2;
import com.tormevex.sdk.c.c.g_2;
import com.tormevex.sdk.c.c.h;
import com.tormevex.sdk.c.c.i;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * Shared by both request paths. Only the connect timeout is set (5 s), so read and write
     * timeouts stay at OkHttp's defaults; a read timeout surfaces as the SocketTimeoutException
     * handled below.
     */
    private static OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(5000, TimeUnit.MILLISECONDS)
            .build();

    /**
     * Receives the outcome of requestAsync. notifyResult calls one of these per finished request,
     * and any exception they throw is caught and reported there.
     */
    public interface ApiCallback{

        /**
         * Gets state -1 when offline, the server's state when it isn't 1, -2 for unparsable JSON,
         * -4 with an HTTP code for a non-200 reply, or -5, -9 or -4 for I/O failures; tipMsg is
         * filled only from the server's message or desc.
         */
        void onError(ApiError error);

        /**
         * Called when http response got OK response and state is 1
         * @param data 成功返回的数据
         */
        void onSuccess(String data);
    }

    /**
     * Builds the same sorted key=value string as joinAllParams, but when exclude is non-empty only
     * keys listed in it are kept; a null exclude delegates to joinAllParams and an empty one keeps
     * every key.
     */
    public static String joinParams(Map<String, String> params, String... exclude){
        if (exclude == null){
            return joinAllParams(params);
        }
        String result = "";
        List<String> list = Arrays.asList(exclude);
        // Copying into a TreeMap sorts keys ascending, so the output does not depend on the
        // caller's map order.
        if (!(params instanceof TreeMap)){
            params = new TreeMap<String, String>(params);
        }
        for (String key : params.keySet()) {
            if (list.size() > 0 && !list.contains(key)){
                continue;
            }
            String val = params.get(key);
            // Empty values and the sign key never appear: {b=2, a=1, sign=x, c=""} with exclude
            // {"a","b","sign"} gives "a=1&b=2".
            if (!TextUtils.isEmpty(val) && !key.equals("sign")) {
                result += "&" + key + "=" + val;
            }
        }
        // Each pair is prefixed with &, so the first one is stripped; if nothing is kept the
        // result is "".
        if (result.startsWith("&")){
            result = result.substring(1);
        }
        return result;
    }

    /**
     * Shows toasts for failures by default.
     */
    public static void requestAsync(String apiUrl, ArrayList<String> baseUrlList, Map<String, String> params, ApiCallback callback){
        requestAsyncWithTip(apiUrl, baseUrlList, params, true, callback);
    }

    public static void requestAsyncWithTip(String apiUrl, ArrayList<String> baseUrlList, Map<String, String> params, boolean showTip, ApiCallback callback){
        // When offline the callback gets an ApiError carrying only state -1, and no request is
        // made.
        if (!isNetworkAvailable()) {
            if (callback != null){
                ApiError error = new ApiError();
                error.setStateCode(-1);
                callback.onError(error);
            }
            if (showTip){
                ToastUtil.showShort(StatusMessages.getMessage(-1));
            }
            return;
        }
        try {
            // The host list is copied because the retry logic removes entries from it, which
            // leaves the caller's list intact. Exceptions while building or enqueueing are only
            // printed, so the callback is not called in that case.
            enqueueCall(apiUrl, params, showTip, callback, new ArrayList<>(baseUrlList));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows toasts for failures by default.
     */
    public static f_2<String> requestObservable(String apiUrl, List<String> baseUrlList, Map<String, String> params){
        return requestObservableWithTip(apiUrl, baseUrlList, params, true);
    }

    /**
     * The connectivity check runs inside the callback given to d rather than up front, throwing
     * ApiException with state -1 and its message.
     */
    public static f_2<String> requestObservableWithTip(String apiUrl, List<String> baseUrlList, Map<String, String> params, boolean showTip){
        return buildObservable(apiUrl, params, showTip, new ArrayList<>(baseUrlList)).d(new com.tormevex.sdk.c.c.c.e<com.tormevex.sdk.c.c.a.b>() {
            @Override
            public void a(com.tormevex.sdk.c.c.a.b disposable) throws Exception {
                if (!isNetworkAvailable()) {
                    throw new ApiException(apiUrl, -1, StatusMessages.getMessage(-1), null);
                }
            }
        });
    }

    /**
     * Chains request building, a blocking execute, response validation and an error handler given
     * to c that may return a new chain for the next host. baseUrlList is this request's own copy
     * and loses one entry on every host switch.
     */
    private static f_2<String> buildObservable(String apiUrl, Map<String, String> params, boolean showTip, ArrayList<String> baseUrlList){

        f_2<Request> ob = f_2.a(new h<Request>() {
            @Override
            public void a(g_2<Request> emitter) {
                // Uses whatever host is first in baseUrlList, which is why the chain rebuilt after
                // a removal targets the next host.
                Request request = buildRequest(apiUrl, params, baseUrlList);
                emitter.onNext(request);
                emitter.onComplete();
            }
        });

        f_2<String> retOb = ob.b(com.tormevex.sdk.c.c.g.a.b()).a(com.tormevex.sdk.c.c.g.a.b())
                .b(new com.tormevex.sdk.c.c.c.f<Request, Response>() {
                    @Override
                    public Response a(final Request request) throws Exception {
                        // execute blocks the thread running this step until a response arrives or
                        // a timeout fires.
                        return httpClient.newCall(request).execute();
                    }
                }).a(new com.tormevex.sdk.c.c.c.f<Response, i<String>>() {
                    @Override
                    public i<String> a(Response response) throws Exception {
                        int responseCode = response.code();

                        Logger.info("http code: " + responseCode);

                        if (responseCode != 200){
                            throw new ApiException(apiUrl, responseCode);
                        }
                        String result;
                        try {
                            // A failure while reading the body becomes state -4 with the
                            // exception's message.
                            result = response.body().string();
                        } catch (Exception e) {
                            throw new ApiException(apiUrl, -4, e.getMessage(), null);
                        }

                        //解析返回数据
                        try {
                            DebugLog.logInfo("result: " + result);

                            JSONObject body = new JSONObject(result);
                            int state = body.getInt("state");

                            // A well-formed reply whose state isn't 1 is an API-level failure; the
                            // ApiException keeps the server's state and its desc and message
                            // fields. It is not a JSONException, so the catch below lets it pass.
                            if (state != 1){
                                throw new ApiException(apiUrl, state,
                                        body.optString("desc", null),
                                        body.optString("message", null));
                            }
                        } catch (JSONException e) {
                            // Covers unparsable text and a missing or non-integer state; the error
                            // is reported before being mapped to -2.
                            CrashHandler.getInstance().reportCrash(e);
                            throw new ApiException(apiUrl, -2, StatusMessages.getMessage(-2), null);
                        }
                        return f_2.a(result);
                    }
                }).c(new com.tormevex.sdk.c.c.c.f<Throwable, i<? extends String>>() {
                    @Override
                    public i<? extends String> a(Throwable throwable) {

                        // changeHost is true for an ApiException whose HTTP error code is non-null
                        // and not 200, and for an unresolved host, a refused connection or a
                        // timeout. Other failures skip straight to the reporting branch.
                        boolean changeHost = false;
                        if (throwable instanceof ApiException){
                            ApiException exception = (ApiException)throwable;
                            if (exception.getHttpErrorCode() != null){
                                int errorCode = exception.getHttpErrorCode();
                                changeHost = (errorCode != 200);
                            }
                        }else if (throwable instanceof UnknownHostException){
                            changeHost = true;
                        }else if (throwable instanceof ConnectException){
                            changeHost = true;
                        } else if (throwable instanceof SocketTimeoutException){
                            changeHost = true;
                        }

                        // A switch needs a second host. With {h1, h2}, a first failure drops h1
                        // and retries on h2; a failure there leaves one host, so it is reported
                        // instead of retried.
                        if (changeHost && baseUrlList.size() > 1){

                            if (throwable instanceof UnknownHostException){
                                // Locks on ApiService.class because baseUrls is shared across
                                // requests. The size check keeps at least one host in the shared
                                // list.
                                synchronized (ApiService.class){
                                    DebugLog.logError("移除不能解析的域名 pre size:"+ApiService.baseUrls.size() + " host:"+ (baseUrlList.get(0)));
                                    if (ApiService.baseUrls.size() > 1){
                                        ApiService.baseUrls.remove(baseUrlList.get(0));
                                    }
                                    DebugLog.logError("移除不能解析的域名 post size:"+ApiService.baseUrls.size() + " host:"+ (baseUrlList.get(0)));
                                }
                            }else if (throwable instanceof SocketTimeoutException) {
                                // 先移除, 再加到最后
                                String host = baseUrlList.get(0);
                                // A timed-out host is moved to the end of the shared list rather
                                // than dropped, so later requests that copy the list try it last.
                                ApiService.baseUrls.remove(host);
                                ApiService.baseUrls.add(host);

                                if (showTip){
                                    ToastUtil.showShort("网络请求超时,尝试重新连接,请稍候!");
                                }
                            }
                            // Drops the failed host from this request's copy only; nextUrl is
                            // built just for the log line.
                            baseUrlList.remove(0);
                            String nextUrl = baseUrlList.get(0) + apiUrl;
                            DebugLog.logDebug("请求Api失败,切换到备用域名: " + nextUrl);

                            // Recursion returns a fresh chain starting at the next host, so every
                            // retry rebuilds and re-signs the request.
                            return buildObservable(apiUrl, params, showTip, baseUrlList);
                        }

                        DebugLog.logInfo("Callback.onFailure " + throwable.getClass().getName() + " : " + throwable.getMessage());
                        throwable.printStackTrace();

                        // Remaining errors are normalised: a timeout becomes -5, and any other
                        // error that isn't an ApiException becomes -4 with its class name
                        // appended.
                        if (throwable instanceof SocketTimeoutException){
                            throwable = new ApiException(apiUrl, -5, StatusMessages.getMessage(-5), null);
                        }else if (!(throwable instanceof ApiException)){
                            throwable = new ApiException(apiUrl, -4,
                                    StatusMessages.getMessage(-4) + " " + throwable.getClass().getName(), null);
                        }

                        String tipMsg;
                        if (throwable instanceof ApiException){
                            tipMsg = ((ApiException)throwable).getTipMsg();
                        }else {
                            tipMsg = throwable.getMessage();
                            throwable.printStackTrace();
                            CrashHandler.getInstance().reportCrash(throwable);
                        }

                        if (showTip){
                            ToastUtil.showShort(tipMsg);
                        }
                        // The normalised error is passed to f_2.a in place of a result.
                        return f_2.a(throwable);
                    }
                });
        return retOb;
    }

    /**
     * The asynchronous counterpart of buildObservable. It enqueues one call for the first host;
     * its callback either re-enqueues for the next host through switchToBackupHost or ends with
     * notifyResult. baseUrlList is shared by every retry of this request.
     */
    private static void enqueueCall(final String apiUrl, final Map<String, String> params, final boolean showTip, final ApiCallback callback, final ArrayList<String> baseUrlList) {
        Request request = buildRequest(apiUrl, params, baseUrlList);
        final Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.logInfo("Callback.onFailure " + e.getClass().getName() + " : " + e.getMessage());
                e.printStackTrace();
                int errorCode;
                // Timeouts are not retried on another host here; they end as -5.
                if (e instanceof SocketTimeoutException){
                    errorCode = -5;
                }else if (e instanceof UnknownHostException){
                    // With a backup left, an unresolved host only moves this request to the next
                    // host. On the last host, that host is removed from the shared list while more
                    // than one remains there, and the request fails with -9.
                    if (baseUrlList.size() >= 2){
                        switchToBackupHost();
                        return;
                    } else {
                        synchronized (ApiService.class){
                            if (ApiService.baseUrls.size() > 1){
                                ApiService.baseUrls.remove(baseUrlList.get(0));
                            }
                            errorCode = -9;
                        }
                    }
                }else {
                    errorCode = -4;
                }
                // The toast uses the message for errorCode, but notifyResult below gets a null tip
                // and no HTTP code, so the callback's ApiError carries only the state.
                String tipMsg = StatusMessages.getMessage(errorCode);
                if (showTip){
                    ToastUtil.showShort(tipMsg);
                }
                ApiException apiException = new ApiException(apiUrl, errorCode, tipMsg, null);
                notifyError(apiException);

                notifyResult(null, errorCode, null, null);
            }

            // Callers check that at least two hosts remain, so get(0) after the removal still
            // finds a host; the new call is handled by the same callback logic.
            private void switchToBackupHost(){
                baseUrlList.remove(0);
                String nextUrl = baseUrlList.get(0) + apiUrl;
                DebugLog.logDebug("请求Api失败,切换到备用域名: " + nextUrl);
                enqueueCall(apiUrl, params, showTip, callback, baseUrlList);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int responseCode = response.code();

                Logger.info("http code: " + responseCode);

                String result = null;
                String tip = null;
                int state = -2;

                // The body is read once, before the status check, so result holds the raw text for
                // both outcomes and for logging.
                ResponseBody body = response.body();
                if (body != null) {
                    result = body.string();
                }

                if (responseCode == 200) {

                    try {
                        JSONObject body0 = new JSONObject(result);
                        // Any parse failure, such as a missing state field, leaves state at -2,
                        // which notifyResult turns into onError. For example,
                        // {"state":1,"desc":"ok"} gives state 1 and tip "ok", since message is
                        // absent.
                        state = body0.getInt("state");

                        //优先获取message字段
                        tip = body0.optString("message", body0
                                .optString("desc", null));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ApiException apiException = new ApiException(apiUrl, -2,
                                StatusMessages.getMessage(-2), null);
                        notifyError(apiException);
                    }
                }else {

                    // Any non-200 status switches host while a backup remains, and the failing
                    // host stays in the shared list.
                    if (baseUrlList.size() >= 2){
                        switchToBackupHost();
                        return;
                    }else {
                        String httpTip = "http code: " + responseCode;
                        // On the last host the failure is state -4 plus the HTTP code, which
                        // notifyResult puts in ApiError's httpCode; a 503, for example, gives
                        // httpCode 503 and state -4.
                        state = -4;
                        if (showTip){
                            ToastUtil.showShort(httpTip);
                        }
                        ApiException apiException = new ApiException(apiUrl, responseCode);
                        notifyError(apiException);
                    }
                }

                DebugLog.logInfo("result: " + result);

                // Reached for every 200 reply and for a non-200 reply on the last host.
                // responseCode is passed so that HTTP errors can be told apart from API errors.
                notifyResult(responseCode, state, tip, result);
            }

            private void notifyError(ApiException exception){
                CrashReporter.reportError(exception, null, null);
            }

            // Success depends on state alone: state 1 calls onSuccess with the raw JSON text, and
            // anything else calls onError. Exceptions from the callback are caught and reported so
            // they don't escape into OkHttp's callback.
            private void notifyResult(Integer responseCode, int state, String tip, String result){
                boolean s = (state == 1);
                try {
                    if (callback != null){
                        if (s){
                            callback.onSuccess(result);
                        }else {
                            ApiError error = new ApiError();
                            // httpCode stays unset for 200 replies and for I/O failures, where
                            // responseCode is null.
                            if (responseCode != null && responseCode != 200){
                                error.setHttpCode(responseCode);
                            }
                            error.setStateCode(state);
                            error.setTipMsg(tip);
                            callback.onError(error);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.info("callback回调中发生异常: " + e.getMessage());
                    CrashHandler.getInstance().reportCrash(e);
                }
            }
        });
    }

    /**
     * Fills common params into the caller's map and adds sign to it, so the map is modified in
     * place and still carries the sign afterwards.
     */
    private static Request buildRequest(String apiUrl, Map<String, String> params,  ArrayList<String> baseUrlList) {

        String url = baseUrlList.get(0) + apiUrl;

        DebugLog.logInfo("请求Api: " + apiUrl);

        FormBody body = null;
        if (params != null){
            CommonParams.fillCommonParams(params);
            String stringA = joinAllParams(params);
            // sign is the MD5 hex of the sorted, non-empty params joined as a=1&b=2, followed
            // directly by the secret key. Because joinAllParams skips the sign key, a retry that
            // rebuilds the request from the same map does not fold the old sign into the new one.
            String sign = Md5Util.md5Hex(stringA + CommonParams.getSecretKey());
            DebugLog.logInfo("sign: " + sign);
            params.put("sign", sign);

            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()){
                DebugLog.logInfo(entry.getKey() + "=" + entry.getValue());
                // Empty values are left out of the form, matching the string that was signed.
                if (!TextUtils.isEmpty(entry.getValue())){
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
            body = builder.build();
        }
        try {
            // The encoded params are logged only in debug mode, appended to the URL as they are.
            if (DebugLog.isDebugEnabled()){
                DebugLog.logInfo("请求Url: " + url + urlEncode(params, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder().url(url).post(body).build();
        return request;
    }

    /**
     * Used for signing, so the key order must be stable: the TreeMap sorts keys in natural String
     * order, so {b=2, a=1, c=""} becomes "a=1&b=2". Values are not URL-encoded.
     */
    private static String joinAllParams(Map<String, String> params){
        String result = "";
        if (!(params instanceof TreeMap)){
            params = new TreeMap<String, String>(params);
        }
        for (String key : params.keySet()) {
            String val = params.get(key);
            if (!TextUtils.isEmpty(val) && !key.equals("sign")) {
                result += "&" + key + "=" + val;
            }
        }
        if (result.startsWith("&")){
            result = result.substring(1);
        }
        return result;
    }

    /**
     * URL字符串转码
     * @return String 转码结果
     */
    public static String urlEncode(Map<String, String> params, String encode) throws UnsupportedEncodingException {
        // Follows the map's own iteration order, unlike the sorted join above. Pairs with an empty
        // key or value are dropped, and each key and value goes through URLEncoder, so a space
        // becomes + and & becomes %26.
        StringBuffer urlBuilder = new StringBuffer();
        Set<String> keys = params.keySet();
        for (String key: keys) {
            if (TextUtils.isEmpty(key)){
                continue;
            }
            String value = params.get(key);
            if (TextUtils.isEmpty(value)){
                continue;
            }
            key = URLEncoder.encode(key, encode);
            value = URLEncoder.encode(value, encode);
            if (urlBuilder.length() > 0) {
                urlBuilder.append("&");
            }
            urlBuilder.append(key);
            urlBuilder.append("=");
            urlBuilder.append(value);
        }
        return urlBuilder.toString();
    }

    /**
     * 检测网络是否已连接
     */
    public static boolean isNetworkAvailable() {
        // Needs the Application from ActivityTracker. Returns true only when an active network
        // exists and reports CONNECTED, so a network that is still connecting counts as offline.
        Context context = ActivityTracker.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return (info != null && info.getState() == NetworkInfo.State.CONNECTED);
    }

    /**
     * 解析url
     * @return Map<String,String>
     */
    public static  Map<String, String> parseQuery(String url) {
        // Everything after the first ? is split on & and then on =. Values are not URL-decoded,
        // and a # fragment stays in the last value.
        Map<String, String> param = new HashMap<String, String>();
        try {
            if (url == null || url.length() == 0) {
                return param;
            }
            url = url.trim();
            int index = url.indexOf("?");
            if (index == -1) {
                return param;
            }
            String queryString = url.substring(index + 1);
            String[] pairs = queryString.split("[&]");
            for (String query : pairs) {
                String[] temp = query.split("[=]");
                // Only the first two parts of a pair are used: a=1=2 gives a→1, both a= and flag
                // give an empty value, =x gives key "" with value x, and a repeated key keeps its
                // last value.
                if (temp.length > 1) {
                    param.put(temp[0], temp[1]);
                } else {
                    // An empty pair, such as the gap in a=1&&b=2, is skipped.
                    if (!"".equals(temp[0])) {
                        param.put(temp[0], "");
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Any exception is swallowed, and the pairs parsed so far are returned.
        return param;
    }
}
