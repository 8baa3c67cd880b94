package com.talvinix.vvsdk.i.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.ToastUtil;

public class BaseWebViewClient extends WebViewClient {
	/**
	 * Null when built with the no-argument constructor; in that case non-web schemes are never
	 * launched externally and fall to the default handling.
	 */
	protected Activity activity;

	public BaseWebViewClient() {
	}

	public BaseWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
		super.onPageStarted(webView, s, bitmap);
		DebugLog.logDebug("onPageStarted:" + s);
		DebugLog.logDebug("onPageStarted webview:" + webView.getUrl());
		DebugLog.logDebug("onPageStarted webview getOriginalUrl:" + webView.getOriginalUrl());
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		DebugLog.logDebug("onPageFinished url:" + url);
	}

	@Override
	public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
		super.doUpdateVisitedHistory(webView, s, b);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		DebugLog.logInfo("url: " + url);

		if (url.startsWith("https") || url.startsWith("http")
				|| url.startsWith("file://")) {
			// The default WebViewClient answer is false, so the WebView loads the URL itself.
			return super.shouldOverrideUrlLoading(view, url);
		} else {
			if(activity != null) {
				try {
					// 自定义scheme交给系统处理
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					// NEW_TASK lets the target app start in its own task, and CLEAR_TOP removes
					// activities above it if it is already running.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					DebugLog.logInfo("客户端不存在或不支持该功能!");
					if (url.startsWith("weixin://")) {
						ToastUtil.showLong("没有安装微信客户端!");
					}
					return super.shouldOverrideUrlLoading(view, url);
				} catch (Exception e) {
					e.printStackTrace();
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
								   SslError error) {
		handler.cancel();	// 证书无效时不继续加载
	}
}
