/*
 * Shows a password-reset form with a phone account field, a verification-code field, a
 * new-password field, and an area-code spinner that appears only when ChannelChecks.isTwsdk() is
 * true. The send button builds an OrderInfo from the phone number, passes it to SendCodePresenter
 * and starts the countdown on that button. The confirm button validates the three inputs, packs
 * them into the shared ReportInfo and passes it to PasswordResetPresenter. Both presenters hold
 * this fragment and report back through onMessage, onCodeSending, onCodeFailed and onResetSuccess.
 * The countdown helper is bound in initViews, reset in onCreateView and cancelled in
 * onDestroyView.
 */
package com.talvinix.vvsdk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.event.EventPublisher;
import com.talvinix.vvsdk.callback.AccountCallbacks;
import com.talvinix.vvsdk.callback.LogoutCallbacks;
import com.talvinix.vvsdk.presenter.PasswordResetPresenter;
import com.talvinix.vvsdk.presenter.SendCodePresenter;
import com.talvinix.vvsdk.h.model.OrderInfo;
import com.talvinix.vvsdk.h.model.ReportInfo;
import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.session.ChannelChecks;
import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;
import com.talvinix.vvsdk.ui.adapter.PhoneAreaCodeAdapter;
import com.talvinix.vvsdk.ui.widget.CountdownButton;
import com.talvinix.vvsdk.util.ClickGuard;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ToastUtil;
import com.talvinix.vvsdk.util.Validator;
import com.tormevex.sdk.rx.core.schedulers.Schedulers;
import com.tormevex.sdk.rx.observers.actions.ActionConsumer;

import java.util.List;

/**
 * 忘记密码页
 */
public class FrgForgetPassword extends FrgBase implements View.OnClickListener, AccountCallbacks.AccountMessageCallback, LogoutCallbacks.LogoutMessageCallback {
    private EditText accountInput, etVerifyCode, etPassword;
    private ImageView ivShowOrHidePassword;
    private Button btnConfirm, btnSendVerifyCode;
    private View backArea;
    private TextView titleView;

    /**
     * Each presenter is given this fragment, so its results come back through the callback methods
     * at the end of the class rather than as return values.
     */
    private AccountCallbacks.AccountInfoCallback presenter = new PasswordResetPresenter(this);
    private SendCodePresenter loginPresenter = new SendCodePresenter(this);

    /**
     * One request object is reused across submits. Each submit overwrites its fields, and
     * onResetSuccess reads the account back from it with getChannelId.
     */
    private ReportInfo resetRequest = new ReportInfo();
    private PhoneAreaCodeAdapter areaCodeAdapter;
    /**
     * Stays null until the spinner reports a selection and goes back to null on onNothingSelected.
     * Only the Twsdk channel reads it.
     */
    private String areaCode = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(ResourceUtil.getResIdFromFullName("R.layout.ml_fragment_forget_password"), null);

        initViews(layout);
        // Runs after initViews has bound the helper to the send button and account field, so each
        // newly built view starts from a reset countdown.
        countdownHelper.reset();
        return layout;
    }

    private void initViews(View layout) {
        accountInput = (EditText) layout.findViewById(ResourceUtil.getResIdFromFullName("R.id.edit_account"));
        etVerifyCode = (EditText) layout.findViewById(ResourceUtil.getResIdFromFullName("R.id.edit_verifyCode"));
        etPassword = (EditText) layout.findViewById(ResourceUtil.getResIdFromFullName("R.id.edit_password"));
        ivShowOrHidePassword = (ImageView) layout.findViewById(ResourceUtil.getResIdFromFullName("R.id.iv_showOrHidePassword"));
        btnConfirm = (Button) layout.findViewById(ResourceUtil.getResIdFromFullName("R.id.btn_confirm"));
        btnSendVerifyCode = (Button) layout.findViewById(ResourceUtil.getResIdFromFullName("R.id.btn_sendVerifyCode"));

        ivShowOrHidePassword.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnSendVerifyCode.setOnClickListener(this);
        countdownHelper.bind(btnSendVerifyCode, accountInput);

        backArea = layout.findViewById(ResourceUtil.getIdResource("lyt_backArea"));
        titleView = (TextView) layout.findViewById(ResourceUtil.getIdResource("tv_title"));
        this.titleView.setText(ActivityTracker.getApplication().getResources().getString(ResourceUtil.getStringId("ml_forgetPassword")));

        backArea.setOnClickListener(this);
        // The icon is set to selected and then flipped at once by togglePasswordVisibility. For
        // example, true becomes false, which applies PasswordTransformationMethod, so the password
        // starts masked.
        ivShowOrHidePassword.setSelected(true);
        togglePasswordVisibility();
        View areaCodeLayout = layout.findViewById(ResourceUtil.getIdResource("lyt_areaCode"));

        if (ChannelChecks.isTwsdk()) {
            areaCodeLayout.setVisibility(View.VISIBLE);

            Spinner spinner = (Spinner) layout.findViewById(ResourceUtil.getIdResource("spinner_area_num"));
            areaCodeAdapter = new PhoneAreaCodeAdapter(activity);
            spinner.setAdapter(areaCodeAdapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    areaCode = (String) areaCodeAdapter.getItem(position);
                    Logger.warn("onItemSelected:" + areaCode);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    areaCode = null;
                    Logger.warn("onNothingSelected:" + areaCode);
                }
            });
            // The area-code list is loaded on the io scheduler, and doOnNext replaces the whole
            // adapter contents with the result. Until that happens, areaCode can still be null,
            // and sendVerifyCode refuses to send.
            AppConfig.getAreaCodes().subscribeOn(Schedulers.io())
                    .doOnNext(new ActionConsumer<List<String>>() {
                        @Override
                        public void accept(List<String> data) {
                            areaCodeAdapter.replaceItems(data, true);
                        }
                    })
                    .subscribe(new ApiSubscriber());
        } else {
            areaCodeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by comparing view identity against the stored fields. A click on
        // any other view does nothing.
        if (v == ivShowOrHidePassword) {
            togglePasswordVisibility();
        } else if (v == btnConfirm) {
            submitReset();
        } else if (v == btnSendVerifyCode) {
            sendVerifyCode();
        } else if (v == backArea) {
            clearInputs();
        }
    }

    private void clearInputs() {
        // Navigates back before emptying the fields. Both the back area and a successful reset go
        // through here.
        activity.onBackPressed();
        accountInput.setText("");
        etPassword.setText("");
        etVerifyCode.setText("");
    }

    private void sendVerifyCode() {
        // A rapid repeat tap is dropped before any check runs, so the same code is not requested
        // twice.
        if (ClickGuard.isFastClick()) return;
        if (ChannelChecks.isTwsdk() && TextUtils.isEmpty(areaCode)) {
            ToastUtil.showLong(ResourceUtil.getStringByName("ml_phone_area_code_disable_empty"));
            return;
        }
        // The old code is cleared as soon as a new one is requested.
        etVerifyCode.setText("");
        String phoneNum = accountInput.getText().toString().trim();
        if (Validator.isBlank(phoneNum)) {
            ToastUtil.showLong(ResourceUtil.getStringId("ml_phone_can_not_be_empty"));
            return;
        }
        // An invalid phone number returns here without sending a request or starting the
        // countdown.
        if (!Validator.isPhoneNumber(phoneNum))
            return;
        // The request carries status 2 and the phone number in orderNo. In the Twsdk channel it
        // also carries the area code in remark.
        OrderInfo order = new OrderInfo();
        order.setStatus(2);
        if (ChannelChecks.isTwsdk()) {
            order.setRemark(areaCode);
        }
        order.setOrderNo(phoneNum);
        loginPresenter.sendCode(order);
        // The countdown starts when the request is handed to the presenter, not when a reply
        // arrives. onCodeFailed resets it so the user can request again.
        countdownHelper.tick();
    }

    private void submitReset() {
        String account, password, verifyCode;
        account = accountInput.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        verifyCode = etVerifyCode.getText().toString().trim();
        // All three values are trimmed first, so whitespace-only input counts as blank and gets
        // the single combined message.
        if (Validator.isBlank(account) || Validator.isBlank(password) || Validator.isBlank(verifyCode)) {
            ToastUtil.showLong(ResourceUtil.getStringId("ml_phone_pwd_verifyCode_can_not_be_empty"));
            return;
        }
        if (!Validator.isPhoneNumber(account))
            return;
        if (Validator.isValidPassword(password)) {
            if (ChannelChecks.isTwsdk()) {
                resetRequest.setSign(areaCode);
            }
            // The inputs travel in ReportInfo fields with unrelated names: deviceId holds the
            // code, imei holds the password, channelId holds the account and sign holds the area
            // code.
            resetRequest.setDeviceId(verifyCode);
            resetRequest.setImei(password);
            resetRequest.setChannelId(account);
            presenter.resetPassword(resetRequest);
        } else {
            ToastUtil.showShort(ResourceUtil.getStringByName("ml_set_password_format_desc"));
        }
    }

    private void togglePasswordVisibility() {
        // Selected means the password is shown as plain text, and unselected means it is masked.
        ivShowOrHidePassword.setSelected(!ivShowOrHidePassword.isSelected());
        etPassword.setTransformationMethod(ivShowOrHidePassword.isSelected() ?
                HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        // Swapping the transformation method would otherwise move the cursor, so it is placed back
        // at the end of the text.
        etPassword.setSelection(etPassword.getText().length());
    }

    @Override
    public void onMessage(String message) {
        ToastUtil.showLong(message);
    }

    @Override
    public void onResetSuccess(String message) {
        ToastUtil.showShort(message);
        // The controller is read before clearInputs triggers back navigation. getCurrentFragment
        // is checked afterward, so it sees whichever page the back press left on screen.
        if (activity instanceof AtyLoginRegister) {
            final AtyLoginRegister.FragmentController controller = ((AtyLoginRegister) activity).getController();
            clearInputs();
            // Event 1006 is published twice: once with no arguments, and once with the reset
            // account and the area code.
            EventPublisher.instance().publish(1006);
            EventPublisher.instance().publish(1006, resetRequest.getChannelId(),
                    areaCode);

            // 成功重置密码后，让登录页选中刚重置密码的账号
            if (!ChannelChecks.isTwsdk() && controller.getCurrentFragment() instanceof FrgLogin)
                ((FrgLogin) controller.getCurrentFragment()).setPendingAccount(resetRequest.getChannelId());
        }
    }

    //region 验证码相关
    private CountdownButton<Button> countdownHelper = new CountdownButton<>();

    @Override
    public void onDestroyView() {
        // Stops the running countdown before the view and its send button are torn down.
        countdownHelper.cancelTick();
        super.onDestroyView();
    }

    @Override
    public void onCodeSending() {
        ToastUtil.showShort(ResourceUtil.getStringByName("ml_verify_code_send_ing_please_wait"));
        etVerifyCode.setText("");
    }

    @Override
    public void onCodeFailed(String message) {
        ToastUtil.showLong(message);
        // After a failed send, the countdown is reset so the send button can be used again right
        // away.
        countdownHelper.reset();
    }
    //endregion
}
