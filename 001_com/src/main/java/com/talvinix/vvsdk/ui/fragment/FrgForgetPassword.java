/*
 * Runs a password-reset screen that collects a phone number, an SMS verification code and a new
 * password. In one channel mode (ChannelChecks.isTwsdk) it also shows an area-code spinner, filled
 * in the background from AppConfig.getAreaCodes, and the chosen code goes with both requests.
 * Sending a code builds an OrderInfo for SendCodePresenter and starts the button countdown, which
 * onSendCodeError resets. Confirming fills the shared resetRequest for PasswordResetPresenter.
 * Both presenters answer through the callback methods at the end, and onSuccess reads the phone
 * back from resetRequest to notify listeners and prefill the login screen.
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
import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.callback.AccountCallbacks;
import com.talvinix.vvsdk.callback.LogoutCallbacks;
import com.talvinix.vvsdk.event.EventPublisher;
import com.talvinix.vvsdk.h.model.OrderInfo;
import com.talvinix.vvsdk.h.model.ReportInfo;
import com.talvinix.vvsdk.presenter.PasswordResetPresenter;
import com.talvinix.vvsdk.presenter.SendCodePresenter;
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
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

public class FrgForgetPassword extends FrgBase implements View.OnClickListener
,AccountCallbacks.AccountMessageCallback,
        LogoutCallbacks.LogoutMessageCallback {
    private View backArea;
    private TextView titleView;

    private EditText etPassword;
    private EditText etVerifyCode;
    private EditText accountInput;

    private Button btnConfirm;
    private Button btnSendVerifyCode;

    private ImageView ivShowOrHidePassword;

    /**
     * Both presenters are given this fragment and report back through onSuccess, onFailed,
     * onSendCodeStart and onSendCodeError.
     */
    private AccountCallbacks.AccountInfoCallback presenter = new PasswordResetPresenter(this);
    private SendCodePresenter loginPresenter = new SendCodePresenter(this);
    /**
     * One request object is reused for every reset attempt, so onSuccess reads the phone from the
     * latest submission.
     */
    private ReportInfo resetRequest = new ReportInfo();

    private PhoneAreaCodeAdapter areaCodeAdapter;
    /**
     * Stays null until the spinner reports a selection, and goes back to null on
     * onNothingSelected; in area-code mode sendVerifyCode refuses to proceed while it is empty.
     */
    private String areaCode = null;
    /**
     * Drives the send button's countdown; bound to the button and the account field in initViews.
     */
    private CountdownButton<Button> countdownHelper = new CountdownButton<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Passes null instead of savedInstanceState, so the base class never receives restored
        // state.
        super.onCreate(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getResIdFromFullName("R.layout.ml_fragment_forget_password"), null);
        initViews(view);
        // Puts the countdown back to its initial state each time the view is rebuilt.
        countdownHelper.reset();

        return view;
    }

    private void initViews(View view) {
        accountInput = (EditText)view.findViewById(ResourceUtil.getResIdFromFullName("R.id.edit_account"));
        etVerifyCode = (EditText)view.findViewById(ResourceUtil.getResIdFromFullName("R.id.edit_verifyCode"));
        etPassword = (EditText)view.findViewById(ResourceUtil.getResIdFromFullName("R.id.edit_password"));
        ivShowOrHidePassword = (ImageView) view.findViewById(ResourceUtil.getResIdFromFullName("R.id.iv_showOrHidePassword"));
        btnConfirm = (Button) view.findViewById(ResourceUtil.getResIdFromFullName("R.id.btn_confirm"));
        btnSendVerifyCode = (Button) view.findViewById(ResourceUtil.getResIdFromFullName("R.id.btn_sendVerifyCode"));

        ivShowOrHidePassword.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnSendVerifyCode.setOnClickListener(this);
        countdownHelper.bind(btnSendVerifyCode, accountInput);

        backArea = view.findViewById(ResourceUtil.getIdResource("lyt_backArea"));
        titleView = (TextView)view.findViewById(ResourceUtil.getIdResource("tv_title"));
        titleView.setText(ActivityTracker.getApplication().getResources().getString(ResourceUtil.getStringId("ml_forgetPassword")));
        backArea.setOnClickListener(this);

        // Selecting first and then toggling leaves the icon unselected, so the password starts
        // masked: true flips to false and PasswordTransformationMethod is applied.
        ivShowOrHidePassword.setSelected(true);
        togglePasswordVisibility();

        // 显示区号下拉列表
        View arealCodeView = view.findViewById(ResourceUtil.getIdResource("lyt_areaCode"));
        if(ChannelChecks.isTwsdk()){
            arealCodeView.setVisibility(View.VISIBLE);
            Spinner areaSpinner = (Spinner) view.findViewById(ResourceUtil.getIdResource("spinner_area_num"));
            areaCodeAdapter = new PhoneAreaCodeAdapter(activity);
            areaSpinner.setAdapter(areaCodeAdapter);
            areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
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
            // The list is fetched on an io thread and pushed into the adapter in doOnNext, with
            // ApiSubscriber as the final subscriber.
            AppConfig.getAreaCodes().subscribeOn(Schedulers.io()).doOnNext(new Consumer<List<String>>() {
                        @Override
                        public void accept(List<String> codeList) {
                            areaCodeAdapter.replaceItems(codeList, true);
                        }
                    })
                    .subscribe(new ApiSubscriber());
        } else {
            arealCodeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view identity; the back area also wipes the three inputs.
        if(view == ivShowOrHidePassword) {
            togglePasswordVisibility();
        } else if(view == btnConfirm) {
            submitReset();
        } else if(view == btnSendVerifyCode) {
            sendVerifyCode();
        } else if(view == backArea) {
            clearInputs();
        }
    }

    private void clearInputs() {
        // Navigates back before wiping the fields; onSuccess also relies on this to leave the
        // screen after a reset.
        activity.onBackPressed();
        accountInput.setText("");
        etPassword.setText("");
        etVerifyCode.setText("");
    }

    private void sendVerifyCode() {
        // Repeated taps inside ClickGuard's window are ignored, so one burst of taps sends one
        // request.
        if(ClickGuard.isFastClick()) {
            return;
        }

        if(ChannelChecks.isTwsdk() && TextUtils.isEmpty(areaCode)){
            ToastUtil.showLong(ResourceUtil.getString3("ml_phone_area_code_disable_empty"));
            return;
        }

        // The old code is cleared before validation, so even a rejected attempt empties the code
        // field.
        etVerifyCode.setText("");
        String account = accountInput.getText().toString().trim();
        if(Validator.isBlank(account)) {
            ToastUtil.showLong(ResourceUtil.getString3("ml_phone_can_not_be_empty"));
            return;
        }

        // Input that is not a phone number stops here without a toast from this method.
        if(!Validator.isPhoneNumber(account)) {
            return;
        }

        // The request carries status 2, the phone in orderNo and, only in area-code mode, the area
        // code in remark.
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setStatus(2);
        if (ChannelChecks.isTwsdk()){
            orderInfo.setRemark(areaCode);
        }
        orderInfo.setOrderNo(account);
        loginPresenter.sendCode(orderInfo);
        // The countdown starts as soon as the request is handed off, not when the server answers;
        // onSendCodeError resets it.
        countdownHelper.tick();
    }

    private void submitReset() {
        String phone = accountInput.getText().toString().trim();
        String pwd = etPassword.getText().toString().trim();
        String code = etVerifyCode.getText().toString().trim();
        // All three fields are trimmed first, so whitespace-only input counts as blank and gets
        // one combined message.
        if(Validator.isBlank(phone) || Validator.isBlank(pwd) || Validator.isBlank(code)) {
            ToastUtil.showLong(ResourceUtil.getString3("ml_phone_pwd_verifyCode_can_not_be_empty"));
            return;
        }

        if(!Validator.isPhoneNumber(phone)) {
            return;
        }

        // For example a five-character password fails isAlnumLength6To20 and stops here with a
        // short toast.
        if(!Validator.isAlnumLength6To20(pwd)) {
            ToastUtil.showShort(ResourceUtil.getString3("ml_set_password_format_desc"));
            return;
        }

        // Outside area-code mode the sign field is not set here, so it keeps whatever value it
        // already held.
        if (ChannelChecks.isTwsdk()){
            resetRequest.setSign(areaCode);
        }
        resetRequest.setDeviceId(code);  // verifycode
        // The new password travels in the imei field of the request.
        resetRequest.setImei(pwd);
        resetRequest.setChannelId(phone); // phone
        presenter.resetPassword(resetRequest);
    }

    private void togglePasswordVisibility() {
        ivShowOrHidePassword.setSelected(!ivShowOrHidePassword.isSelected());
        // A selected icon means plain text (HideReturnsTransformationMethod); unselected means
        // masked.
        etPassword.setTransformationMethod(ivShowOrHidePassword.isSelected() ? HideReturnsTransformationMethod.getInstance() :
                PasswordTransformationMethod.getInstance());
        // Changing the transformation moves the cursor, so it is put back at the end of the text.
        etPassword.setSelection(etPassword.getText().length());
    }



    @Override
    public void onFailed(String errorMsg) {
        ToastUtil.showLong(errorMsg);
    }

    @Override
    public void onSuccess(String successMsg) {
        ToastUtil.showShort(successMsg);
        // Everything after the toast runs only when the host is AtyLoginRegister; other hosts just
        // show the message.
        if (activity instanceof AtyLoginRegister) {
            AtyLoginRegister.FragmentController controller = ((AtyLoginRegister)activity).getController();

            // Inputs are cleared before the events, which is why the phone is read from
            // resetRequest rather than from the now-empty field.
            clearInputs();

            // Event 1006 is published twice, once with no arguments and once with the phone and
            // area code.
            EventPublisher.instance().publish(1006);

            EventPublisher.instance().publish(1006, resetRequest.getChannelId(), areaCode);
            // Outside area-code mode, if the current fragment after going back is FrgLogin, it
            // gets the phone as its pending account.
            if(!ChannelChecks.isTwsdk()){
                if(controller.getCurrentFragment() instanceof FrgLogin) {
                    ((FrgLogin)controller.getCurrentFragment()).setPendingAccount(resetRequest.getChannelId());
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The countdown is stopped before the view goes away so it no longer updates a detached
        // button.
        countdownHelper.cancelTick();
        super.onDestroyView();
    }

    @Override
    public void onSendCodeStart() {
        ToastUtil.showShort(ResourceUtil.getString3("ml_verify_code_send_ing_please_wait"));
        // Any code typed earlier is cleared when a new send starts.
        etVerifyCode.setText("");
    }

    @Override
    public void onSendCodeError(String errorCode) {
        ToastUtil.showLong(errorCode);
        // A failed send releases the button at once instead of waiting out the countdown.
        countdownHelper.reset();
    }
}
