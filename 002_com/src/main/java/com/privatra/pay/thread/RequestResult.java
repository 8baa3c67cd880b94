package com.privatra.pay.thread;

import org.json.JSONObject;

/**
 * 请求结果：resultCode为0时data是服务器应答；-1网络不可用，-3服务器错误，-4超时
 */
public class RequestResult {

	public static final int OK = 0;
	public static final int NO_NETWORK = -1;
	public static final int SERVER_ERROR = -3;
	public static final int TIMEOUT = -4;

	public JSONObject data;

	public int resultCode = OK;

	public boolean hasError() {
		return resultCode != OK;
	}
}
