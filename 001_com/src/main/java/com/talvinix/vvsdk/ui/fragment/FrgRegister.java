/*
 * Registers an account by phone number: the user requests a verification code, then submits phone,
 * password and code, and each step passes local checks before a presenter is called. For the twsdk
 * channel an area-code spinner is shown and filled from AppConfig.loadAreaCodes, and both steps
 * need a selected code. A CountdownButton bound to the send button and the phone field starts
 * after each send request. It is reset when the view is created and when a send fails, and
 * cancelled when the view is destroyed. A registering flag blocks repeat submits, and the password
 * visibility is carried across view re-creation.
 */
package com.talvinix.vvsdk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.callback.LogoutCallbacks;
import com.talvinix.vvsdk.callback.ResultCallbacks;
import com.talvinix.vvsdk.mvp.presenter.RegisterPresenter;
import com.talvinix.vvsdk.presenter.SendCodePresenter;
import com.talvinix.vvsdk.api3.CommonParams;
import com.talvinix.vvsdk.h.model.AddressInfo;
import com.talvinix.vvsdk.h.model.OrderInfo;
import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.session.ChannelChecks;
import com.talvinix.vvsdk.ui.activity.AtyMLH5;
import com.talvinix.vvsdk.ui.adapter.PhoneAreaCodeAdapter;
import com.talvinix.vvsdk.ui.popup.SimulatorDisabledPopupWindow;
import com.talvinix.vvsdk.ui.widget.CountdownButton;
import com.talvinix.vvsdk.util.ClickGuard;
import com.talvinix.vvsdk.util.IntentUtils;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ToastUtil;
import com.talvinix.vvsdk.util.Validator;
import com.tormevex.sdk.c.a.b.a;
import com.tormevex.sdk.c.c.c.e;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrgRegister extends FrgBase
        implements View.OnClickListener,
        ResultCallbacks.ResultMessageCallback, LogoutCallbacks.LogoutMessageCallback {
    private Button registerBtn;
    private Button sendCodeBtn;
    private TextView titleText;
    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText verifyCodeEdit;
    private ImageView showPasswordButton;
    private View backArea;
    private TextView privacyText;
    private TextView clauseText;
    private CheckBox protocolCheck;
    private View protocolArea;

    private boolean registering = false;
    private PhoneAreaCodeAdapter areaAdapter;
    /**
     * Set by the spinner listener. It is null when nothing is selected, whenever the channel is
     * not twsdk, and after onDestroyView.
     */
    private String selectedAreaCode = null;

    private CountdownButton<Button> countdown = new CountdownButton<>();
    private RegisterPresenter registerPresenter = new RegisterPresenter(this);
    private SendCodePresenter sendCodePresenter = new SendCodePresenter(this);

    /**
     * Null until the first onDestroyView; after that bindViews uses it to restore the show/hide
     * state.
     */
    private Boolean savedPasswordVisible = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getResIdFromFullName("R.layout.ml_fragment_register"), null);
        bindViews(view);
        // Reset after bindViews so a newly created view starts with the send button out of
        // countdown.
        countdown.reset();

        return view;
    }

    private void bindViews(View view) {
        accountEdit = (EditText) view.findViewById(
                ResourceUtil
                        .getResIdFromFullName("R.id.edit_account")
        );
        verifyCodeEdit = (EditText) view.findViewById(
                ResourceUtil
                        .getResIdFromFullName("R.id.edit_verifyCode")
        );
        passwordEdit = (EditText) view.findViewById(
                ResourceUtil
                        .getResIdFromFullName("R.id.edit_password")
        );

        showPasswordButton = (ImageView) view.findViewById(
                ResourceUtil
                        .getResIdFromFullName("R.id.iv_showOrHidePassword")
        );

        registerBtn = (Button) view.findViewById(
                ResourceUtil
                        .getResIdFromFullName("R.id.btn_register")
        );

        sendCodeBtn = (Button) view.findViewById(
                ResourceUtil
                        .getResIdFromFullName("R.id.btn_sendVerifyCode")
        );

        protocolArea = view.findViewById(ResourceUtil.getIdResource("lyt_userProtocol"));
        clauseText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_clause"));
        privacyText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_privacy_protocol"));
        protocolCheck = (CheckBox) view.findViewById(ResourceUtil.getIdResource("cbox_protocol"));
        privacyText.setOnClickListener(this);
        clauseText.setOnClickListener(this);

        // ----------------- twsdk 区号适配 -------------------------
        View areaCodeArea = view.findViewById(ResourceUtil.getIdResource("lyt_areaCode"));

        // Only the twsdk channel shows and wires the spinner; otherwise the area is hidden,
        // areaAdapter stays null and selectedAreaCode stays null.
        if (ChannelChecks.isTwsdk()) {
            areaCodeArea.setVisibility(View.VISIBLE);
            Spinner spinnerAreaCode = (Spinner) view.findViewById(
                    ResourceUtil.getIdResource("spinner_area_num")
            );
            areaAdapter = new PhoneAreaCodeAdapter(activity);
            spinnerAreaCode.setAdapter(areaAdapter);
            spinnerAreaCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter item at the chosen position is used as the area-code string.
                    selectedAreaCode = (String) areaAdapter.getItem(position);
                    Logger.warn("onItemSelected:" + selectedAreaCode);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    selectedAreaCode = null;
                    Logger.warn("onNothingSelected:" + selectedAreaCode);
                }
            });
            // The loaded list replaces the adapter's items through the overridden a method of the
            // e callback, with true passed to replaceItems.
            AppConfig.loadAreaCodes()
                    .a(a.a())
                    .c(new e<List<String>>() {
                        @Override
                        public void a(List<String> strings) {
                            areaAdapter.replaceItems(strings, true);
                        }
                    })
                    .a(new ApiSubscriber());

        } else {
            areaCodeArea.setVisibility(View.GONE);
        }
        // ------------------------------------------------------------------

        showPasswordButton.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        sendCodeBtn.setOnClickListener(this);

        // 绑定倒计时管理器
        countdown.bind(
                sendCodeBtn,
                accountEdit
        );

        // 设置标题
        backArea = view.findViewById(ResourceUtil.getIdResource("lyt_backArea"));
        titleText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_title"));
        titleText.setText(ActivityTracker.getApplication().getResources().getString(ResourceUtil.getStringId("ml_phoneAccountRegister")));
        backArea.setOnClickListener(this);

        if (savedPasswordVisible == null) {
            hidePassword();
        } else {
            if (savedPasswordVisible) {
                showPassword();
            } else {
                hidePassword();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == showPasswordButton) {
            togglePassword();
        } else if (v == registerBtn) {
            submitRegister();
        } else if (v == sendCodeBtn) {
            sendVerifyCode();

        } else if (v == clauseText) {
            // 用户服务协议
            AtyMLH5.start(activity, 1, AppConfig.getUserProtocolUrl());

        } else if (v == privacyText) {
            // 隐私政策
            AtyMLH5.start(activity, 1, AppConfig.getPrivacyProtocolUrl());

        } else if (v == backArea) {
            activity.onBackPressed();
        }
    }

    /**
     * Checks run in this order: fast-click guard, twsdk area code, then the phone. The code field
     * is cleared before the phone is read, so even a send that is rejected for an empty or invalid
     * phone empties it. An invalid phone returns here without a toast of its own.
     */
    private void sendVerifyCode() {
        if (ClickGuard.isFastClick()) {
            // 快速点击拦截
            return;
        }
        if (ChannelChecks.isTwsdk() && TextUtils.isEmpty(selectedAreaCode)) {
            //twsdk 区号未选择
            ToastUtil.showLong(ResourceUtil.getStringByName("ml_phone_area_code_disable_empty"));
            return;
        }
        verifyCodeEdit.setText("");
        String phone = accountEdit.getText().toString().trim();
        if (Validator.isEmpty(phone)) {
            ToastUtil.showShort(ResourceUtil.getStringByName("ml_phone_can_not_be_empty"));
            return;
        }
        if (!Validator.isValidPhone(phone)) {
            return;
        }
        // Status 1 is sent with the phone as the order number, and the area code goes in remark
        // only for twsdk. The countdown starts as soon as the request is handed off, without
        // waiting for its result, and onSendCodeError resets it.
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setStatus(1);
        orderInfo.setOrderNo(phone);
        if (ChannelChecks.isTwsdk()) {
            orderInfo.setRemark(selectedAreaCode);
        }
        sendCodePresenter.sendCode(orderInfo);
        countdown.tick();
    }

    /**
     * Checks run protocol, area code, empty fields, phone format, password format, then the busy
     * flag, and each one returns early; the flag is set only after all inputs pass.
     */
    private void submitRegister() {
        if (ClickGuard.isFastClick()) {
            // 快速点击拦截
            return;
        }
        if (!protocolCheck.isChecked()) {
            ToastUtil.showLong(ResourceUtil.getStringByName("ml_protocol_agree_tip"));
            return;
        }
        if (ChannelChecks.isTwsdk() && TextUtils.isEmpty(selectedAreaCode)) {
            //twsdk 区号未选择
            ToastUtil.showLong(ResourceUtil.getStringByName("ml_phone_area_code_disable_empty"));
            return;
        }
        // Phone and code are trimmed but the password is not, so leading or trailing spaces count
        // as part of it.
        String phone = accountEdit.getText().toString().trim();
        String pwd = passwordEdit.getText().toString();
        String verifyCode = verifyCodeEdit.getText().toString().trim();
        // One toast covers all three empty cases, for example a filled phone and password with an
        // empty code.
        if (Validator.isEmpty(phone)
                || Validator.isEmpty(pwd)
                || Validator.isEmpty(verifyCode)) {
            ToastUtil.showShort(ResourceUtil.getStringByName("ml_phone_pwd_verifyCode_can_not_be_empty"));
            return;
        }
        if (!Validator.isValidPhone(phone)) {
            return;
        }
        if (!Validator.isValidPassword(pwd)) {
            ToastUtil.showShort(ResourceUtil.getStringByName("ml_set_password_format_desc"));
            return;
        }
        if (registering) {
            ToastUtil.showShort("注册中,请稍候!");
            return;
        } else {
            registering = true;
        }
        // Fields map as follows: city is the password, province the phone, zipCode the area code
        // (null outside twsdk), street "Tw" or "mobile" by channel, and district the verification
        // code.
        AddressInfo avatarInfo = new AddressInfo();

        avatarInfo.setCity(pwd);
        avatarInfo.setProvince(phone);
        avatarInfo.setZipCode(selectedAreaCode);
        avatarInfo.setStreet(ChannelChecks.isTwsdk() ? "Tw" : "mobile");
        avatarInfo.setDistrict(verifyCode);

        registerPresenter.register(avatarInfo);

    }

    private void togglePassword() {
        if (showPasswordButton.isSelected()) {
            hidePassword();
        } else {
            showPassword();
        }
    }

    private void showPassword() {
        showPasswordButton.setSelected(true);
        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        passwordEdit.setSelection(passwordEdit.getText().length());
    }

    private void hidePassword() {
        showPasswordButton.setSelected(false);
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordEdit.setSelection(passwordEdit.getText().length());
    }

    @Override
    public void onRegisterError(int code, String message) {
        // Cleared first so any error allows another submit.
        registering = false;
        // 105: registration from a simulator is not allowed
        if (code == 105) {
            SimulatorDisabledPopupWindow popup = new SimulatorDisabledPopupWindow();
            popup.setContent(ResourceUtil.getStringByName("ml_simulator_disable_register"));
            popup.setContactListener(new SimulatorDisabledPopupWindow.ContactClickListener() {
                @Override
                public void onContactClick(SimulatorDisabledPopupWindow popupWindow) {
                    // The contact link is built by AppConfig.buildSignedUrl from the mcId and scId
                    // values in CommonParams.
                    Map<String, String> appendedParams = new HashMap<>();
                    appendedParams.put("mcId", CommonParams.getMcId());
                    appendedParams.put("scId", CommonParams.getScId());
                    IntentUtils.Browser.openUrl(activity, AppConfig.buildSignedUrl(appendedParams));
                }
            });
            // Closes itself after 5000 ms and is shown at the bottom of the decor view.
            popup.dismissDelayed(5000L);
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } else {
            ToastUtil.showLong(message);
        }
    }

    @Override
    public void onRegisterSuccess(String message) {
        ToastUtil.showShort(message);
        // The activity is finished before the flag is cleared.
        activity.finish();
        registering = false;
    }


    @Override
    public void onDestroyView() {
        // The countdown is cancelled and the visibility saved before super. The area code is
        // cleared, so a re-created view needs a fresh selection from its spinner listener.
        countdown.cancelTick();
        savedPasswordVisible = showPasswordButton.isSelected();
        selectedAreaCode = null;
        super.onDestroyView();
    }


    @Override
    public void onSendCodeStart() {
        // Only a toast; sendVerifyCode has already started the countdown.
        ToastUtil.showShort(ResourceUtil.getStringByName("ml_verify_code_send_ing_please_wait"));
    }

    @Override
    public void onSendCodeError(String message) {
        ToastUtil.showLong(message);
        // Reset so the send button works again after a failed request.
        countdown.reset();
    }
}
