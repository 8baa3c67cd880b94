/*
 * Enumerates payment outcomes, each with a display name and a two-digit code from 00 to 03.
 */
package com.bramelio.plugin.core.result;

/**
 * sdk支付结果
 * 
 */
public enum CallResult {
	
	/**
	 * 成功 - 00
	 */
	CALL_MHT_SUCCESS("交易成功", "00"),
	
	/**
	 * 失败 - 01
	 */
	CALL_MHT_FAIL("交易失败", "01"),
	
	/**
	 * 取消 - 02
	 */
	CALL_MHT_CANCEL("交易取消", "02"),
	
	/**
	 * 未知 - 03
	 */
	CALL_MHT_UNKNOWN("交易未知", "03");
	
	private String code = null;
	
	private String name = null;
	
	/**
	 * Arguments come name first, code second, the reverse of the field order.
	 */
	private CallResult(String name, String code) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return this.code;
	}
	
	public String getName() {
		return this.name;
	}
}
