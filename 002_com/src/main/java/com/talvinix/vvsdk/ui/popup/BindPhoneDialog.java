/*
 * Collects a phone number and a verification code to bind them to the current account. The send
 * button passes the number, plus the area code on the Twsdk channel, to SendCodePresenter. The
 * confirm button passes a ContactInfo to BindPresenter. The presenters report back through
 * onSuccess, onFailure, onSendCodeStart and onSendCodeError, which show toasts and either notify
 * the caller or reset the countdown. The dialog is managed, so FlowController is never told about
 * it. showBindDialog wraps one dialog in an Observable that emits whether binding succeeded.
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
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.List;

public class BindPhoneDialog extends BaseDialog implements View.OnClickListener, WebCallbacks.WebMessageCallback, LogoutCallbacks.LogoutMessageCallback {

    /**
     * May be null; every use is guarded, and without it the close button does nothing.
     */
    private BindPhoneDialogCallback callback;

    /**
     * The field named loginPresenter performs the bind and bindPresenter sends the verification
     * code. Each gets this dialog as its result callback.
     */
    private WebCallbacks.WebInfoCallback loginPresenter = new BindPresenter(this);
    private SendCodePresenter bindPresenter = new SendCodePresenter(this);

    public interface BindPhoneDialogCallback {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    public BindPhoneDialog(@NonNull Context context, BindPhoneDialogCallback callback) {
        super(context, ResourceUtil.getResIdFromFullName("R.style.ml_dialogBase"));
        setCanceledOnTouchOutside(false);
        // Back presses and outside taps are ignored, so the dialog only ends through the close
        // button or a presenter result.
        setCancelable(false);
        setContentView(ResourceUtil.getResIdFromFullName("R.layout.ml_dialog_bind_phone"));
        // Managed, so BaseDialog skips the FlowController calls for this dialog.
        setManaged(true);
        initViews();
        // Assigned after initViews, which is fine because no click can arrive during construction.
        this.callback = callback;
    }

    private Button confirmButton;
    private Button sendCodeButton;
    private EditText phoneEdit;
    private EditText codeInput;
    private ImageView closeButton;

    private void initViews() {
        View decorView = getWindow().getDecorView();
        confirmButton = (Button) decorView.findViewById(ResourceUtil.getResIdFromFullName("R.id.btn_confirm"));
        phoneEdit = (EditText) decorView.findViewById(ResourceUtil.getResIdFromFullName("R.id.edit_account"));
        sendCodeButton = (Button) decorView.findViewById(ResourceUtil.getResIdFromFullName("R.id.btn_sendVerifyCode"));
        codeInput = (EditText) decorView.findViewById(ResourceUtil.getResIdFromFullName("R.id.edit_verifyCode"));
        closeButton = (ImageView) decorView.findViewById(ResourceUtil.getIdResource("iv_cancel"));
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

        // The countdown field is already initialised here, because field initialisers run before
        // the constructor body. Binding starts the send button disabled until the phone field
        // passes the strict phone check.
        countdown.bind(sendCodeButton, phoneEdit);

        View areaCodeLayout = decorView.findViewById(ResourceUtil.getIdResource("lyt_areaCode"));
        // The area-code row only exists for the Twsdk channel. Elsewhere areaCode stays null.
        if (ChannelChecks.isTwsdk()) {
            areaCodeLayout.setVisibility(View.VISIBLE);
            Spinner spinner = (Spinner) decorView.findViewById(ResourceUtil.getIdResource("spinner_area_num"));
            areaAdapter = new PhoneAreaCodeAdapter(decorView.getContext());
            spinner.setAdapter(areaAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The selection drives areaCode. On Twsdk, a null or empty value blocks
                    // sending a code.
                    areaCode = (String) areaAdapter.getItem(position);
                    Logger.warn("onItemSelected:" + areaCode);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    areaCode = null;
                    Logger.warn("onNothingSelected:" + areaCode);
                }
            });

            // Load the selectable area codes into the spinner
            AppConfig.getAreaCodes().observeOn(Schedulers.mainThread())
                    .doOnNext(new io.reactivex.functions.Consumer<List<String>>() {
                        @Override
                        public void accept(List<String> data) {
                            // Runs on the main thread because of the observeOn above, which the
                            // adapter needs since it feeds a visible spinner.
                            areaAdapter.replaceItems(data, true);
                        }
                    })
                    .subscribe(new ApiSubscriber());
        } else {
            areaCodeLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Sent as the ContactInfo phone and as the OrderInfo remark. It is null when no area code is
     * chosen.
     */
    private String areaCode = null;
    private PhoneAreaCodeAdapter areaAdapter;

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            String phoneNumber = phoneEdit.getText().toString().trim();
            String verifyCode = codeInput.getText().toString().trim();
            // Both fields are trimmed first, so whitespace-only input counts as blank and triggers
            // the toast. An invalid phone returns without any message from this method.
            if (Validator.isBlank(phoneNumber) || Validator.isBlank(verifyCode)) {
                ToastUtil.showShort(ResourceUtil.getStringId("ml_phone_verifyCode_can_not_be_empty"));
                return;
            }
            if (!Validator.isPhoneNumber(phoneNumber)) {
                return;
            }

            // Fields are reused: email carries the phone number, address the verification code,
            // phone the area code, and name the current account name.
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.setEmail(phoneNumber);
            contactInfo.setName(AccountManager.getCurrentAccount().getAccountName());
            contactInfo.setAddress(verifyCode);
            contactInfo.setPhone(areaCode);
            loginPresenter.bindAccount(contactInfo);
        } else if (v == sendCodeButton) {
            // Throttles repeated taps so one burst sends a single code request.
            if (ClickGuard.isFastClick()) {
                return;
            }
            if (ChannelChecks.isTwsdk() && TextUtils.isEmpty(areaCode)) {
                ToastUtil.showLong(ResourceUtil.getString3("ml_phone_area_code_disable_empty"));
                return;
            }
            // Clears any earlier code before requesting a new one. onSendCodeStart clears it
            // again.
            codeInput.setText("");
            String phoneNum = phoneEdit.getText().toString().trim();
            if (Validator.isBlank(phoneNum)) {
                ToastUtil.showShort(ResourceUtil.getStringId("ml_phone_can_not_be_empty"));
                return;
            }
            if (!Validator.isPhoneNumber(phoneNum)) {
                return;
            }

            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setOrderNo(phoneNum);
            // The request is marked with status 5, and on Twsdk the area code travels in the
            // remark.
            orderInfo.setStatus(5);

            if (ChannelChecks.isTwsdk()) {
                orderInfo.setRemark(areaCode);
            }

            bindPresenter.sendCode(orderInfo);
            // The countdown starts as soon as the request is issued. onSendCodeError resets it, so
            // a failed send lets the user retry at once.
            countdown.tick();

        } else if (v == closeButton) {
            if (null != callback) {
                callback.onCancel(this);
            }
        }
    }

    /**
     * A successful bind shows the server text, then hands the dialog to the caller's onConfirm,
     * which is expected to dismiss it.
     */
    @Override
    public void onSuccess(String text) {
        ToastUtil.showShort(text);
        if (null != callback) {
            callback.onConfirm(this);
        }
    }

    @Override
    public void onFailure(String text) {
        ToastUtil.showShort(text);
    }

    /**
     * Tracks the send button's 60-second lockout between code requests.
     */
    private CountdownButton<Button> countdown = new CountdownButton<>();

    /**
     * Cancels the pending countdown step so it stops updating the button after closing. It calls
     * dismissSafely directly, skipping BaseDialog.dismiss and its FlowController call.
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
    public void onSendCodeError(String text) {
        ToastUtil.showLong(text);
        // reset restores the label, restarts the count at 60 and re-enables the button if the
        // phone number is valid.
        countdown.reset();
    }

    // Shows the dialog and emits true once the phone is bound, false when cancelled
    public static Observable<Boolean> showBindDialog() {
        // Each subscription builds and shows a new dialog on the main thread. Confirm emits true
        // and cancel emits false, each after dismissing. The emitter is never completed, and if
        // canShow declines because the activity is finishing, nothing is emitted.
        return Observable.create(new io.reactivex.ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                new BindPhoneDialog(ActivityTracker.getGameActivity(), new BindPhoneDialogCallback() {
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
                }).canShow();
            }
        }).subscribeOn(Schedulers.mainThread());
    }
}
