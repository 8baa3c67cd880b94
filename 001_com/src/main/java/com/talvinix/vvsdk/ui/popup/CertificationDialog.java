/*
 * Collects a real name, an identity-document number and an optional phone number, checks them
 * locally, and submits them through an AccountPresenter that reports back to this dialog as its
 * OrderCallback. The dialog cannot be closed by back or by outside taps. It closes on a successful
 * result or, when enabled, through the cancel icon. A failed submission only shows the message and
 * leaves the form open for another try.
 */
package com.talvinix.vvsdk.ui.popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.talvinix.vvsdk.h.model.AppCredentials;
import com.talvinix.vvsdk.model.QueueInfo;
import com.talvinix.vvsdk.callback.PayCallbacks;
import com.talvinix.vvsdk.presenter.AccountPresenter;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ToastUtil;
import com.talvinix.vvsdk.util.Validator;

public class CertificationDialog extends BaseDialog implements View.OnClickListener, PayCallbacks.OrderCallback {

    private EditText realNameEdit;
    private EditText certNumberEdit;
    private EditText phoneEdit;

    private Button confirmButton;
    private ImageView cancelIcon;

    /**
     * Created during field initialisation with this dialog as the result receiver, before the
     * constructor builds the views.
     */
    private PayCallbacks.ProductCallback presenter = new AccountPresenter(this);
    private boolean showCancelIcon = true;

    public CertificationDialog(@NonNull Context context, boolean _showCancelIcon) {
        super(context, ResourceUtil.getResIdFromFullName("R.style.ml_dialogBase"));
        showCancelIcon = _showCancelIcon;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(ResourceUtil.getResIdFromFullName("R.layout.ml_dialog_certification"));
        initViews();
    }

    private void initViews() {
        View decor = getWindow().getDecorView();

        confirmButton = decor.findViewById(ResourceUtil.getResIdFromFullName("R.id.btn_confirm"));
        realNameEdit = decor.findViewById(ResourceUtil.getResIdFromFullName("R.id.edit_realName"));
        certNumberEdit = decor.findViewById(ResourceUtil.getResIdFromFullName("R.id.edit_certificationNumber"));
        phoneEdit = decor.findViewById(ResourceUtil.getResIdFromFullName("R.id.edit_phoneNumber"));
        cancelIcon = decor.findViewById(ResourceUtil.getIdResource("iv_cancel"));

        cancelIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // With the icon hidden, a successful submission is the only user path that closes the
        // dialog.
        cancelIcon.setVisibility(showCancelIcon ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            String realName = realNameEdit.getText().toString().trim();
            String certNumber = certNumberEdit.getText().toString().trim();
            String phone = phoneEdit.getText().toString().trim();
            // Checks run in order and stop at the first failure. A blank name shows a short toast
            // and an invalid name a long one; an invalid ID number or phone returns without any
            // toast here.
            if (Validator.isBlank(realName) || Validator.isBlank(realName.trim())) {
                ToastUtil.showShort("真实姓名不能为空!");
                return;
            } else if (!Validator.isRealNameValid(realName)) {
                ToastUtil.showLong("认证失败，请检查信息是否填写正常");
                return;
            } else if (!Validator.isIdCardValid(certNumber)) {
                return;
            } else if (!TextUtils.isEmpty(phone) && !Validator.isPhoneNumber(phone)) {
                return;
            }

            // The fields are packed into AppCredentials as ID number to app key, real name to app
            // ID and phone to secret, and that is the form the presenter receives.
            AppCredentials data = new AppCredentials();
            data.setAppKey(certNumber);
            data.setAppId(realName);
            data.setSecret(phone);
            presenter.submitAccount(data);
        } else if (v == cancelIcon) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        dismissSafely();
    }

    @Override
    public void onSuccess(QueueInfo info) {
        // An active queue entry shows the server's message instead of the fixed success text.
        // Either way the dialog then closes.
        if (info.isActive()) {
            ToastUtil.showLong(info.getMessage());
        } else {
            ToastUtil.showShort("认证成功");
        }
        dismiss();
    }

    @Override
    public void onFailed(String message) {
        ToastUtil.showShort(message);
    }

}
