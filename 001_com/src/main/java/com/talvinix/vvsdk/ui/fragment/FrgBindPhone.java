/*
 * Lets the signed-in user bind a phone number by requesting a verification code and then
 * confirming it. Each click is checked locally first, then passed to SendCodePresenter.sendCode or
 * BindPresenter.bindAccount. Outcomes arrive in onCodeSending, onCodeError, onBindSuccess and
 * onBindError, which show toasts anchored to rootView. A CountdownButton helper is bound to the
 * send button, ticked once a send request goes out, reset on a send error and cancelled in
 * onDestroyView. When ChannelChecks.isTwsdk() is true, an area-code spinner is filled from
 * AppConfig.fetchHostList(); a chosen code is then required before sending and goes out with both
 * requests.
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
import android.widget.Toast;

import com.talvinix.vvsdk.callback.LogoutCallbacks;
import com.talvinix.vvsdk.callback.WebCallbacks;
import com.talvinix.vvsdk.h.model.ContactInfo;
import com.talvinix.vvsdk.h.model.OrderInfo;
import com.talvinix.vvsdk.api2.ApiSubscriber;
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
import com.tormevex.sdk.rx.core.functions.ActionConsumer;

import java.util.List;

public class FrgBindPhone extends FrgUserCenterTitleBase implements View.OnClickListener,
        WebCallbacks.WebMessageCallback, LogoutCallbacks.LogoutMessageCallback {
    private View rootView;
    private Button confirmButton;
    private EditText accountEdit;
    private EditText verifyCodeEdit;
    private Button sendCodeButton;
    private PhoneAreaCodeAdapter areaAdapter;
    /**
     * Built at construction time with this fragment, before onCreateView wires the confirm button
     * that uses it.
     */
    private WebCallbacks.WebInfoCallback bindPresenter = new BindPresenter(this);

    private SendCodePresenter sendCodePresenter = new SendCodePresenter(this);
    /**
     * Stays null until the spinner picks an item and goes back to null on onNothingSelected; on
     * other channels it is never set, so bind sends a null area code.
     */
    private String areaCode = null;

    private CountdownButton<Button> countdownHelper = new CountdownButton<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_bind_phone"), null);
        initViews(rootView);
        return rootView;
    }


    private void initViews(View view) {
        setupTitle(view, "ml_bind_phone", true);

        confirmButton = (Button) view.findViewById(ResourceUtil.getIdResourceFull("R.id.btn_confirm"));
        accountEdit = (EditText) view.findViewById(ResourceUtil.getIdResourceFull("R.id.edit_account"));
        sendCodeButton = (Button) view.findViewById(ResourceUtil.getIdResourceFull("R.id.btn_sendVerifyCode"));
        verifyCodeEdit = (EditText) view.findViewById(ResourceUtil.getIdResourceFull("R.id.edit_verifyCode"));
        confirmButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

        // Binding happens once, here, before any click can reach tick(), reset() or cancelTick().
        countdownHelper.bind(sendCodeButton,accountEdit);
        //区号布局
        View areaCodeLayout = view.findViewById(ResourceUtil.getIdResource("lyt_areaCode"));
        if (ChannelChecks.isTwsdk()) {
            areaCodeLayout.setVisibility(View.VISIBLE);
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
                    areaCode = null;
                    Logger.warn("onNothingSelected:" + areaCode);
                }
            });

            //获取区号列表
            AppConfig.fetchHostList().observeOn(Schedulers.mainThread())
                    .doOnNext(new ActionConsumer<List<String>>() {
                        @Override
                        public void call(List<String> response) {
                            // observeOn(Schedulers.mainThread()) moved this delivery to the main
                            // thread, so replaceItems updates the spinner's adapter on the UI
                            // thread.
                            areaAdapter.replaceItems(response, true);
                        }
                    }).subscribe(new ApiSubscriber());

        } else {
            areaCodeLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            String number = accountEdit.getText().toString().trim();
            String verifyCode = verifyCodeEdit.getText().toString().trim();
            // Both inputs are trimmed and checked for blanks before the format check, so an input
            // of only spaces gets the empty-field message, not the format error.
            if (Validator.isBlank(number) || Validator.isBlank(verifyCode)) {
                ToastUtil.showAnchored(ResourceUtil.getStringId("ml_phone_verifyCode_can_not_be_empty"), Toast.LENGTH_SHORT, rootView);
            } else if (!Validator.isPhoneNumberStrict(number)) {

                ToastUtil.showAnchored(ResourceUtil.getStringId("ml_phone_format_error"), Toast.LENGTH_SHORT, rootView);
            } else {
                // The presenter receives the fields packed into ContactInfo by position rather
                // than by name: setEmail carries the phone number, setName the user id and
                // setAddress the verification code.
                ContactInfo contactInfo = new ContactInfo();
                contactInfo.setEmail(number);
                contactInfo.setName(AccountManager.getCurrentAccount().getUserId());
                contactInfo.setAddress(verifyCode);
                contactInfo.setPhone(areaCode);     //区号
                bindPresenter.bindAccount(contactInfo);
            }
        } else if (v == sendCodeButton) {
            // Repeated taps that ClickGuard.isFastClick() flags are dropped before any validation
            // or request.
            if (ClickGuard.isFastClick()) return;
            // On the area-code channel, sending is refused until an area code is chosen.
            if (ChannelChecks.isTwsdk() && TextUtils.isEmpty(areaCode)) {
                ToastUtil.showLong(ResourceUtil.getString("ml_phone_area_code_disable_empty"));
                return;
            }

            // The code field is cleared before the number is checked, so an old code is discarded
            // even when this send is then rejected.
            verifyCodeEdit.setText("");
            final String number = accountEdit.getText().toString().trim();
            if (Validator.isBlank(number)) {
                ToastUtil.showAnchored(ResourceUtil.getStringId("ml_phone_can_not_be_empty"), Toast.LENGTH_SHORT, rootView);
            } else {
                if (!Validator.isPhoneNumberStrict(number)) {
                    ToastUtil.showAnchored(ResourceUtil.getStringId("ml_phone_format_error"), Toast.LENGTH_SHORT, rootView);
                } else {
                    OrderInfo orderInfo = new OrderInfo();
                    // The phone number travels in the order number field, with status 5 and, on
                    // the area-code channel only, the area code as the remark.
                    orderInfo.setOrderNo(number);
                    orderInfo.setStatus(5);
                    if (ChannelChecks.isTwsdk()) {
                        orderInfo.setRemark(areaCode);     //区号
                    }
                    sendCodePresenter.sendCode(orderInfo);

                    // The countdown starts as soon as the request is dispatched, not when a reply
                    // arrives; onCodeError calls reset() when the send fails.
                    countdownHelper.tick();
                }
            }
        }
    }

    @Override
    public void onBindSuccess(String message) {
        ToastUtil.showAnchoredAt(message, Toast.LENGTH_SHORT, rootView);
        // A successful bind leaves the screen through the activity's back handling.
        activity.onBackPressed();
    }

    @Override
    public void onBindError(String message) {
        ToastUtil.showAnchoredAt(message, Toast.LENGTH_LONG, rootView);
    }

    @Override
    public void onDestroyView() {
        // The countdown is stopped before super.onDestroyView() releases the views.
        countdownHelper.cancelTick();
        super.onDestroyView();

    }

    @Override
    public void onCodeSending() {
        ToastUtil.showAnchoredAt(ResourceUtil.getString("ml_verify_code_send_ing_please_wait"), Toast.LENGTH_SHORT, rootView);
        verifyCodeEdit.setText("");
    }

    @Override
    public void onCodeError(String message) {
        ToastUtil.showAnchoredAt(message, Toast.LENGTH_LONG, rootView);
        countdownHelper.reset();
    }

}
