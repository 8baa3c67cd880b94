/*
 * Keeps the shared app Context and an ordered list of request parameter keys, filled once when the
 * class is first loaded.
 */
package com.bramelio.plugin.core;

import android.content.Context;

import java.util.ArrayList;

/**
 * sdk参数配置
 * 
 */
public final class ParamConfig {

	// appContext
	public static Context appContext;

	// 参数key
	public static ArrayList paramKeys = new ArrayList();
	

	static {

		// The list is raw and public, so callers can change it at runtime; its order follows these
		// add calls.
		paramKeys.add("$change");
		
		// 支付渠道类型
		paramKeys.add("payChannelType");

		// 订单有效时间
		paramKeys.add("mhtOrderTimeOut");

		// 返回数据类型
		paramKeys.add("outputType");

		// 订单详情
		paramKeys.add("mhtOrderDetail");

		// 字符编码字段
		paramKeys.add("mhtCharset");

		paramKeys.add("mhtLimitPay");

		// 商户的子应用ID
		paramKeys.add("mhtSubAppId");

		// 商户的保留域
		paramKeys.add("mhtReserved");

		// 交易用户主账号
		paramKeys.add("consumerId");

		// 交易用户名称
		paramKeys.add("consumerName");
	}

}
