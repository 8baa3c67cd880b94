package com.bramelio.plugin.core.result;

/**
 * sdk错误码
 * 
 */
public enum ErrorCode {

	/**
	 * 网络通讯超时
	 */
	PE002("网络通讯超时"),

	/**
	 * 支付失败
	 */
	PE004("支付失败"),

	/**
	 * 支付凭证解析失败
	 */
	PE005("支付凭证解析失败"),

	/**
	 * 支付渠道不可用（客户端未安装或缺少权限）
	 */
	PE007("支付渠道不可用"),

	/**
	 * 银联支付控件调起失败
	 */
	PE010("银联支付控件调起失败"),

	/**
	 * 应答报文异常（验签失败或缺少字段）
	 */
	PE011("应答报文异常"),

	/**
	 * 不支持的微信支付输出类型
	 */
	PE014("不支持的微信支付类型"),

	/**
	 * 微信小程序支付失败
	 */
	PE015("微信小程序支付失败");

	private String errorMsg;

	private ErrorCode(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getErrorMsg() {
		return this.errorMsg;
	}

}
