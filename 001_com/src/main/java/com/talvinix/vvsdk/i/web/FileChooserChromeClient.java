/*
 * Chrome client that shows page titles and load progress in optional views, and runs file picking
 * for web pages. Picks go out through startActivityForResult on the given activity: request code 1
 * for the legacy openFileChooser path and 100 for onShowFileChooser. The pending callback waits in
 * a field until the host activity passes its result to handleActivityResult, which answers the
 * callback and clears it.
 */
package com.talvinix.vvsdk.i.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvinix.vvsdk.util.DebugLog;

public class FileChooserChromeClient extends WebChromeClient {
	private Activity activity;
	/**
	 * Legacy single-file callback; it and filePathsCallback each hold at most one pending request
	 * and are set to null once answered.
	 */
	private ValueCallback<Uri> filePathCallback;
	public ValueCallback<Uri[]> filePathsCallback;
	private ProgressBar progressBar;
	private TextView titleView;

	public FileChooserChromeClient(Activity activity) {
		this.activity = activity;
	}

	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;

	}

	/**
	 * 标题为网址，或出现在网址中协议之后的部分时，不显示
	 * @param view
	 * @param title
	 */
	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		DebugLog.logDebug("onReceivedTitle:" + title);
		DebugLog.logDebug("onReceivedTitle url:" + view.getUrl());
		String webViewUrl = view.getUrl();
		if(TextUtils.isEmpty(title)){
			return;
		}
		try {
			if(title.startsWith("http")){
				return;
			}else{
				// Example: with title 'a/b' and a URL ending in 'a/b' after 'https', the text
				// before the last 'a/b' is lowercased and contains http, so the title is skipped;
				// a title not found in the URL goes on to be shown.
				if(webViewUrl.contains(title)){
					int endIndex = webViewUrl.lastIndexOf(title);
					String beforeUrlStr = webViewUrl.substring(0, endIndex);
					String http = beforeUrlStr.toLowerCase();
					if(http.contains("http")){
						return;
					}
				}
			}
			if(titleView != null){
				// 已有标题时不用"about:blank"覆盖
				if("about:blank".equals(title) && !TextUtils.isEmpty(titleView.getText())){
				}else{
					titleView.setText(title);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (progressBar != null) {
			progressBar.setProgress(newProgress);
			// Progress 100 hides the bar, and any lower value shows it again, so a new load brings
			// it back.
			progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
		}
		super.onProgressChanged(view, newProgress);
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		filePathCallback = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		// All three openFileChooser overloads end here and ask for images only; acceptType and
		// capture are ignored.
		i.setType("image/*");
		activity.startActivityForResult(
				Intent.createChooser(i, "File Chooser"), 1);
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		openFileChooser(uploadMsg);
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> uploadMsg,
								String acceptType, String capture) {
		openFileChooser(uploadMsg);
	}

	@Override
	public boolean onShowFileChooser(WebView webView,
									 ValueCallback<Uri[]> filePathCallback,
									 WebChromeClient.FileChooserParams fileChooserParams) {
		// Answering the earlier callback with null before replacing it keeps that request from
		// being left open.
		if (filePathsCallback != null) {
			filePathsCallback.onReceiveValue(null);
			filePathsCallback = null;
		}
		filePathsCallback = filePathCallback;
		Intent intent = fileChooserParams.createIntent();
		try {
			activity.startActivityForResult(intent, 100);
		} catch (ActivityNotFoundException e) {
			// Clearing the field and returning false tells the WebView that no chooser was shown.
			filePathsCallback = null;
			return false;
		}
		return true;
	}

	public void handleActivityResult(int requestCode,int resultCode,Intent intent){
		// Only one branch runs per API level: 21 and above read request 100 through parseResult,
		// and older versions read request 1.
		if (Build.VERSION.SDK_INT >= 21) {
			if (requestCode == 100) {
				if (filePathsCallback == null) {
					return;
				}
				filePathsCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
				filePathsCallback = null;
			}
		} else {
			if (requestCode == 1) {
				if (filePathCallback == null) {
					return;
				}
				// A cancelled pick or a missing intent sends null, so the page gets no file.
				Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
				filePathCallback.onReceiveValue(result);
				filePathCallback = null;
			}
		}
	}
}
