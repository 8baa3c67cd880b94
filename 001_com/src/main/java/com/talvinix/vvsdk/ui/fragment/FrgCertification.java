/*
 * Handles real-name certification: one layout collects name, ID number and an optional phone, and
 * the other shows the certified details. Which layout is visible follows
 * AccountManager.isMissingSession(), read again on each refreshView call. In onActivityCreated, a
 * missing session starts smsPresenter.reportEvents(UserInfoField.idCard); otherwise the details
 * show at once. Confirm checks the input, packs it into AppCredentials and calls
 * certPresenter.submitAccount. Both onSuccess overloads refresh the view, the no-argument one also
 * hiding the error tip; onFailed shows a toast, and onLoadFailed shows the error tip with a retry.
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
import android.widget.Toast;

import com.talvinix.vvsdk.model2.AccountInfo;
import com.talvinix.vvsdk.callback.AdCallbacks;
import com.talvinix.vvsdk.callback.PayCallbacks;
import com.talvinix.vvsdk.config.UserInfoField;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.h.model.AppCredentials;
import com.talvinix.vvsdk.model.QueueInfo;
import com.talvinix.vvsdk.presenter.AccountPresenter;
import com.talvinix.vvsdk.presenter.EventReportPresenter;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.ChannelChecks;
import com.talvinix.vvsdk.ui.component.UserCenterNetStateTipView;
import com.talvinix.vvsdk.ui.component.UserCenterTipView;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ToastUtil;
import com.talvinix.vvsdk.util.Validator;

public class FrgCertification extends FrgUserCenterTitleBase implements View.OnClickListener,
        PayCallbacks.OrderCallback, AdCallbacks.AdStateCallback {
    private View rootView;
    private EditText nameEdit;
    private EditText idNumberEdit;
    private Button confirmButton;
    private TextView nameText;
    private TextView idNumberText;
    private TextView authAccountText;
    private View inputLayout;
    private View infoLayout;
    private AccountPresenter certPresenter = new AccountPresenter(this);
    //用来获取身份证信息
    private AdCallbacks.AdItemCallback smsPresenter = new EventReportPresenter(this);
    private UserCenterNetStateTipView netErrorTip;
    private EditText phoneEdit;
    private TextView phoneText;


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
        boolean isMissingSession = AccountManager.isMissingSession();
        if (isMissingSession) {
            // The tip is set invisible before the request so no earlier error is visible while it
            // runs.
            netErrorTip.setInvisible();
            smsPresenter.reportEvents(UserInfoField.idCard);

        } else {
            refreshView();
        }
    }

    private void refreshView() {
        boolean isMissingSession = AccountManager.isMissingSession();
        // Exactly one of the two layouts is visible: the input form while the session is missing,
        // the details otherwise.
        inputLayout.setVisibility(isMissingSession ? View.VISIBLE : View.GONE);
        infoLayout.setVisibility(isMissingSession ? View.GONE : View.VISIBLE);
        if (!isMissingSession) {
            AccountInfo info = AccountManager.getCurrentAccount();
            authAccountText.setText(ResourceUtil.getFormattedString("ml_format_auth_account", info.getAccountName()));
            nameText.setText(info.getRealName());
            idNumberText.setText(info.getIdentityCardNumber());
            String phoneString = info.getPhone();
            // An empty phone shows the ml_none string. A strict-valid phone is masked when
            // ChannelChecks.isTwsdk() is false, keeping its first three and its characters 8 to
            // 11, so 13812345678 becomes 138****5678. substring(7, 11) needs at least eleven
            // characters, which this branch relies on isPhoneNumberStrict to ensure.
            if (TextUtils.isEmpty(phoneString)) {
                phoneString = ResourceUtil.getString3("ml_none");
            } else {
                if (Validator.isPhoneNumberStrict(phoneString) && !ChannelChecks.isTwsdk()) {
                    //手机
                    phoneString = phoneString.substring(0, 3) + "****" + phoneString.substring(7, 11);
                }
            }
            phoneText.setText(phoneString);
        }
    }


    private void initViews(View view) {
        setupTitle(view, "ml_real_name_certification", true);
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
        // Retrying repeats the same ID-card request made in onActivityCreated.
        netErrorTip.setCallback(new UserCenterTipView.Callback2() {
            @Override
            public void onConfirm(UserCenterTipView tipView) {
                smsPresenter.reportEvents(UserInfoField.idCard);
            }
        });
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            String name = nameEdit.getText().toString().trim();
            String idNumber = idNumberEdit.getText().toString().trim();
            String phone = phoneEdit.getText().toString().trim();
            // name is already trimmed, so this rejects both empty and all-space names with their
            // own toast.
            if (Validator.isBlank(name) || Validator.isBlank(name.trim())) {
                ToastUtil.showAnchoredAt("真实姓名不能为空!", Toast.LENGTH_SHORT, rootView);
                return;
            }
            // A name that fails the format check gets a general certification-failed toast.
            if (!Validator.isRealNameValid(name)) {
                ToastUtil.showAnchoredAt("认证失败，请检查信息是否填写正常", Toast.LENGTH_LONG, rootView);
                return;
            }
            // An invalid ID number ends the click here without any toast from this method.
            if (!Validator.isIdCardValid(idNumber)) {
                return;
            }
            // The phone is optional: an empty field passes, while a non-empty one must pass
            // isPhoneNumber, not the strict check used for masking.
            if (!TextUtils.isEmpty(phone) && !Validator.isPhoneNumber(phone)) {
                return;
            }
            AppCredentials credentials = new AppCredentials();
            credentials.setAppKey(idNumber);        //身份证号码
            credentials.setAppId(name);             //真实姓名
            credentials.setSecret(phone);           //手机号码
            certPresenter.submitAccount(credentials);
        }
    }

    @Override
    public void onSuccess(QueueInfo queueInfo) {
        // refreshView reads the session state again, so the layout switches to the details only if
        // AccountManager no longer reports a missing session.
        refreshView();
    }

    @Override
    public void onFailed(String message) {
        ToastUtil.showAnchoredAt(message, Toast.LENGTH_LONG, rootView);
    }

    @Override
    public void onSuccess() {
        // Any error tip left by an earlier failure is hidden before the details are shown.
        netErrorTip.hide();
        refreshView();
    }

    @Override
    public void onLoadFailed(ApiError error) {
        netErrorTip.showError(error);
    }
}
