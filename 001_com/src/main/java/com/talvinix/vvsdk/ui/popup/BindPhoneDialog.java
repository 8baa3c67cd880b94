/*
 * Collects a phone number and an SMS verification code and binds them to the current account. The
 * result is reported through a callback or, via showForConfirm, as a Boolean Observable. Sending a
 * code builds an OrderInfo for SendCodePresenter and starts the CountdownButton at once;
 * confirming builds a ContactInfo for BindPresenter. Both presenters receive this dialog and
 * report back through its callback methods. On the Twsdk channel an area-code spinner is shown and
 * filled asynchronously from AppConfig; a selection is required before a code can be sent and is
 * attached to both requests. The dialog is managed and not cancelable, and its close button only
 * forwards to the callback.
 */
package com.talvinix.vvsdk.ui.popup;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.h.model.ContactInfo;
import com.talvinix.vvsdk.h.model.OrderInfo;
import com.talvinix.vvsdk.callback.LogoutCallbacks;
import com.talvinix.vvsdk.callback.WebCallbacks;
import com.talvinix.vvsdk.presenter.BindPresenter;
import com.talvinix.vvsdk.presenter.SendCodePresenter;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.session.ChannelChecks;
import com.talvinix.vvsdk.ui.adapter.PhoneAreaCodeAdapter;
import com.talvinix.vvsdk.ui.widget.CountdownButton;
import com.talvinix.vvsdk.util.ClickGuard;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ToastUtil;
import com.talvinix.vvsdk.util.Validator;
import com.tormevex.sdk.rx.android.schedulers.Schedulers;
import com.tormevex.sdk.rx.core.Emitter;
import com.tormevex.sdk.rx.core.Observable;
import com.tormevex.sdk.rx.core.OnSubscribe;
import com.tormevex.sdk.rx.core.functions.ActionConsumer;

import java.util.List;

public class BindPhoneDialog extends BaseDialog implements View.OnClickListener, WebCallbacks.WebMessageCallback, LogoutCallbacks.LogoutMessageCallback {
    private ImageView closeButton;
    private BindPhoneDialogCallback callback;
    private EditText phoneEdit;
    private EditText codeInput;
    private Button confirmButton;
    private Button sendCodeButton;
    private PhoneAreaCodeAdapter areaAdapter;

    private WebCallbacks.WebInfoCallback loginPresenter;
    private SendCodePresenter bindPresenter;

    /**
     * Null until the spinner reports a selection, and reset to null when nothing is selected; it
     * stays null off the Twsdk channel.
     */
    private String areaCode = null;

    /**
     * Counts down on sendCodeButton for 60 seconds after each send. initViews binds it to the
     * phone field, so the button is enabled only for a strictly valid number.
     */
    private CountdownButton<Button> countdown = new CountdownButton<>();

    public BindPhoneDialog(@NonNull Context context, BindPhoneDialogCallback callback) {
        super(context, ResourceUtil.getResIdFromFullName("R.style.ml_dialogBase"));
        loginPresenter = new BindPresenter(this);
        bindPresenter = new SendCodePresenter(this);

        setCanceledOnTouchOutside(false);
        setCancelable(false);
        int layoutId = ResourceUtil.getResIdFromFullName("R.layout.ml_dialog_bind_phone");
        setContentView(layoutId);
        setManaged(true);
        initViews();
        this.callback = callback;
    }

    private void initViews() {
        View contentView = getWindow().getDecorView();
        confirmButton = (Button) contentView.findViewById(ResourceUtil.getResIdFromFullName("R.id.btn_confirm"));
        phoneEdit = (EditText) contentView.findViewById(ResourceUtil.getResIdFromFullName("R.id.edit_account"));
        sendCodeButton = (Button) contentView.findViewById(ResourceUtil.getResIdFromFullName("R.id.btn_sendVerifyCode"));
        codeInput = (EditText) contentView.findViewById(ResourceUtil.getResIdFromFullName("R.id.edit_verifyCode"));
        closeButton = (ImageView) contentView.findViewById(ResourceUtil.getIdResource("iv_cancel"));

        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        // bind disables the send button immediately; the phone field's text watcher is what
        // re-enables it.
        countdown.bind(sendCodeButton, phoneEdit);

        View lytAreaCode = contentView.findViewById(ResourceUtil.getIdResource("lyt_areaCode"));
        if (ChannelChecks.isTwsdk()) {
            lytAreaCode.setVisibility(View.VISIBLE);
            Spinner areaCodeSpinner = (Spinner) contentView.findViewById(ResourceUtil.getIdResource("spinner_area_num"));
            areaAdapter = new PhoneAreaCodeAdapter(contentView.getContext());
            areaCodeSpinner.setAdapter(areaAdapter);
            areaCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Spinner selection is the only source of areaCode, so the value is whatever
                    // string the adapter holds at that position.
                    areaCode = (String) areaAdapter.getItem(position);
                    Logger.warn("onItemSelected:" + areaCode);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    areaCode = null;
                    Logger.warn("onNothingSelected:" + areaCode);
                }
            });

            //去更新电话区号
            AppConfig.getAreaCodes().observeOn(Schedulers.mainThread()).doOnNext(new ActionConsumer<List<String>>() {
                @Override
                public void accept(List<String> strings) {
                    // Runs on the main thread through observeOn because it touches the adapter.
                    // Subscribing with ApiSubscriber starts the request, and replaceItems swaps in
                    // the whole list.
                    areaAdapter.replaceItems(strings, true);
                }
            }).subscribe(new ApiSubscriber()); //订阅即触发
        } else {
            lytAreaCode.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            // Both fields are trimmed before the checks. An empty field shows a toast, while a
            // number that fails checkPhoneNumber stops here with no further action.
            String phone = phoneEdit.getText().toString().trim();
            String verifyCode = codeInput.getText().toString().trim();
            if (Validator.isBlank(phone) || Validator.isBlank(verifyCode)) {
                ToastUtil.showShort(ResourceUtil.getStringId("ml_phone_verifyCode_can_not_be_empty"));
                return;
            }

            if (!Validator.checkPhoneNumber(phone)) {
                return;
            }

            // Mapping into ContactInfo: the phone goes in email, the current account name in name,
            // the code in address, and the area code (null off Twsdk) in phone.
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.setEmail(phone);
            contactInfo.setName(AccountManager.getCurrentAccount().getAccountName());
            contactInfo.setAddress(verifyCode);
            contactInfo.setPhone(areaCode);

            loginPresenter.bindAccount(contactInfo);

        } else if (v == sendCodeButton) {
            // Fast repeated taps are dropped before any validation or network call.
            if (ClickGuard.isFastClick()) {
                return;
            }

            if (ChannelChecks.isTwsdk() && TextUtils.isEmpty(areaCode)) {
                ToastUtil.showLong(ResourceUtil.getString3("ml_phone_area_code_disable_empty"));
                return;
            }

            // The code field is cleared before validation, so a previously typed code is discarded
            // even if the send is then rejected.
            codeInput.setText("");
            String phone = phoneEdit.getText().toString().trim();
            if (Validator.isBlank(phone)) {
                ToastUtil.showShort(ResourceUtil.getStringId("ml_phone_can_not_be_empty"));
                return;
            }


            if (!Validator.checkPhoneNumber(phone)) {
                return;
            }

            // orderNo carries the phone and status is fixed at 5; remark carries the area code
            // only on Twsdk.
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setOrderNo(phone);
            orderInfo.setStatus(5);

            if (ChannelChecks.isTwsdk()) {
                orderInfo.setRemark(areaCode);
            }

            bindPresenter.sendCode(orderInfo);

            // The countdown starts as soon as the request is handed off, not when it succeeds;
            // onSendCodeFailed resets it.
            countdown.tick();
        } else if (v == closeButton) {
            // The close button does not dismiss the dialog by itself; the callback decides.
            if (callback != null) {
                callback.onCancel(this);
            }
        }
    }

    /**
     * Success only shows a toast and hands the dialog to the callback, which in showForConfirm
     * dismisses it and emits true.
     */
    @Override
    public void onBindSuccess(String message) {
        ToastUtil.showShort(message);
        if (callback != null) {
            callback.onConfirm(this);
        }
    }

    @Override
    public void onBindFailed(String msg) {
        ToastUtil.showShort(msg);
    }

    /**
     * Overrides BaseDialog.dismiss to stop the pending countdown step and skip the FlowController
     * step, which a managed dialog would skip anyway.
     */
    @Override
    public void dismiss() {
        countdown.cancelTick();
        dismissSafely();
    }

    @Override
    public void onSendCodeStart() {
        ToastUtil.showShort(ResourceUtil.getString3("ml_verify_code_send_ing_please_wait"));
        codeInput.setText("");
    }

    @Override
    public void onSendCodeFailed(String msg) {
        ToastUtil.showLong(msg);
        // Restores the send button's label and enabled state, so another code can be requested
        // straight away.
        countdown.reset();
    }


    /**
     * Each subscription builds and shows a new dialog on the main thread. A successful bind
     * dismisses it and emits true; the close button dismisses it and emits false. canShow is
     * called directly, which matches what show does for a managed dialog.
     */
    public static Observable<Boolean> showForConfirm() {
        return Observable.create(new OnSubscribe<Boolean>() {
            @Override
            public void subscribe(final Emitter<Boolean> emitter) {
                BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(ActivityTracker.getGameActivity(), new BindPhoneDialogCallback() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        emitter.onNext(true);
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                        emitter.onNext(false);
                    }
                });
                bindPhoneDialog.canShow();
            }
        }).subscribeOn(Schedulers.mainThread());
    }

    /**
     * Both methods receive the dialog itself, and the receiver is the one that dismisses it.
     */
    public interface BindPhoneDialogCallback {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }
}
