/*
 * Turns the tip view into a network-error banner. Because initView is overridden, the parent's
 * buttons are never looked up, and a click anywhere on this view calls onConfirm. showError picks
 * the message from an ApiError and makes the view visible. A LoadingDialog is shown on confirm and
 * dismissed on cancel, gated by showLoadingDialog; hide, setInvisible and each showError also
 * dismiss it.
 */
package com.talvinix.vvsdk.ui.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.ui.popup.LoadingDialog;

public class UserCenterNetStateTipView extends UserCenterTipView {
    /**
     * These fields have no initializers, which matters because initView assigns them inside the
     * superclass constructor; an initializer would run afterwards and reset them.
     */
    private TextView tipText;
    private LoadingDialog loadingDialog;

    public UserCenterNetStateTipView(Context context) {
        super(context);
    }

    public UserCenterNetStateTipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UserCenterNetStateTipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        if (isInEditMode()) {
            return;
        }

        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,
                "ml_view_usercenter_net_tip"), this).setOnClickListener(this);
        tipText = (TextView) findViewById(ResourceUtil.getResIdFromFullName("R.id.tv_tipContent"));
        loadingDialog = new LoadingDialog(getContext());
    }

    public void setInvisible() {
        setVisibility(INVISIBLE);
        // INVISIBLE keeps the banner's space, because the parent's onMeasure keeps the full height
        // for INVISIBLE as well as VISIBLE.
        loadingDialog.dismiss();
    }

    @Override
    public void show() {
        showError(null);
    }

    public void showError(ApiError error) {
        loadingDialog.dismiss();

        // Cases are checked in order. No error or an empty message gives only the reload text, and
        // an HTTP error appends its code, e.g. "(500)". State code 26 appends a second string in
        // brackets on a new line, and any other error appends its own message in brackets.
        if (error == null || TextUtils.isEmpty(error.getErrorMessage())) {
            tipText.setText(ResourceUtil.getString3("ml_network_error_click_reload"));
        } else if (error.isHttpError()) {
            tipText.setText(ResourceUtil.getString3("ml_network_error_click_reload") + "(" + error.getHttpCode() + ")");
        } else if (error.getStateCode2() == 26) {
            tipText.setText(ResourceUtil.getString3("ml_network_error_click_reload") + "\n["
                    + ResourceUtil.getString3("ml_no_login_suggest_exit_game") + "]");
        }
        else {
            tipText.setText(ResourceUtil.getString3("ml_network_error_click_reload") + "\n[" + error.getErrorMessage() + "]");
        }
        setVisibility(VISIBLE);
    }

    public void showErrorOptional(ApiError error, boolean tryAgain) {
        // tryAgain decides whether confirm shows and cancel dismisses the loading dialog; the flag
        // persists, so it also governs later plain showError calls.
        showLoadingDialog = tryAgain;
        showError(error);
    }

    @Override
    protected void onCancel() {
        if (showLoadingDialog) {
            loadingDialog.dismiss();
        }
        super.onCancel();
    }

    @Override
    protected void onConfirm() {
        if (showLoadingDialog) {
            loadingDialog.show();
        }
        super.onConfirm();
    }

    public boolean isTipVisible() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void hide() {
        loadingDialog.dismiss();
        super.hide();
    }

    @Override
    public void onClick(View v) {
        // Any click on the view counts as confirm.
        onConfirm();
    }

    /**
     * Starts true, so until showErrorOptional changes it, every confirm shows the loading dialog.
     */
    private boolean showLoadingDialog = true;
}
