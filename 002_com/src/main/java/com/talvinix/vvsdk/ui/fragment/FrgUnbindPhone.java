/*
 * Shows the phone number bound to the current account and lets the user unbind it with a
 * verification code. The view opens on a bind-info panel. Pressing the unbind button swaps it for
 * a panel where sendCodeBtn requests a code through SendCodePresenter and confirmBtn sends the
 * code with account data to BindPresenter's unbind. Results come back through the
 * WebMessageCallback and send-code callbacks as toasts anchored to rootView, and success leaves
 * the page with onBackPressed. Phone data is read from AccountManager.getCurrentAccount() at each
 * use.
 */
package com.talvinix.vvsdk.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvinix.vvsdk.callback.LogoutCallbacks;
import com.talvinix.vvsdk.callback.WebCallbacks;
import com.talvinix.vvsdk.h.model.ContactInfo;
import com.talvinix.vvsdk.h.model.OrderInfo;
import com.talvinix.vvsdk.presenter.SendCodePresenter;
import com.talvinix.vvsdk.presenter.BindPresenter;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.ChannelChecks;
import com.talvinix.vvsdk.ui.widget.CountdownButton;
import com.talvinix.vvsdk.util.ClickGuard;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ToastUtil;
import com.talvinix.vvsdk.util.Validator;

public class FrgUnbindPhone extends FrgUserCenterTitleBase implements View.OnClickListener, WebCallbacks.WebMessageCallback, LogoutCallbacks.LogoutMessageCallback {

    private Button toUnbindBtn, confirmBtn, sendCodeBtn;
    private EditText accountEdit, verifyCodeEdit;
    /**
     * Typed as WebCallbacks.WebInfoCallback but built as BindPresenter; only unbind is called
     * here.
     */
    private WebCallbacks.WebInfoCallback unbindPresenter = new BindPresenter(this);
    private SendCodePresenter sendCodePresenter=new SendCodePresenter(this);
    /**
     * Kept so every toast can be anchored to this page's root view.
     */
    private View rootView;
    private TextView bindInfoText;
    private View bindInfoArea;
    private View unbindArea;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_unbind_phone"), null);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View root) {
        // The base class sets the title from the string name and shows its back control.
        setTitle(root, "ml_unbind_phone", true);
        confirmBtn = (Button) root.findViewById(ResourceUtil.getResIdFromFullName("R.id.btn_confirm"));
        toUnbindBtn = (Button) root.findViewById(ResourceUtil.getResIdFromFullName("R.id.btn_toUnbind"));
        accountEdit = (EditText) root.findViewById(ResourceUtil.getResIdFromFullName("R.id.edit_account"));
        sendCodeBtn = (Button) root.findViewById(ResourceUtil.getResIdFromFullName("R.id.btn_sendVerifyCode"));
        verifyCodeEdit = (EditText) root.findViewById(ResourceUtil.getResIdFromFullName("R.id.edit_verifyCode"));
        bindInfoText = (TextView) root.findViewById(ResourceUtil.getResIdFromFullName("R.id.tv_bindInfo"));
        bindInfoArea = root.findViewById(ResourceUtil.getResIdFromFullName("R.id.lyt_bindInfo"));
        unbindArea = root.findViewById(ResourceUtil.getResIdFromFullName("R.id.lyt_unbind"));

        toUnbindBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        sendCodeBtn.setOnClickListener(this);
        // countdown is declared further down, but field initializers all run during construction,
        // so it is set before this runs.
        countdown.bind(sendCodeBtn, accountEdit);
        // The phone field shows "+code phone" for Twsdk and the bare phone number otherwise.
        if (ChannelChecks.isTwsdk()) {
            accountEdit.setText("+"+AccountManager.getCurrentAccount().getCountryCode() + " " + AccountManager.getCurrentAccount().getPhone());
        } else {
            accountEdit.setText(AccountManager.getCurrentAccount().getPhone());
        }
        String phone = AccountManager.getCurrentAccount().getPhone();
        if (Validator.isPhoneNumberStrict(phone) && !ChannelChecks.isTwsdk()) {
            // Masks the middle four digits outside Twsdk, e.g. "13812345678" becomes
            // "138****5678".
            phone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
        }
        String areaCode = AccountManager.getCurrentAccount().getCountryCode();
        // Any non-empty country code is prefixed, e.g. code "86" gives "+86 138****5678".
        if (!TextUtils.isEmpty(areaCode)) {
            phone = "+" + areaCode + " " + phone;
        }
        // The label text is a fixed Chinese prefix followed by the number built above.
        bindInfoText.setText("绑定手机号:" + phone);
    }

    @Override
    public void onClick(View v) {
        if (v == toUnbindBtn) {
            // Switches from the bind-info panel to the unbind form; nothing swaps it back.
            bindInfoArea.setVisibility(View.GONE);
            unbindArea.setVisibility(View.VISIBLE);
        } else if (v == confirmBtn) {
            String securityCode = verifyCodeEdit.getText().toString().trim();
            // Field mapping: email holds the phone, name the account name, address the code, phone
            // the country code.
            ContactInfo info = new ContactInfo();
            info.setEmail(AccountManager.getCurrentAccount().getPhone());
            info.setName(AccountManager.getCurrentAccount().getAccountName());
            info.setAddress(securityCode);
            info.setPhone(AccountManager.getCurrentAccount().getCountryCode());
            unbindPresenter.unbind(info);
        } else if (v == sendCodeBtn) {
            // Only the send button checks for fast clicks; confirm does not.
            if(ClickGuard.isFastClick()){
                return;
            }
            verifyCodeEdit.setText("");
            OrderInfo orderInfo=new OrderInfo();
            orderInfo.setOrderNo(AccountManager.getCurrentAccount().getPhone());
            // Status 13 with the bound phone as order number; the country code goes in the remark
            // only for Twsdk.
            orderInfo.setStatus(13);
            if(ChannelChecks.isTwsdk()){
                orderInfo.setRemark(AccountManager.getCurrentAccount().getCountryCode());
            }
            sendCodePresenter.sendCode(orderInfo);
            // The countdown starts right away; onSendCodeError resets it.
            countdown.tick();
        }
    }

    @Override
    public void onSuccess(String message) {
        ToastUtil.showAnchored(message, rootView);
        // A successful unbind shows the message and then leaves this page.
        activity.onBackPressed();
    }

    @Override
    public void onFailure(String message) {
        ToastUtil.showAnchoredLong(message, rootView);
    }

    private CountdownButton<Button> countdown=new CountdownButton<Button>();

    @Override
    public void onDestroyView() {
        // Stopped before super so the countdown no longer runs on the destroyed view's button.
        countdown.cancelTick();
        super.onDestroyView();
    }

    @Override
    public void onSendCodeStart() {
        ToastUtil.showAnchored(ResourceUtil.getString3("ml_verify_code_send_ing_please_wait"), rootView);
        // The code field is cleared again when sending starts, after sendCodeBtn has already
        // cleared it.
        verifyCodeEdit.setText("");
    }

    @Override
    public void onSendCodeError(String message) {
        ToastUtil.showAnchoredLong(message, rootView);
        countdown.reset();
    }

}
