package com.privatra.pay;

/**
 * 支付插件配置：服务地址、交易类型与当前支付的状态
 */
public class MainApplication {

	/** 支付网关（下单） */
	public static String BASE_URL = "http://pay.host.example/pay";

	/** 订单状态查询 */
	public static String PAY_QUERY_STAUTS = BASE_URL + "/query";

	/** 刷卡支付 */
	public static String PAY_UNIDFIED_MICRO = BASE_URL + "/micropay";

	/** 红包 */
	public static String SEDPACKURL = "http://pay.host.example/";

	// 交易类型
	public static final String PAY_MINI_PROGRAM = "pay.weixin.miniprogram";
	public static final String PAY_NEW_ZFB_WAP = "pay.alipay.wappay";
	public static final String PAY_NEW_ZFB_WAPS = "pay.alipay.wappays";
	public static final String ZFB_SCAN_TYPE = "pay.alipay.native";
	public static final String PAY_JD_WAP = "pay.jdpay.wappay";
	public static final String PAY_QQ_WAP = "pay.tenpay.wappay";
	public static final String PAY_QQ_WAP_V2 = "pay.tenpay.wappayv2";

	/** 当前小程序支付的tokenId */
	public static String TOKEN_ID;

	/** 微信app支付的商户号与tokenId */
	public static String mchId;
	public static String tokenId;

	/** 当前支付是否为小程序支付（微信回调时据此通知结果页） */
	public static boolean MINI_PROGRAM_TAG = false;

}
