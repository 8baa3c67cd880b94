package com.privatra.pay.activity;

import android.content.Context;
import android.webkit.WebView;

/**
 * 支付页使用的WebView
 */
public class WebViewEx extends WebView {

	public WebViewEx(Context context) {
		super(context);
	}
}
