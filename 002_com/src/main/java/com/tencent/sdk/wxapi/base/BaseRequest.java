package com.tencent.sdk.wxapi.base;

import android.os.Bundle;

/**
 * 发给微信的请求
 */
public abstract class BaseRequest {

	public String transaction;

	public String openId;

	public abstract int getType();

	public abstract boolean isValid();

	public void toBundle(Bundle bundle) {
		bundle.putInt("_wxapi_command_type", getType());
		bundle.putString("_wxapi_basereq_transaction", transaction);
		bundle.putString("_wxapi_basereq_openid", openId);
	}

	public void fromBundle(Bundle bundle) {
		transaction = bundle.getString("_wxapi_basereq_transaction");
		openId = bundle.getString("_wxapi_basereq_openid");
	}
}
