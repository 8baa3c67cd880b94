package com.privatra.pay.bean;

import java.io.Serializable;

/**
 * 支付请求参数
 */
public class RequestMsg implements Serializable {

	private String tokenId;
	private String outTradeNo;
	private String tradeType;
	private String appId;
	private String miniProgramId;
	private String authCode;
	private String bankType;
	private String body;
	private String cashierName;
	private String mchId;
	private String money;
	private String notifyUrl;
	private String pay_logo;
	private String schemeUri;
	private String sign;
	private String subOpenID;
	private String tradeName;

	public String getTokenId() { return tokenId; }
	public void setTokenId(String tokenId) { this.tokenId = tokenId; }
	public String getOutTradeNo() { return outTradeNo; }
	public void setOutTradeNo(String outTradeNo) { this.outTradeNo = outTradeNo; }
	public String getTradeType() { return tradeType; }
	public void setTradeType(String tradeType) { this.tradeType = tradeType; }
	/** 微信支付的appId */
	public String getAppId() { return appId; }
	public void setAppId(String appId) { this.appId = appId; }
	/** 小程序原始ID */
	public String getMiniProgramId() { return miniProgramId; }
	public void setMiniProgramId(String miniProgramId) { this.miniProgramId = miniProgramId; }
	public String getAuthCode() { return authCode; }
	public String getBankType() { return bankType; }
	public void setBankType(String bankType) { this.bankType = bankType; }
	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }
	public String getCashierName() { return cashierName; }
	public void setCashierName(String cashierName) { this.cashierName = cashierName; }
	public String getMchId() { return mchId; }
	public void setMchId(String mchId) { this.mchId = mchId; }
	public String getMoney() { return money; }
	public String getNotifyUrl() { return notifyUrl; }
	public String getPay_logo() { return pay_logo; }
	public void setPay_logo(String pay_logo) { this.pay_logo = pay_logo; }
	public String getSchemeUri() { return schemeUri; }
	public String getSign() { return sign; }
	public void setSign(String sign) { this.sign = sign; }
	public String getSubOpenID() { return subOpenID; }
	public String getTradeName() { return tradeName; }
	public void setTradeName(String tradeName) { this.tradeName = tradeName; }

	@Override
	public String toString() {
		return "RequestMsg{tokenId=" + tokenId + ", outTradeNo=" + outTradeNo + ", tradeType=" + tradeType
				+ ", appId=" + appId + ", mchId=" + mchId + ", money=" + money + ", body=" + body + "}";
	}
}
