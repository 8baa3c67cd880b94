/*
 * Shows a tip with a confirm button and an optional cancel button. Instances are created only
 * through Builder, which sets the text, button labels, whether cancel is hidden, and a
 * ButtonListener. Clicks are routed to the listener, whose default onCancel dismisses. show calls
 * the listener's onShow before BaseDialog.show. The dialog is not managed, so its showing and
 * dismissing notify FlowController.
 */
package com.talvinix.vvsdk.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvinix.vvsdk.util.ResourceUtil;

public class CommonTipDialog extends BaseDialog implements View.OnClickListener {
    private TextView contentView;
    private Button btnConfirm;
    private Button btnCancel;
    private View lineSplit;
    private ButtonListener callback;

    /**
     * Private so that Builder, which fills the views inflated here, is the only way to create one.
     */
    private CommonTipDialog(@NonNull Context context) {
        super(context, ResourceUtil.getResIdFromFullName("R.style.ml_dialogBase"));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(ResourceUtil.getResIdFromFullName("R.layout.ml_dialog_common_tip"));
        initViews();
    }

    private void initViews() {
        View decorView = getWindow().getDecorView();
        contentView = (TextView) decorView.findViewById(ResourceUtil.getResIdFromFullName("R.id.tv_tipContent"));
        btnConfirm = (Button) decorView.findViewById(ResourceUtil.getResIdFromFullName("R.id.btn_confirm"));
        btnCancel = (Button) decorView.findViewById(ResourceUtil.getResIdFromFullName("R.id.btn_cancel"));
        lineSplit = decorView.findViewById(ResourceUtil.getResIdFromFullName("R.id.v_line_btn_split"));
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * Changes the confirm button's label, not the tip text, and only while the dialog is showing;
     * otherwise the call is ignored. The update is posted to the button's queue, so callers on
     * other threads are supported.
     */
    public void setContent(final String content) {
        try {
            if (!isShowing()) {
                return;
            }
            if (null != btnConfirm) {
                btnConfirm.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            btnConfirm.setText(content);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener, cancel just dismisses. With one, it delegates, and the default
        // onCancel also dismisses.
        if (v == btnCancel) {
            if (null == callback) {
                dismiss();
            } else {
                this.callback.onCancel(this);
            }
        } else if (v == btnConfirm) {
            // Without a listener, confirm does nothing and the dialog stays open.
            if (null != callback) {
                callback.onConfirm(this);
            }
        }
    }

    public static class Builder {
        private Activity activity;
        private String content;
        private String confirmText;
        private String cancelText;
        private ButtonListener callback;
        /**
         * Hides only the cancel button and the divider line; confirm is always visible.
         */
        private boolean hideButtons = false;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setCallback(ButtonListener callback) {
            this.callback = callback;
            return this;
        }

        public Builder setHideButtons(boolean hideButtons) {
            this.hideButtons = hideButtons;
            return this;
        }

        /**
         * The views already exist because the constructor inflated the layout. Empty confirm or
         * cancel texts leave the layout's default labels in place, and cancelText is ignored when
         * buttons are hidden.
         */
        public CommonTipDialog build() {
            CommonTipDialog tipDialog = new CommonTipDialog(activity);
            tipDialog.contentView.setText(this.content);
            if (!TextUtils.isEmpty(this.confirmText)) {
                tipDialog.btnConfirm.setText(this.confirmText);
            }
            if (hideButtons) {
                tipDialog.btnCancel.setVisibility(View.GONE);
                tipDialog.lineSplit.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(this.cancelText)) {
                    tipDialog.btnCancel.setText(this.cancelText);
                }
            }
            tipDialog.callback = this.callback;
            return tipDialog;
        }
    }

    /**
     * Only onConfirm must be implemented. onCancel dismisses by default, and onShow is an empty
     * hook run just before showing.
     */
    public static abstract class ButtonListener {
        public abstract void onConfirm(BaseDialog dialog);

        public void onCancel(BaseDialog dialog) {
            dialog.dismiss();
        }

        public void onShow() {

        }
    }

    /**
     * onShow fires even when canShow later declines because the activity is finishing.
     */
    @Override
    public void show() {
        if (null != callback) {
            this.callback.onShow();
        }
        super.show();
    }
}
