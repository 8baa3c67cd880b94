/*
 * Maps overall success and failure to the return codes A001 and A002.
 */
package com.bramelio.plugin.core.result;

/**
 * sdk返回结果
 * 
 */
public enum ReturnCode {
	
	/**
	 * 成功
	 */
	SUCCESS("A001"),
	
	/**
	 * 失败
	 */
	FAIL("A002");

	;

	private String code;

	private ReturnCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return this.code;
	}

}
