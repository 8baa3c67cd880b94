/*
 * Base for payment handlers. process shows progress, asks the subclass for an order number, has
 * MessageManager parse a message for it, and turns the resulting map into a PayResult. Every build
 * method writes into the single PayResult created in the constructor and returns that same object.
 * So each build overwrites the previous one, and a result handed out earlier changes with it.
 * requestWithRetry is a send helper for subclasses built on HttpUtils.
 */
package com.bramelio.plugin.pay.handler;

import android.text.TextUtils;

import com.bramelio.plugin.core.result.ErrorCode;
import com.bramelio.plugin.core.result.HandleResult;
import com.bramelio.plugin.core.result.ReturnCode;
import com.bramelio.plugin.log.LogUtils;
import com.bramelio.plugin.manager.message.MessageManager;
import com.bramelio.plugin.service.pay.PayView;
import com.bramelio.plugin.service.pay.handler.api.PayHandler;
import com.bramelio.plugin.data.model.result.PayResult;
import com.bramelio.plugin.utils.HttpUtils;

import java.net.URLDecoder;
import java.util.HashMap;

public abstract class BasePayHandler implements PayHandler {

	protected PayView payView = null;
	// 支付结果
	private PayResult result = null;
	protected MessageManager messageManager = null;

	public BasePayHandler(PayView payView) {
		this.payView = payView;
		this.result = new PayResult();
		this.messageManager = MessageManager.getInstance();
	}

	@Override
	public PayResult process(String... params) {

		payView.showProgress("订单处理中...");

		final String orderNo = extractOrderNo(params);
		if (orderNo == null) {
			// A missing order number is reported as a network timeout.
			return buildTimeoutResult();
		}

		final HashMap map = messageManager.parseMessage(orderNo);
		// The map must contain responseCode, or isFailedResponse throws NullPointerException; any
		// code other than SUCCESS counts as failure.
		if (isFailedResponse(map)) {
			return buildErrorResult(map);
		}

		return buildSuccessResult(map);
	}

	protected abstract String extractOrderNo(String... params);

	/**
	 * responseMsg is URL-decoded and split into an error code and a message. Without responseMsg
	 * the result is PE011 with a fixed fallback text. respCode always keeps the server's
	 * responseCode.
	 */
	protected final PayResult buildErrorResult(final HashMap map) {
		final String responseCode = (String) map.get("responseCode");
		String respCode = responseCode;
		String[] codeAndMsg = null;
		if (responseCode.equals("A002")) {
			if (map.containsKey("responseMsg")) {
				codeAndMsg = parseErrorCodeAndMsg(respCode, URLDecoder.decode((String) map.get("responseMsg")));
			} else {
				codeAndMsg = new String[] { ErrorCode.PE011.name(), "未知错误" };
			}
		} else {
			if (map.containsKey("responseMsg")) {
				codeAndMsg = parseErrorCodeAndMsg(respCode, URLDecoder.decode((String) map.get("responseMsg")));
			} else {
				codeAndMsg = new String[] { ErrorCode.PE011.name(), "未知错误" };
			}
		}
		result.status = HandleResult.HANDLE_ERROR;
		result.respCode = respCode;
		result.errorCode = codeAndMsg[0];
		result.respMsg = codeAndMsg[1];
		// The whole response map is kept on the result for callers.
		result.mask = map;
		return result;
	}

	protected final PayResult buildErrorResultWithCode(String errorCode, String msg) {
		result.status = HandleResult.HANDLE_ERROR;
		// respCode takes HANDLE_ERROR's own code instead of a server code.
		result.respCode = HandleResult.HANDLE_ERROR.getCode();
		result.errorCode = errorCode;
		result.respMsg = msg;
		return result;
	}

	protected final PayResult buildTimeoutResult() {
		result.status = HandleResult.HANDLE_NET_TIME_OUT;
		result.respCode = HandleResult.HANDLE_NET_TIME_OUT.getCode();
		result.errorCode = "PE002";
		result.respMsg = "网络通讯超时";
		return result;
	}

	/**
	 * errorCode and respMsg are not cleared, so they keep whatever an earlier build on this
	 * handler set.
	 */
	protected final PayResult buildSuccessResult(HashMap map) {
		final String responseCode = (String) map.get("responseCode");
		result.status = HandleResult.HANDLE_SUCCESS;
		result.respCode = responseCode;
		result.mask = map;
		return result;
	}

	protected boolean isFailedResponse(HashMap map) {
		final String responseCode = (String) map.get("responseCode");
		if (!responseCode.equals(ReturnCode.SUCCESS.getCode())) {
			return true;
		}
		return false;
	}

	protected String requestWithRetry(final String serverAddress, String serverMessage) {
		// 重发消息次数
		int repeat = 0;
		String response = null;
		// 重发消息
		for (int intReSendNum = 0; intReSendNum <= repeat; intReSendNum++) {
			LogUtils.debug("url = " + serverAddress + "     data = " + serverMessage);
			response = HttpUtils.sendRequest(serverAddress, serverMessage);
			// A null response and the fixed HTTPS failure text from HttpUtils both count as failed
			// attempts.
			if (response == null || response.equals("中小开发者HTTPS服务通讯失败")) {
				LogUtils.debug("重发消息次数:" + (intReSendNum + 1));
			} else {
				LogUtils.debug("接收到原报文: " + response);
				break;
			}
			// The one-second pause follows every failed attempt, including the last. With repeat
			// 0, a failure costs one request plus a one-second sleep.
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
			}
		}

		// The failure text is turned into null, so callers only need to test for null or blank.
		if ("中小开发者HTTPS服务通讯失败".equals(response)) {
			return null;
		} else {
			return response;
		}
	}

	/**
	 * If the message has no '#', the code is prefixed: "A002" and "Bad card" give ["A002", "Bad
	 * card"]. Anything that does not split into exactly two parts becomes PE011 with the whole
	 * text. For example, "E1#x#y" gives 3 parts, and "E1#" gives 1 part because split drops
	 * trailing empty strings.
	 */
	private static String[] parseErrorCodeAndMsg(String errorCode, String errorMsg) {
		if (!errorMsg.contains("#") && !TextUtils.isEmpty(errorCode)) {
			errorMsg = errorCode + "#" + errorMsg;
		}
		String[] codeAndMsg = errorMsg.split("#");
		if (codeAndMsg.length == 2) {
			return codeAndMsg;
		}
		codeAndMsg = new String[] { ErrorCode.PE011.name(), errorMsg };
		return codeAndMsg;
	}

}
