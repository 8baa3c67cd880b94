/*
 * A non-cancelable, managed prompt with a bind button and a cancel button, each of which only
 * passes the dialog to the matching callback method. Dismissing it and any follow-up action are
 * left to the callback's owner, and FlowController is never consulted because the dialog is
 * managed.
 */
package com.talvinix.vvsdk.ui.popup;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.talvinix.vvsdk.util.ResourceUtil;

public class BindPhoneTipDialog extends BaseDialog implements View.OnClickListener {
    private BindPhoneTipDialogCallback callback;
    private Button bindButton;
    private Button cancelButton;

    public BindPhoneTipDialog(@NonNull Context context, BindPhoneTipDialogCallback callback) {
        super(context, ResourceUtil.getStyleId("ml_dialogBase"));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(ResourceUtil.getLayoutId(context, "ml_dialog_bind_phone_tip"));
        this.callback = callback;
        setManaged(true);
        initViews();
    }

    private void initViews() {
        View view = getWindow().getDecorView();
        bindButton = view.findViewById(ResourceUtil.getIdResource("btn_bind"));
        cancelButton = view.findViewById(ResourceUtil.getIdResource("btn_cancel"));

        bindButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * With a null callback neither button does anything, and because back and outside touches are
     * disabled, the dialog can then only be closed from code.
     */
    @Override
    public void onClick(View v) {
        if (v == bindButton) {
            if (callback != null) {
                callback.onBind(this);
            }
        } else if (v == cancelButton) {
            if (callback != null) {
                callback.onCancel(this);
            }
        }
    }

    public interface BindPhoneTipDialogCallback {
        void onBind(Dialog dialog);

        void onCancel(Dialog dialog);
    }
}
