package com.privatra.pay.activity;

import android.app.Activity;

import com.privatra.pay.utils.ProgressInfoDialog;

/**
 * 支付页基类：加载框
 */
public class BasePayActivity extends Activity {

	private ProgressInfoDialog loadingDialog;

	/**
	 * 显示加载框，cancelable时可点关闭按钮关掉
	 */
	public void showNewLoading(boolean cancelable, String msg, Activity context) {
		dismissMyLoading();
		loadingDialog = new ProgressInfoDialog(context, msg, cancelable ? new ProgressInfoDialog.HandleBtn() {
			@Override
			public void handleOkBtn() {
				dismissMyLoading();
			}
		} : null);
		if (!context.isFinishing()) {
			loadingDialog.show();
		}
	}

	public void dismissMyLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}
}
