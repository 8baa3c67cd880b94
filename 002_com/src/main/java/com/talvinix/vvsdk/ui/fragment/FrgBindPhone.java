/*
 * Lets the signed-in user bind a phone number by first requesting a verification code and then
 * confirming it. A click on the send button validates the number and hands an OrderInfo to
 * SendCodePresenter, while a CountdownButton throttles resends. A click on confirm validates both
 * fields and hands a ContactInfo to BindPresenter. The presenters report back through
 * onSendCodeStart, onSendCodeError, onSuccess and onFailure. When ChannelChecks.isTwsdk() is true,
 * an area-code spinner filled from AppConfig supplies areaCode, which must be set before a code
 * can be sent.
 */
package com.talvinix.vvsdk.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.callback.LogoutCallbacks;
import com.talvinix.vvsdk.callback.WebCallbacks;
import com.talvinix.vvsdk.presenter.BindPresenter;
import com.talvinix.vvsdk.presenter.SendCodePresenter;
import com.talvinix.vvsdk.h.model.ContactInfo;
import com.talvinix.vvsdk.h.model.OrderInfo;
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
import io.reactivex.functions.Consumer;

import java.util.List;

public class FrgBindPhone extends FrgUserCenterTitleBase implements View.OnClickListener, WebCallbacks.WebMessageCallback, LogoutCallbacks.LogoutMessageCallback {
    private Button confirmButton;
    private Button sendCodeButton;
    private EditText accountEdit;
    private EditText verifyCodeEdit;
    /**
     * Typed as WebCallbacks.WebInfoCallback; the only method called on it here is bindAccount.
     */
    private WebCallbacks.WebInfoCallback bindPresenter = new BindPresenter(this);
    private SendCodePresenter sendCodePresenter = new SendCodePresenter(this);
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_bind_phone"), null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        initTitle(view, "ml_bind_phone", true);
        confirmButton = (Button) view.findViewById(ResourceUtil.getResIdFromFullName("R.id.btn_confirm"));
        accountEdit = (EditText) view.findViewById(ResourceUtil.getResIdFromFullName("R.id.edit_account"));
        sendCodeButton = (Button) view.findViewById(ResourceUtil.getResIdFromFullName("R.id.btn_sendVerifyCode"));
        verifyCodeEdit = (EditText) view.findViewById(ResourceUtil.getResIdFromFullName("R.id.edit_verifyCode"));
        confirmButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        // countdownHelper is created by its field initializer when the fragment is constructed, so
        // it already exists when it is bound to the send button and the phone field here.
        countdownHelper.bind(sendCodeButton, accountEdit);
        View area_code_lyt = view.findViewById(ResourceUtil.getIdResource("lyt_areaCode"));
        if (ChannelChecks.isTwsdk()) {
            area_code_lyt.setVisibility(View.VISIBLE);
            Spinner spinner = (Spinner) view.findViewById(ResourceUtil.getIdResource("spinner_area_num"));
            areaAdapter = new PhoneAreaCodeAdapter(activity);
            spinner.setAdapter(areaAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    areaCode = (String) areaAdapter.getItem(position);
                    Logger.warn("onItemSelected:" + areaCode);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Clearing areaCode makes the send-code branch reject the request on the Twsdk
                    // channel until another item is selected.
                    areaCode = null;
                    Logger.warn("onNothingSelected:" + areaCode);
                }
            });
            // Area codes arrive asynchronously. Observing on the main thread lets the callback
            // update the adapter, and areaCode stays null until an item is selected.
            AppConfig.getAreaCodes().observeOn(Schedulers.mainThread())
                    .doOnNext(new Consumer<List<String>>() {
                        @Override
                        public void accept(List<String> strings) {
                            areaAdapter.replaceItems(strings, true);
                        }
                    }).subscribe(new ApiSubscriber());
        } else
            area_code_lyt.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            String phone = accountEdit.getText().toString().trim();
            String verifyCode = verifyCodeEdit.getText().toString().trim();
            // Both fields are trimmed first, so input made only of spaces counts as blank.
            // Emptiness is reported before the phone format is checked.
            if (Validator.isBlank(phone) || Validator.isBlank(verifyCode)) {
                ToastUtil.showAnchored(ResourceUtil.getStringId("ml_phone_verifyCode_can_not_be_empty"), 0, rootView);
                return;
            }

            if (!Validator.isPhoneNumberStrict(phone)) {
                ToastUtil.showAnchored(ResourceUtil.getStringId("ml_phone_format_error"), 0, rootView);
                return;
            }

            // The ContactInfo fields carry this request exactly as set here: the phone goes in the
            // email slot, the current user ID in name, the code in address, and the area code in
            // phone. The area code is null off the Twsdk channel.
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.setEmail(phone);
            contactInfo.setName(AccountManager.getCurrentAccount().getUserId());
            contactInfo.setAddress(verifyCode);
            contactInfo.setPhone(areaCode);
            bindPresenter.bindAccount(contactInfo);
        } else if (v == sendCodeButton) {
            //send verifyCode into phone number
            if (ClickGuard.isFastClick()) return;
            // ClickGuard first drops rapid repeat taps. Then, on the Twsdk channel, an empty area
            // code stops the request before any phone validation.
            if (ChannelChecks.isTwsdk() && TextUtils.isEmpty(areaCode)) {
                ToastUtil.showLong(ResourceUtil.getString3("ml_phone_area_code_disable_empty"));
                return;
            }
            // The old code is cleared before the phone is checked, so even a rejected attempt
            // empties the code field.
            verifyCodeEdit.setText("");
            String phone = accountEdit.getText().toString().trim();
            if (Validator.isBlank(phone)) {
                ToastUtil.showAnchored(ResourceUtil.getStringId("ml_phone_can_not_be_empty"), 0, rootView);
                return;
            }

            if (!Validator.isPhoneNumberStrict(phone)) {
                ToastUtil.showAnchored(ResourceUtil.getStringId("ml_phone_format_error"), 0, rootView);
                return;
            }

            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setOrderNo(phone);
            orderInfo.setStatus(5);
            // The area code is attached only on the Twsdk channel, where the earlier check has
            // already ensured it is not empty.
            if (ChannelChecks.isTwsdk())
                orderInfo.setRemark(areaCode);
            sendCodePresenter.sendCode(orderInfo);
            // The countdown starts as soon as the request is handed off. onSendCodeError resets it
            // so the user can retry at once.
            countdownHelper.tick();
        }
    }

    private PhoneAreaCodeAdapter areaAdapter;
    private String areaCode = null;

    @Override
    public void onSuccess(String msg) {
        ToastUtil.showAnchoredAt(msg, 0, rootView);
        // After a successful bind, the page closes itself through the host activity's back
        // handling.
        activity.onBackPressed();
    }

    @Override
    public void onFailure(String msg) {
        ToastUtil.showAnchoredAt(msg, 1, rootView);
    }

    private CountdownButton<Button> countdownHelper = new CountdownButton<>();

    @Override
    public void onDestroyView() {
        // The countdown is cancelled while the view still exists, before the base class tears the
        // view down.
        this.countdownHelper.cancelTick();
        super.onDestroyView();
    }

    @Override
    public void onSendCodeStart() {
        ToastUtil.showAnchoredAt(ResourceUtil.getString3("ml_verify_code_send_ing_please_wait"), 0, rootView);
        // Any code typed before the send started is cleared again.
        verifyCodeEdit.setText("");
    }

    @Override
    public void onSendCodeError(String msg) {
        ToastUtil.showAnchoredAt(msg, 1, rootView);
        countdownHelper.reset();
    }
}
