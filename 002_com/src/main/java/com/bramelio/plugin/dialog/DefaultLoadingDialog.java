package com.bramelio.plugin.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 商户未设置加载框时使用的默认加载框
 */
public class DefaultLoadingDialog implements LoadingDialog {

    private final ProgressDialog dialog;

    public DefaultLoadingDialog(Activity activity) {
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
    }

    @Override
    public void setLoadingMessage(String message) {
        dialog.setMessage(message);
    }

    @Override
    public void showLoading() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void dismissLoading() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
