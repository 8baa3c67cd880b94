/*
 * Runs a two-step password change inside the user center. Step one sends the old password to
 * ApiService.verifyOldPassword. On success, the step-two layout is shown on the main thread and
 * the confirm button's listener is replaced, so the next tap calls submitNewPassword instead. A
 * verification error with state code 23 shows an inline error under the old password, which the
 * old-password watcher hides again on the next edit. Step two checks the three fields and hands
 * them to the ModifyPasswordPresenterImpl built with this fragment; onModifySuccess and
 * onModifyFailure handle the outcome.
 */
package com.talvinix.vvsdk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvinix.vvsdk.api3.ApiClient;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.ApiService;
import com.talvinix.vvsdk.h.model.ReportInfo;
import com.talvinix.vvsdk.callback.ThirdPartyCallbacks;
import com.talvinix.vvsdk.presenter.ModifyPasswordPresenterImpl;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ThreadUtils;
import com.talvinix.vvsdk.util.ToastUtil;
import com.talvinix.vvsdk.util.Validator;

public class FrgModifyPassword extends FrgUserCenterTitleBase implements ThirdPartyCallbacks.ThirdPartyMessageCallback {

    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private Button confirmButton;
    /**
     * step1Layout holds the old-password input and step2Layout the new ones; only one is visible
     * at a time after verification.
     */
    private View  step1Layout;
    private View step2Layout;

    /**
     * In the error state the red line is shown and the white line hidden; hideOldPwdError swaps
     * them back.
     */
    private View redLine;
    private View whiteLine;
    private TextView oldPwdErrorText;

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Kept as the anchor view for the anchored toasts used throughout.
        rootView = inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_mofity_password"), null);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View view) {
        initTitle(view, "ml_modify_password", true);

        oldPasswordEdit = (EditText) view.findViewById(ResourceUtil.getIdResource("edit_password"));
        newPasswordEdit = (EditText) view.findViewById(ResourceUtil.getIdResource("edit_new_password"));
        confirmPasswordEdit = (EditText) view.findViewById(ResourceUtil.getIdResource("edit_new_password_again"));
        confirmButton = (Button) view.findViewById(ResourceUtil.getIdResource("btn_confirm"));
        step1Layout = view.findViewById(ResourceUtil.getIdResource("lyt_step1"));
        step2Layout = view.findViewById(ResourceUtil.getIdResource("lyt_step2"));
        oldPwdErrorText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_oldPwdErrorTip"));
        redLine = view.findViewById(ResourceUtil.getIdResource("v_lineRed"));
        whiteLine = view.findViewById(ResourceUtil.getIdResource("v_lineWhite"));

        // The button starts as the next-step action and becomes the confirm action once
        // verification succeeds.
        confirmButton.setText(ResourceUtil.getString3("ml_next_step"));

        oldPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only acts while the error is visible, so plain typing does no view work.
                if (oldPwdErrorText.getVisibility() == View.VISIBLE) {
                    hideOldPwdError();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = oldPasswordEdit.getText().toString();
                // Blank input is rejected here without a network call.
                if (Validator.isBlank(oldPassword)) {
                    ToastUtil.showAnchored(ResourceUtil.getString3("ml_original_pwd_not_blank"), rootView);
                    return;
                }

                ApiService.getInstance().verifyOldPassword(oldPassword, new ApiClient.ApiCallback() {

                    @Override
                    public void onSuccess(String response) {
                        // UI changes from the callback are posted to the main thread before
                        // touching views.
                        ThreadUtils.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                confirmButton.setText(ResourceUtil.getString3("ml_confirm_modify"));
                                step1Layout.setVisibility(View.GONE);
                                step2Layout.setVisibility(View.VISIBLE);
                                // Replacing the listener makes the step one-way: later taps submit
                                // the new password without checking the old one again.
                                confirmButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        submitNewPassword();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onError(ApiError error) {
                        // Only state code 23 uses the inline error; any other error shows its
                        // message in an anchored toast.
                        if (23 == error.getStateCode2().intValue()) {
                            ThreadUtils.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    oldPwdErrorText.setVisibility(View.VISIBLE);
                                    redLine.setVisibility(View.VISIBLE);
                                    whiteLine.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            ToastUtil.showAnchored(error.getErrorMessage(), rootView);
                        }
                    }
                });
            }
        });
    }

    private void hideOldPwdError() {
        oldPwdErrorText.setVisibility(View.GONE);
        redLine.setVisibility(View.GONE);
        whiteLine.setVisibility(View.VISIBLE);
    }

    // [start] 实现回调接口
    private ThirdPartyCallbacks.ThirdPartyInfoCallback presenter = new ModifyPasswordPresenterImpl(this);

    @Override
    public void onModifySuccess(String info) {
        // The inputs are cleared before going back, so the cached fragment instance does not keep
        // the entered passwords.
        ToastUtil.showAnchoredAt(ResourceUtil.getString3("ml_modify_success"), 0, rootView);
        clearInputs();
        activity.onBackPressed();
    }

    @Override
    protected void resetAndBack() {
        // Clears the fields before the base class handles the reset and back navigation.
        clearInputs();
        super.resetAndBack();
    }

    private void clearInputs() {
        newPasswordEdit.setText("");
        confirmPasswordEdit.setText("");
        oldPasswordEdit.setText("");
    }

    @Override
    public void onModifyFailure(String error) {
        ToastUtil.showAnchoredLong(error, rootView);
    }
    // [end] 实现回调接口

    private void submitNewPassword() {
        // Only the old password is trimmed, so spaces in the new and confirm fields count as
        // characters.
        String oldPassword = oldPasswordEdit.getText().toString().trim();
        String newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        // Checks run in order: any blank field, then the new password failing isAlnumLength6To20,
        // then a mismatch. For example, "abc123" with confirmation "abc124" passes the first two
        // checks and stops at the mismatch toast.
        if (Validator.isBlank(oldPassword) ||
                Validator.isBlank(newPassword) || Validator.isBlank(confirmPassword)) {
            ToastUtil.showAnchored(ResourceUtil.getString3("ml_pwd_can_not_be_empty"), rootView);
        } else if (!Validator.isAlnumLength6To20(newPassword)) {
            ToastUtil.showShort(ResourceUtil.getString3("ml_set_password_format_desc"));
        } else if (!newPassword.equals(confirmPassword)) {
            ToastUtil.showAnchored(ResourceUtil.getString3("ml_new_pwd_twice_difference"), rootView);
        } else {
            // The request carries the new password through setImei, the old one through setAppId
            // and the current account's user id through setServiceCode; a current account must be
            // present, since its user id is read here without a null check.
            ReportInfo reportInfo = new ReportInfo();
            reportInfo.setImei(newPassword);
            reportInfo.setAppId(oldPassword);
            reportInfo.setServiceCode(AccountManager.getCurrentAccount().getUserId());
            presenter.modifyPassword(reportInfo);
        }
    }
}
