package com.bramelio.plugin.utils;

import com.bramelio.plugin.log.LogUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 与支付服务器通讯
 */
public final class HttpUtils {

    /** 通讯失败时的应答 */
    public static final String FAILED = "中小开发者HTTPS服务通讯失败";

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    /**
     * POST报文，返回应答报文；通讯失败返回{@link #FAILED}
     */
    public static String sendRequest(String url, String body) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain;charset=UTF-8"), body == null ? "" : body);
        try (Response response = client.newCall(new Request.Builder().url(url).post(requestBody).build()).execute()) {
            if (!response.isSuccessful()) {
                LogUtils.logError("服务器应答HTTP " + response.code());
                return FAILED;
            }
            return response.body().string();
        } catch (Exception e) {
            LogUtils.logError("通讯失败: " + e);
            return FAILED;
        }
    }
}
