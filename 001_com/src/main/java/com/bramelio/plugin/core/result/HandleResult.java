/*
 * Lists processing outcomes, each tied to a two-digit code: 00 success, 01 network timeout, 02
 * error, 03 unknown.
 */
package com.bramelio.plugin.core.result;

/**
 * sdk处理结果
 * 
 */
public enum HandleResult {
	
	/**
	 * 处理成功
	 */
	HANDLE_SUCCESS("00"), 
	
	/**
	 * 网络超时
	 */
	HANDLE_NET_TIME_OUT("01"), 
	
	/**
	 * 错误
	 */
	HANDLE_ERROR("02"), 
	
	/**
	 * 未知
	 */
	HANDLE_UNKNOWN("03");

	;

	private String code;

	private HandleResult(String code) {
		this.code = code;
	}

	public String getCode() {
		return this.code;
	}

}
