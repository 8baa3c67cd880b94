package com.privatra.pay.bean;

/**
 * 商户开通的交易类型
 */
public class MchBean {

	private String tradeType;

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}
}
