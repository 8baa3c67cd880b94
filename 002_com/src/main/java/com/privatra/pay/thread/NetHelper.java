package com.privatra.pay.thread;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 与支付服务器通讯：POST表单参数（无表单参数时POST JSON），应答为JSON
 */
public class NetHelper {

	private static final NetHelper instance = new NetHelper();

	private final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

	public static NetHelper getInstance() {
		return instance;
	}

	public RequestResult httpsPost(String url, JSONObject json, String tag, String charset, String params) {
		RequestResult result = new RequestResult();
		RequestBody body = params != null
				? RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), params)
				: RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json == null ? "" : json.toString());
		try (Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
			if (!response.isSuccessful()) {
				result.resultCode = RequestResult.SERVER_ERROR;
				return result;
			}
			result.data = new JSONObject(response.body().string());
		} catch (SocketTimeoutException e) {
			result.resultCode = RequestResult.TIMEOUT;
		} catch (UnknownHostException e) {
			result.resultCode = RequestResult.NO_NETWORK;
		} catch (Exception e) {
			result.resultCode = RequestResult.SERVER_ERROR;
		}
		return result;
	}
}
