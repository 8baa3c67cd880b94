/*
 * Builds a modal tip dialog with a message and confirm/cancel buttons, created only through
 * Builder because the constructor is private. Builder.build creates the dialog, writes text and
 * visibility straight into its views, and then attaches the ButtonListener that decides what each
 * button does. The dialog cannot be dismissed by back or by outside taps, so closing depends on
 * the listener or on the default cancel handling.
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

public class CommonTipDialog extends BaseDialog implements View.OnClickListener  {

    private TextView contentView;
    private Button btnConfirm;
    private Button btnCancel;
    private View lineSplit;

    private ButtonListener callback;

    private CommonTipDialog(@NonNull Context context) {
       super(context, ResourceUtil.getResIdFromFullName("R.style.ml_dialogBase"));
       setCanceledOnTouchOutside(false);
       setCancelable(false);
       setContentView(ResourceUtil.getResIdFromFullName("R.layout.ml_dialog_common_tip"));
       initViews();
    }

    private void initViews() {
        View decor = getWindow().getDecorView();

        contentView = decor.findViewById(ResourceUtil.getResIdFromFullName("R.id.tv_tipContent"));
        btnConfirm = decor.findViewById(ResourceUtil.getResIdFromFullName("R.id.btn_confirm"));
        btnCancel = decor.findViewById(ResourceUtil.getResIdFromFullName("R.id.btn_cancel"));
        lineSplit = decor.findViewById(ResourceUtil.getResIdFromFullName("R.id.v_line_btn_split"));

        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }
    // 修改确认按钮文字
    public void setContent (final String content){
        // Does nothing unless the dialog is showing. The update is posted to the button's message
        // queue, so callers off the main thread can use it, and any exception is only printed.
        try {
            if(!isShowing()){
                return;
            }
            if(btnConfirm != null)
            btnConfirm.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        btnConfirm.setText(content);
                    }catch (Exception e){e.printStackTrace();}
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }
    @Override
    public void onClick(View v) {
        // Cancel without a listener closes the dialog. With a listener, the listener decides, and
        // ButtonListener's default onCancel also dismisses.
        if (v == btnCancel) {
            if (callback == null) {
                dismiss();
            } else {
                callback.onCancel(this);
            }
        } else if (v == btnConfirm) {
            // Confirm has no default action: without a listener the click does nothing and the
            // dialog stays open.
            if (callback != null) {
                callback.onConfirm(this);
            }
        }
    }

    @Override
    public void show() {
        // onShow runs before the window appears, so the listener can adjust the dialog first.
        if (callback != null) {
            callback.onShow();
        }
        super.show();
    }

    public static class Builder {

        private String content;
        private String confirmText;
        private String cancelText;

        private ButtonListener callback;
        private boolean hideButtons = false;

        private Activity activity;

        public Builder(Activity activity){
            this.activity = activity;
        }

        public Builder setConfirmText(String text) {
            this.confirmText = text;
            return this;
        }

        public Builder setCancelText(String text) {
            this.cancelText = text;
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

        public Builder setHideButtons(boolean hide) {
            this.hideButtons = hide;
            return this;
        }

        /**
         * An empty or null confirm or cancel text keeps the layout's default label, while the
         * content is set exactly as given.
         */
        public CommonTipDialog build() {
            CommonTipDialog dialog = new CommonTipDialog(activity);
            dialog.contentView.setText(this.content);

            if (!TextUtils.isEmpty(confirmText)) {
                dialog.btnConfirm.setText(confirmText);
            }
            // Hiding removes only the cancel button and its divider; cancelText is then ignored
            // and the confirm button stays.
            if (hideButtons) {
                dialog.btnCancel.setVisibility(View.GONE);
                dialog.lineSplit.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(cancelText)) {
                    dialog.btnCancel.setText(cancelText);
                }
            }
            // The listener is attached last, after all views are configured.
            dialog.callback = this.callback;
            return dialog;
        }
    }

    /**
     * Subclasses must implement onConfirm. onCancel dismisses by default, and onShow does nothing
     * unless overridden.
     */
    public static abstract class ButtonListener {

        public void onCancel(BaseDialog dialog) {
            dialog.dismiss();
        }

        public abstract void onConfirm(BaseDialog dialog);

        public void onShow() {

        }
    }

}
