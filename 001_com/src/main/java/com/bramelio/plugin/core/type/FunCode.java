/*
 * Names the remote interfaces by function code, read back through getFuncode.
 */
package com.bramelio.plugin.core.type;

/**
 * 接口常量
 * 
 */
public enum FunCode {

	/** 未知接口 */
	UNKNOWN_FUNCODE("UNKNOWN"),

	/** 下单接口 */
	ORDER_INIT("B001"),

	/** 获取支付参数 */
	VOUCHER_GET("B002"),

	/** 获取支付参数 */
	PREPAY_TRANS("B002"),

	/** 异常上报 */
	SK001("SK001"),

	/** 触发异常上报 */
	EXCEPTION_SK("SK002"),

	/** 异常上报信息查询 */
	QUERY_SK001_RESULT("SK003"),

	/** 查询交易结果 */
	QUERY_TRADE_RESULT("MQ001");

	/**
	 * Codes need not be unique: VOUCHER_GET and PREPAY_TRANS both hold B002, so a code alone does
	 * not identify one constant.
	 */
	private String funcode = null;

	private FunCode(String code) {
		this.funcode = code;
	}

	/** 获取接口常量 */
	public String getFuncode() {
		return this.funcode;
	}
}
