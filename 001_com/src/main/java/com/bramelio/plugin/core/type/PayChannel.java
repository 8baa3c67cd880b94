/*
 * Lists supported payment channels, each mapped to the channel code string returned by getCode.
 */
package com.bramelio.plugin.core.type;

/**
 * sdk支付渠道类型
 * 
 */
public enum PayChannel {
	
	/**
	 * 银联
	 */
	UPMP("20"),
	
	/**
	 * 支付宝
	 */
	ALIPAY("12"),
	
	/**
	 * 微信wap或银行
	 */
	WECHAT_WAPORBANK_PAY("13"),
	
	/**
	 * 微信插件
	 */
	WECHAT_PLUGIN_PAY("1310"),
	
	/**
	 * 百度钱包
	 */
	BAIDU_PAY("50"),
	
	/**
	 * QQ钱包
	 */
	QQ_PAY("25");

	;

	/**
	 * WECHAT_PLUGIN_PAY's code 1310 starts with WECHAT_WAPORBANK_PAY's 13, so only whole-string
	 * comparison separates them.
	 */
	private String code;

	private PayChannel(String type) {
		this.code = type;
	}

	public String getCode() {
		return this.code;
	}

}
