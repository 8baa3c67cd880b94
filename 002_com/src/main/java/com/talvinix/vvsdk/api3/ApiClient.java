/*
 * Sends signed form POST requests to a list of candidate hosts and turns each JSON reply into
 * either a success string or a numbered error. Results reach the caller in one of two ways:
 * through an ApiCallback using OkHttp's enqueue, or as an RxJava Observable<String>. Both paths
 * copy the caller's host list and build each request from its first entry with buildRequest. On
 * host-level failures they drop that entry and try the next, so a request walks down the list
 * until a host answers or only one is left. A reply succeeds only when the HTTP code is 200 and
 * the JSON field state equals 1. Failures also edit the shared ApiService.baseUrls: unresolvable
 * hosts are removed, and in the Observable path timed-out hosts are moved to its end.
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
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import com.tormevex.sdk.provider.ServiceProviders;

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
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口请求库
 */
public class ApiClient {

    /**
     * One client serves both paths with a 5 s connect timeout; read and write timeouts keep
     * OkHttp's defaults.
     */
    private static OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(5000, TimeUnit.MILLISECONDS).build();

    /**
     * Same as requestAsyncWithTip with toasts enabled.
     */
    public static void requestAsync(String path, ArrayList<String> baseUrl, Map<String, String> params, final ApiCallback callback) {

        ApiClient.requestAsyncWithTip(path, baseUrl, params, true, callback);
    }

    /**
     * When a request is sent, the result reaches the callback from OkHttp's background thread; a
     * null callback sends the request and drops the outcome.
     */
    public static void requestAsyncWithTip(String path, ArrayList<String> baseUrl, Map<String, String> params, boolean showTip, final ApiCallback callback) {

        // The offline check runs before anything is built: the callback gets an ApiError with
        // state -1 and no HTTP code, and nothing is sent.
        if (!isNetworkAvailable()) {
            if (callback != null) {
                ApiError error = new ApiError();
                error.setStateCode(-1);
                callback.onError(error);
            }

            if (showTip) {
                ToastUtil.showShort(StatusMessages.getMessage(-1));
            }
            return;
        }

        try {
            // enqueueCall shrinks this copy while failing over, so the caller's list stays intact.
            // An empty list makes buildRequest throw IndexOutOfBoundsException, which is only
            // printed here, so the callback is not called.
            enqueueCall(path, params, showTip, callback, new ArrayList<>(baseUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as requestObservableWithTip with toasts enabled.
     */
    public static Observable<String> requestObservable(String path, List<String> baseUrl, Map<String, String> params) {

        return requestObservableWithTip(path, baseUrl, params, true);
    }

    /**
     * Cold Observable: nothing is sent until subscription. The connectivity check sits in
     * doOnSubscribe, so when offline the subscriber receives an ApiException with state -1 and the
     * upstream is disposed. Retries built inside buildObservable do not repeat this check.
     */
    public static Observable<String> requestObservableWithTip(final String path, List<String> baseUrl, Map<String, String> params, boolean showTip) {
        return buildObservable(path, params, showTip, new ArrayList<>(baseUrl)).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws ApiException {
                if (!isNetworkAvailable()) {
                    throw new ApiException(path, -1, StatusMessages.getMessage(-1), null);
                }
            }
        });
    }

    /**
     * Builds one attempt against baseUrl.get(0). On a host-level failure it returns a new attempt
     * built by calling itself on the same, shortened list, so the chain recurses once per host
     * tried.
     */
    private static Observable<String> buildObservable(final String path, final Map<String, String> params, final boolean showTip, final ArrayList<String> baseUrl) {
        return Observable.create(new ObservableOnSubscribe<Request>() {
            @Override
            public void subscribe(ObservableEmitter<Request> emitter) {
                // Request creation, which fills common parameters and signs them, runs at
                // subscription on the scheduler from ServiceProviders.getSecondaryService(). The
                // params map is therefore mutated at that moment, not when this method is called.
                Request request = buildRequest(path, params, baseUrl);
                emitter.onNext(request);
                emitter.onComplete();
            }
        })
                .subscribeOn(ServiceProviders.getSecondaryService())
                .observeOn(ServiceProviders.getSecondaryService())
                .map(new Function<Request, Response>() {
                    @Override
                    public Response apply(Request request) throws IOException {
                        // Blocking execute on that scheduler; an IOException such as an unresolved
                        // host or a timeout is not mapped here but flows to onErrorResumeNext
                        // below.
                        return httpClient.newCall(request).execute();
                    }
                })
                .flatMap(new Function<Response, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Response response) throws ApiException {

                        int httpCode = response.code();
                        Logger.info("http code: " + httpCode);
                        String result = null;
                        // Only a 200 reply is read; any other code becomes an ApiException
                        // carrying that HTTP code, which onErrorResumeNext treats as a reason to
                        // fail over.
                        if (httpCode == 200) {
                            try {
                                // A failure while reading the body becomes state -4 with the
                                // exception's message.
                                result = response.body().string();
                            } catch (Exception e) {
                                throw new ApiException(path, -4, e.getMessage(), null);
                            }
                            try {
                                DebugLog.logInfo("result: " + result);
                                JSONObject data = new JSONObject(result);
                                int state = data.getInt("state");
                                // The thrown ApiException is not a JSONException, so it passes the
                                // catch below unchanged and keeps the server's state, desc and
                                // message. Example: a reply with state 3 and desc x yields an
                                // ApiException with state 3.
                                if (state != 1) {
                                    throw new ApiException(path, state, data.optString("desc", null), data.optString("message", null));
                                }
                            } catch (JSONException e) {
                                CrashHandler.getInstance().reportCrash(e);
                                throw new ApiException(path, -2, StatusMessages.getMessage(-2), null);
                            }
                        } else {
                            throw new ApiException(path, httpCode);
                        }
                        return Observable.just(result);
                    }
                })
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends String>>() {
                    @Override
                    public ObservableSource<? extends String> apply(Throwable throwable) {

                        // Failover applies only to host-level failures: an ApiException with a
                        // non-null, non-200 HTTP code, or an UnknownHostException,
                        // ConnectException or SocketTimeoutException. An ApiException without an
                        // HTTP code does not trigger failover.
                        boolean badRequest = (throwable instanceof ApiException &&
                                ((ApiException) throwable).getHttpErrorCode() != null
                                && !((ApiException) throwable).getHttpErrorCode().equals(200)) ||
                                throwable instanceof UnknownHostException ||
                                throwable instanceof ConnectException ||
                                throwable instanceof SocketTimeoutException;

                        // With a single host left there is nothing to switch to, so the failure is
                        // reported instead.
                        if (badRequest && baseUrl.size() > 1) {
                            if (throwable instanceof UnknownHostException) { //该域名不能解析
                                // The shared-list edit is locked on ApiService.class and removes
                                // only while more than one entry exists, so the list keeps at
                                // least one host after this step.
                                synchronized (ApiService.class) {
                                    DebugLog.logError("移除不能解析的域名 pre size:" + ApiService.baseUrls.size() + " host:" + baseUrl.get(0));
                                    if (ApiService.baseUrls.size() > 1) {
                                        ApiService.baseUrls.remove(baseUrl.get(0));
                                    }
                                    DebugLog.logError("移除不能解析的域名 post size:" + ApiService.baseUrls.size() + " host:" + baseUrl.get(0));
                                }
                            } else if (throwable instanceof SocketTimeoutException) { //连接超时
                                // A timed-out host is removed and appended again, so it moves to
                                // the end of the shared list and is tried last rather than
                                // dropped.
                                String host = baseUrl.get(0);
                                ApiService.baseUrls.remove(host);
                                ApiService.baseUrls.add(host); //重新加到后面
                                if (showTip) {
                                    ToastUtil.showShort("网络请求超时,尝试重新连接,请稍候!");
                                }
                            }

                            // Dropping the failed head of this request's own copy makes the next
                            // host the one buildRequest uses. Example: [A, B, C] failing on A
                            // becomes [B, C] and the retry goes to B. The host and url below serve
                            // only the log line.
                            baseUrl.remove(0);
                            String host = baseUrl.get(0);
                            String url = host + path;
                            DebugLog.logDebug("请求Api失败,切换到备用域名: " + url);
                            // The retry Observable replaces the failed one in the stream, so its
                            // value or error reaches the original subscriber.
                            return buildObservable(path, params, showTip, baseUrl);
                        }

                        DebugLog.logInfo("Callback.onFailure " + throwable.getClass().getName() + " : " + throwable.getMessage());

                        throwable.printStackTrace();

                        // Failures that are not retried are normalised into an ApiException.
                        // Timeouts become -5 and an ApiException passes through. Anything else,
                        // such as a ConnectException with no host left, becomes -4 with the
                        // exception's class name added to the message.
                        ApiException exception = null;
                        if (throwable instanceof SocketTimeoutException) {
                            exception = new ApiException(path, -5, StatusMessages.getMessage(-5), null);
                        } else if (throwable instanceof ApiException) {
                            exception = (ApiException) throwable;
                        } else {
                            exception = new ApiException(path, -4, StatusMessages.getMessage(-4) + " " + throwable.getClass().getName(), null);
                        }
                        String tipMsg = null;
                        if (exception instanceof ApiException) {
                            tipMsg = ((ApiException) exception).getTipMsg();
                        } else {
                            tipMsg = throwable.getMessage();
                            throwable.printStackTrace();
                            CrashHandler.getInstance().reportCrash(throwable);
                        }
                        // The toast shows the exception's tip text; the subscriber receives the
                        // error whether or not a toast is shown.
                        if (showTip) {
                            ToastUtil.showShort(tipMsg);
                        }

                        return Observable.error(exception);
                    }
                });
    }

    /**
     * Each attempt is one enqueued call whose callbacks may call enqueueCall again on the same,
     * shortened list. An outcome that is not retried goes to the caller through dispatchResult.
     */
    private static void enqueueCall(final String path, final Map<String, String> params, final boolean showTip, final ApiCallback callback, final ArrayList<String> baseUrl) {

        final Request request = buildRequest(path, params, baseUrl);
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                DebugLog.logInfo("Callback.onFailure " + e.getClass().getName() + " : " + e.getMessage());

                e.printStackTrace();

                int errorCode = -4;
                // In this path a timeout is not retried on another host; it ends at code -5.
                if (e instanceof SocketTimeoutException) {
                    errorCode = -5;
                } else if (e instanceof UnknownHostException) {
                    // An unresolvable host with a backup left switches hosts without touching the
                    // shared list. Only the last remaining host is removed from
                    // ApiService.baseUrls, and only while that list has more than one entry.
                    if (hasBackupHost()) {
                        switchToNextHost();
                        return;
                    }
                    synchronized (ApiService.class) {
                        if (ApiService.baseUrls.size() > 1) {
                            ApiService.baseUrls.remove(baseUrl.get(0));
                        }
                    }
                    // An unresolvable host with no backup ends at -9. Every other IOException,
                    // connection refusals included, ends at -4 without failover.
                    errorCode = -9;
                }

                String tipMsg = StatusMessages.getMessage(errorCode);
                if (showTip) {
                    ToastUtil.showShort(tipMsg);
                }
                reportException(new ApiException(path, errorCode, tipMsg, null));

                // A transport failure has no HTTP code, so null is passed and the ApiError carries
                // only the state and tip text.
                dispatchResult(null, errorCode, null, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int httpCode = response.code();
                Logger.info("http code: " + httpCode);
                String result = null;
                // The body is read for every code. For a non-200 reply the text still reaches
                // dispatchResult but is ignored there, because state is not 1.
                ResponseBody body = response.body();
                if (body != null) {
                	result = body.string();
                }
                
                int state = -4;
                String tipMessage = null;
                if (httpCode == 200) {
                    try {
                        // For a 200 reply the JSON state alone decides success, and the tip text
                        // prefers message and falls back to desc. Example: state 0 with only desc
                        // d gives state 0 and tip d.
                        JSONObject data = new JSONObject(result);
                        state = data.getInt("state");
                        tipMessage = data.optString("message", data.optString("desc", null));
                    } catch (Exception e) {
                        e.printStackTrace();
                        state = -2;
                        reportException(new ApiException(path, -2, StatusMessages.getMessage(-2), null));
                    }
                } else {
                    // Any non-200 code fails over while a backup host remains, the same rule the
                    // Observable path uses.
                    if (hasBackupHost()) {
                        switchToNextHost();
                        return;
                    }

                    String codeMessage = "http code: " + httpCode;
                    // A non-200 reply with no backup ends at state -4 with no tip text;
                    // dispatchResult keeps the HTTP code on the ApiError.
                    state = -4;
                    if (showTip) {
                        ToastUtil.showShort(codeMessage);
                    }

                    reportException(new ApiException(path, httpCode));
                }

                DebugLog.logInfo("result: " + result);

                dispatchResult(httpCode, state, tipMessage, result);
            }

            private boolean hasBackupHost() {

                // Reads the request's own list, which switchToNextHost shrinks, so the answer
                // reflects the current attempt.
                return baseUrl.size() >= 2;
            }

            private void switchToNextHost() {
                // Shrinks the list that every attempt of this request shares, then starts a new
                // call. The current callback returns without dispatching and leaves the outcome to
                // the new attempt.
                baseUrl.remove(0);
                String host = baseUrl.get(0);
                String url = host + path;
                DebugLog.logDebug("请求Api失败,切换到备用域名: " + url);
                enqueueCall(path, params, showTip, callback, baseUrl);
            }

            private void reportException(ApiException exception) {
                CrashReporter.reportError(exception, null, null);
            }

            private void dispatchResult(Integer httpCode, int state, String tipMsg, String result) {
                // Success means state 1 and nothing else. The HTTP code is attached only when
                // present and not 200, so ApiError.isHttpError is true exactly for the HTTP
                // failures reported here.
                boolean success = (state == 1);
                try {
                    if (callback != null) {
                        if (success) {
                            callback.onSuccess(result);
                        } else {
                            ApiError error = new ApiError();
                            if (httpCode != null && httpCode.intValue() != 200) {
                                error.setHttpCode(httpCode);
                            }
                            error.setStateCode(state);
                            error.setTipMsg(tipMsg);
                            callback.onError(error);
                        }
                    }
                } catch (Exception e) {
                    // An exception thrown by the caller's callback is caught, logged and reported
                    // here, so it does not escape into OkHttp's callback thread.
                    e.printStackTrace();
                    Logger.info("callback回调中发生异常: " + e.getMessage());
                    CrashHandler.getInstance().reportCrash(e);
                }
            }
        });
    }

    /**
     * Builds the POST for baseUrl.get(0) + path. A non-null params map is mutated in place: common
     * fields are added, then sign is computed over the sorted, non-empty fields and put back into
     * the same map.
     */
    private static Request buildRequest(String path, Map<String, String> params, ArrayList<String> baseUrl) {
        String host = baseUrl.get(0);
        String url = host + path;
        DebugLog.logInfo("请求Api: " + path);
        FormBody postParams = null;
        if (params != null) {
            CommonParams.fillCommonParams(params);
            //对请求参数签名
            String sign = Md5Util.md5Hex(joinAllParams(params) + CommonParams.getSecretKey());
            // sign is md5Hex of joinAllParams followed by the secret key. Example: fields b=2, a=1
            // and an empty c give the signed text a=1&b=2 plus the key, because keys are sorted
            // and empty values and any earlier sign are skipped.
            DebugLog.logInfo("sign: " + sign);
            params.put("sign", sign);

            FormBody.Builder bodyBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                DebugLog.logInfo(entry.getKey() + "=" + entry.getValue());
                // Empty and null values are left out of the body just as they are left out of the
                // signed text, so the body holds exactly the signed fields plus sign.
                if (!TextUtils.isEmpty(entry.getValue())) {
                    bodyBuilder.add(entry.getKey(), entry.getValue());
                }
            }

            postParams = bodyBuilder.build();
        }

        try {
            // Logging only; the encoded query shown here is not what is sent, which is a form
            // body.
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logInfo("请求Url: " + url + urlEncode(params, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new Request.Builder().url(url).post(postParams).build();
    }

    /**
     * Produces the same text as joinAllParams but limited to the given keys; a null or empty keys
     * array selects all keys. Example: {b=2, a=1, c=3, sign=x} with keys b and c gives b=2&c=3.
     */
    public static String joinParams(Map<String, String> params, String... keys) {

        if (keys == null) {
            return joinAllParams(params);
        }

        String result = "";

        List<String> keysList = Arrays.asList(keys);

        // Copying into a TreeMap fixes the key order, so the text does not depend on the caller's
        // map type.
        if (!(params instanceof TreeMap)) {
            params = new TreeMap<String, String>(params);
        }

        for (String key : params.keySet()) {
            if (keysList.size() > 0 && !keysList.contains(key)) {
                continue;
            }

            String value = params.get(key);
            if (TextUtils.isEmpty(value) || key.equals("sign")) {
                continue;
            }

            result += "&" + key + "=" + value;
        }

        // Each pair is prefixed with &, so the first & is stripped; a map with only empty values
        // gives an empty string.
        if (result.startsWith("&")) {
            result = result.substring(1);
        }

        return result;
    }

    /**
     * Produces the text that buildRequest signs: keys in natural string order, with empty values
     * and sign skipped.
     */
    private static String joinAllParams(Map<String, String> params) {
        if (!(params instanceof TreeMap)) {
            params = new TreeMap<String, String>(params);
        }

        String result = "";

        for (String key : params.keySet()) {
            String value = params.get(key);
            if (TextUtils.isEmpty(value) || key.equals("sign")) {
                continue;
            }

            result += "&" + key + "=" + value;
        }

        if (result.startsWith("&")) {
            result = result.substring(1);
        }

        return result;
    }

    /**
     * Looks up the active network through the tracked Application's context. Returns true only
     * when such a network exists and is CONNECTED, so a connecting or absent network counts as
     * offline.
     */
    public static boolean isNetworkAvailable() {
        Context context = ActivityTracker.getApplication();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取网络连接管理的对象
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
            // 判断当前网络是否已经连接
            return true;
        }
        return false;
    }

    public interface ApiCallback {

        void onSuccess(String result);

        void onError(ApiError error);
    }

    /**
     * Encodes non-empty keys and values with URLEncoder in the map's own iteration order, so a
     * HashMap gives no fixed order. Example: {q=a b} gives q=a+b.
     */
    public static String urlEncode(Map<String, String> params, String charset) throws UnsupportedEncodingException {
        StringBuffer buffer = new StringBuffer();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            String value = params.get(key);
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                String key2 = URLEncoder.encode(key, charset);
                String value2 = URLEncoder.encode(value, charset);
                if (buffer.length() > 0) {
                    buffer.append("&");
                }
                buffer.append(key2).append("=").append(value2);
            }
        }

        return buffer.toString();
    }

    /**
     * Reads the query after the first ?. Each pair is split on =, only its first two parts are
     * kept, and a later duplicate key overwrites an earlier one. Example: h/p?a=1&b&c=x=y gives
     * a=1, b empty and c=x. Any exception is swallowed and the pairs read so far are returned.
     */
    public static Map<String, String> parseQuery(String url) {
        Map<String, String> p = new HashMap<String, String>();
        try {
            if (url == null || url.length() == 0) {
                return p;
            }
            url = url.trim();
            int pos = url.indexOf("?");
            if (pos == -1) {
                return p;
            }
            String[] ps = url.substring(pos + 1).split("[&]");
            String[] kv = null;
            for (int i = 0; i < ps.length; i++) {
                kv = ps[i].split("[=]");
                if (kv.length > 1) {
                    p.put(kv[0], kv[1]);
                } else if (!kv[0].isEmpty()) {
                    p.put(kv[0], "");
                }
            }
        } catch (Exception e) {

        }
        return p;
    }
}
