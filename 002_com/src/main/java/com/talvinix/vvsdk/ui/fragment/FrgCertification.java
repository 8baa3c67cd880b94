/*
 * Shows real-name certification in one of two modes. When AccountManager reports a missing
 * session, it shows an input form; otherwise it shows a read-only summary of the current account's
 * name, ID number, auth account and phone. refreshView picks the mode and fills the summary. On a
 * missing session, the page first asks EventReportPresenter for the ID-card part of the user info.
 * The confirm button validates the form and passes an AppCredentials to AccountPresenter.
 * onCertResult and onCertRetry refresh the view, onCertError shows a toast, and onNetError shows
 * the error tip, whose retry repeats the user-info request.
 */
package com.talvinix.vvsdk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvinix.vvsdk.account.AccountInfo;
import com.talvinix.vvsdk.config.UserInfoField;
import com.talvinix.vvsdk.callback.AdCallbacks;
import com.talvinix.vvsdk.callback.PayCallbacks;
import com.talvinix.vvsdk.presenter.AccountPresenter;
import com.talvinix.vvsdk.presenter.EventReportPresenter;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.h.model.AppCredentials;
import com.talvinix.vvsdk.model.QueueInfo;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.ChannelChecks;
import com.talvinix.vvsdk.ui.component.UserCenterNetStateTipView;
import com.talvinix.vvsdk.ui.component.UserCenterTipView;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ToastUtil;
import com.talvinix.vvsdk.util.Validator;

public class FrgCertification extends FrgUserCenterTitleBase implements View.OnClickListener, PayCallbacks.OrderCallback, AdCallbacks.AdStateCallback {
    private Button confirmButton;
    private TextView phoneText ;
    private EditText phoneEdit ;
    private EditText nameEdit;
    private EditText idNumberEdit;
    private TextView idNumberText;
    private TextView nameText;
    private TextView authAccountText;
    private AccountPresenter certPresenter = new AccountPresenter(this);
    private View inputLayout;
    private View infoLayout;
    private UserCenterNetStateTipView netErrorTip;
    private AdCallbacks.AdItemCallback smsPresenter = new EventReportPresenter(this);
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_certification"), null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On a missing session, the tip is made invisible while the user info loads. With a
        // session present, the summary is shown at once without any request.
        if (AccountManager.isMissingSession()) {
            netErrorTip.setInvisible();
            smsPresenter.loadUserInfo(UserInfoField.idCard);
        } else {
            refreshView();
        }
    }

    private void refreshView() {
        boolean miss = AccountManager.isMissingSession();
        // The two layouts are always opposite, so exactly one of input form and summary is
        // visible.
        inputLayout.setVisibility(miss ? View.VISIBLE : View.GONE);
        infoLayout.setVisibility(miss ? View.GONE : View.VISIBLE);
        if (!miss) {
            AccountInfo accountInfo = AccountManager.getCurrentAccount();
            authAccountText.setText(ResourceUtil.getFormattedString("ml_format_auth_account",accountInfo.getAuthAccount()));
            nameText.setText(accountInfo.getRealName());
            idNumberText.setText(accountInfo.getIdCardNumber());
            String phoneNumber = accountInfo.getPhone();
            String showNumber;
            // An empty phone shows a placeholder string, a strictly valid number off the Twsdk
            // channel is masked, and any other value is shown as stored.
            if (TextUtils.isEmpty(phoneNumber)) {
                showNumber = ResourceUtil.getString("ml_none");
            } else if (Validator.isPhoneNumberStrict(phoneNumber) && !ChannelChecks.isTwsdk()) {
                // Keeps the first three characters and those at indexes 7 to 10 and hides the
                // rest, so 12345678901 becomes 123****8901. substring(7, 11) needs at least 11
                // characters.
                showNumber = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7, 11);
            } else
                showNumber = accountInfo.getPhone();
            phoneText.setText(showNumber);
        }
    }

    private void initViews(View view) {
        initTitle(view, "ml_real_name_certification", true);

        inputLayout = view.findViewById(ResourceUtil.getIdResource("lyt_inputInfo"));
        infoLayout = view.findViewById(ResourceUtil.getIdResource("lyt_showInfo"));
        nameEdit = (EditText) view.findViewById(ResourceUtil.getIdResource("edit_name"));
        idNumberEdit = (EditText) view.findViewById(ResourceUtil.getIdResource("edit_certificationNumber"));
        phoneEdit = (EditText) view.findViewById(ResourceUtil.getIdResource("edit_phoneNumber"));
        confirmButton = (Button) view.findViewById(ResourceUtil.getIdResource("btn_confirm"));

        nameText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_name"));
        idNumberText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_certificationNumber"));
        authAccountText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_authAccount"));
        phoneText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_phoneNumber"));

        netErrorTip = (UserCenterNetStateTipView) view.findViewById(ResourceUtil.getIdResource("v_netErrorTip"));
        // Retry repeats the same ID-card user-info request that is made on a missing session.
        netErrorTip.setCallback(new UserCenterTipView.RetryCallback() {
            @Override
            public void onConfirm(UserCenterTipView board) {
                smsPresenter.loadUserInfo(UserInfoField.idCard);
            }
        });

        confirmButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            String name, number, phone;
            name = nameEdit.getText().toString().trim();
            number = idNumberEdit.getText().toString().trim();
            phone = phoneEdit.getText().toString().trim();
            // A blank name gets its own message, and a name that fails the real-name rule gets a
            // general failure message.
            if ((Validator.isBlank(name) || Validator.isBlank(name.trim()))) {
                ToastUtil.showAnchoredAt("真实姓名不能为空!", 0, rootView);
                return;
            }
            if (!Validator.isRealNameValid(name)) {
                ToastUtil.showAnchoredAt("认证失败，请检查信息是否填写正常", 1, rootView);
                return;
            }
            // An invalid ID number, or a phone that is filled in but invalid, ends the submit
            // here. The phone may be left empty.
            if (!Validator.isIdCardValid(number)) return;
            if (!TextUtils.isEmpty(phone)) {
                if (!Validator.isPhoneNumber(phone)) return;
            }
            // The trimmed values go into AppCredentials as entered, so an empty phone is passed as
            // an empty string.
            AppCredentials accountInfo = new AppCredentials();
            accountInfo.setIdNumber(number);
            accountInfo.setName(name);
            accountInfo.setPhone(phone);
            certPresenter.submitAccount(accountInfo);
        }
    }

    @Override
    public void onCertResult(QueueInfo outInfo) {
        // A certification result redraws the page from the current account.
        refreshView();
    }

    @Override
    public void onCertError(String msg) {
        ToastUtil.showAnchoredAt(msg, 1, rootView);
    }

    @Override
    public void onCertRetry() {
        // The error tip is hidden before redrawing, so a past network error does not cover the
        // refreshed content.
        netErrorTip.hideTip();
        refreshView();
    }

    @Override
    public void onNetError(ApiError error) {
        netErrorTip.showError(error);
    }

}
