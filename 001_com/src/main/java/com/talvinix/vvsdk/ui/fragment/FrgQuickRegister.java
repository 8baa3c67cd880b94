/*
 * Runs one-tap registration: the user ticks the protocol box and enters only a password, the
 * presenter registers, and its callbacks either report the error or replace the form with the new
 * account's credentials. bindViews wires each clickable view to onClick, which picks the action by
 * comparing the clicked view with the stored fields. A registering flag blocks repeat submits
 * until a presenter callback clears it. The password show/hide choice is saved in onDestroyView
 * and restored by the next bindViews. After a success the credentials screen is saved as a
 * screenshot and shown in a popup, and closing that result ends the activity.
 */
package com.talvinix.vvsdk.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.entity.AccountInfo;
import com.talvinix.vvsdk.callback.ErrorCallbacks;
import com.talvinix.vvsdk.mvp.presenter.QuickRegisterPresenter;
import com.talvinix.vvsdk.h.model.ProfileInfo;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.ui.activity.AtyMLH5;
import com.talvinix.vvsdk.ui.popup.ScreenshotTipPopup;
import com.talvinix.vvsdk.ui.popup.SimulatorDisabledPopupWindow;
import com.talvinix.vvsdk.ui.widget.ClickSoundPlayer;
import com.talvinix.vvsdk.util.AppInfoUtil;
import com.talvinix.vvsdk.util.ClickGuard;
import com.talvinix.vvsdk.util.DateUtils;
import com.talvinix.vvsdk.util.IntentUtils;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ScreenshotUtil;
import com.talvinix.vvsdk.util.ThreadUtils;
import com.talvinix.vvsdk.util.ToastUtil;
import com.talvinix.vvsdk.util.Validator;

public class FrgQuickRegister extends FrgBase
        implements View.OnClickListener, ErrorCallbacks.ErrorMessageCallback {
    private Button registerBtn;
    private TextView titleText;
    private EditText passwordEdit;
    private ImageView showPasswordButton;
    private View backArea;
    private View protocolArea;
    private TextView accountResultText;
    private TextView passwordResultText;
    private TextView tipMarkText;
    private TextView gameResultText;
    private TextView clauseText;
    private TextView privacyText;
    private CheckBox protocolCheck;
    private View registerArea;
    private View accountPwdArea;
    private ImageView closeResultButton;

    /**
     * Set just before the presenter call and cleared by onRegisterError or onRegisterSuccess;
     * while it is true, submitRegister only shows a wait toast.
     */
    private boolean registering = false;
    /**
     * Created on the first successful screenshot and reused after that; the close button dismisses
     * it only if it is showing.
     */
    private ScreenshotTipPopup resultDialog;
    private QuickRegisterPresenter presenter = new QuickRegisterPresenter(this);
    /**
     * Its sound is loaded in bindViews and played when the result screen is closed.
     */
    private ClickSoundPlayer pageCache = new ClickSoundPlayer();
    /**
     * Null until the first onDestroyView, so a first view starts with the password hidden; after
     * that it holds the toggle state so a re-created view can restore it.
     */
    private Boolean savedPasswordVisible;

    public FrgQuickRegister() {
        this.savedPasswordVisible = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the root's own layout_ attributes are not applied from a
        // parent; all lookups and listeners are set up before the view is returned.
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_quick_register"), null);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void bindViews(View view) {
        passwordEdit = (EditText) view.findViewById(ResourceUtil.getResIdFromFullName("R.id.edit_password"));
        showPasswordButton = (ImageView) view.findViewById(
                ResourceUtil.getResIdFromFullName("R.id.iv_showOrHidePassword")
        );
        registerBtn = (Button) view.findViewById(
                ResourceUtil.getResIdFromFullName("R.id.btn_register")
        );

        protocolArea = view.findViewById(ResourceUtil.getIdResource("lyt_userProtocol"));
        accountResultText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_resultAccount"));
        passwordResultText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_resultPassword"));
        tipMarkText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_resultTipMark"));
        gameResultText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_resultGame"));
        registerArea = view.findViewById(ResourceUtil.getIdResource("lyt_registerArea"));
        accountPwdArea = view.findViewById(ResourceUtil.getIdResource("lyt_accountPwdArea"));
        closeResultButton = (ImageView) view.findViewById(ResourceUtil.getIdResource("iv_closeRegisterResult"));

        showPasswordButton.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        closeResultButton.setOnClickListener(this);

        // 初始化用户协议模块
        clauseText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_clause"));
        privacyText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_privacy_protocol"));
        protocolCheck = (CheckBox) view.findViewById(ResourceUtil.getIdResource("cbox_protocol"));
        privacyText.setOnClickListener(this);
        clauseText.setOnClickListener(this);

        // 设置标题
        backArea = view.findViewById(ResourceUtil.getIdResource("lyt_backArea"));
        titleText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_title"));
        titleText.setText(ActivityTracker.getApplication().getResources().getString(ResourceUtil.getStringId("ml_oneKeyRegister")));
        backArea.setOnClickListener(this);

        // Restores the choice saved in onDestroyView; null (first creation) and false both hide
        // the password.
        if (savedPasswordVisible == null) {
            hidePassword();
        } else {
            if (savedPasswordVisible) {
                showPassword();
            } else {
                hidePassword();
            }
        }

        pageCache.loadSound();
    }

    @Override
    public void onClick(View v) {
        if (v == showPasswordButton) {
            togglePasswordVisibility();
        } else if (v == registerBtn) {
            submitRegister();

        } else if (v == clauseText) {
            // 用户服务协议
            AtyMLH5.start(activity, 1, AppConfig.getUserProtocolUrl());

        } else if (v == privacyText) {
            // 隐私政策
            AtyMLH5.start(activity, 1, AppConfig.getPrivacyProtocolUrl());

        } else if (v == backArea) {
            activity.onBackPressed();

        } else if (v == closeResultButton) {
            // The popup is dismissed before finishing so it is not left showing while the activity
            // goes away, and the presenter is detached before finish as well.
            if (resultDialog != null && resultDialog.isShowing()) {
                resultDialog.dismiss();
            }
            pageCache.playClickSound();
            presenter.detach();
            activity.finish();
        }
    }

    private void submitRegister() {
        // Checks run in this order and each failure returns early: fast-click guard, protocol box,
        // empty password, password format, then the in-progress flag. For example, an empty
        // password shows the empty toast and never reaches the format check.
        if (ClickGuard.isFastClick()) {
            // 快速点击拦截
            return;
        }
        if (!protocolCheck.isChecked()) {
            ToastUtil.showLong(ResourceUtil.getStringByName("ml_protocol_agree_tip"));
            return;
        }
        String pwd = passwordEdit.getText().toString();
        if (Validator.isEmpty(pwd)) {
            ToastUtil.showLong(ResourceUtil.getStringId("ml_pwd_can_not_be_empty"));
            return;
        }
        if (!Validator.isValidPassword(pwd)) {
            ToastUtil.showShort(ResourceUtil.getStringByName("ml_set_password_format_desc"));
            return;
        }
        // Checked last, so input that is rejected never sets the flag; only the presenter
        // callbacks reset it.
        if (registering) {
            ToastUtil.showShort("注册中,请稍候!");
            return;
        } else {
            registering = true;
        }
        ProfileInfo profileInfo = new ProfileInfo();
        // The password travels to the presenter in ProfileInfo's avatar field, and no other field
        // is filled.
        profileInfo.setAvatar(pwd);

        presenter.register(profileInfo);

    }

    private void togglePasswordVisibility() {
        // The button's selected state is the only record of visibility: selected means the
        // password is shown.
        if (showPasswordButton.isSelected()) {
            hidePassword();
        } else {
            showPassword();
        }
    }

    private void showPassword() {
        showPasswordButton.setSelected(true);
        // Changing the transformation moves the cursor, so both show and hide put the selection
        // back at the end of the text.
        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        passwordEdit.setSelection(passwordEdit.getText().length());
    }

    private void hidePassword() {
        showPasswordButton.setSelected(false);
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordEdit.setSelection(passwordEdit.getText().length());
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Captured on every view destruction so the next bindViews can restore the same
        // visibility.
        savedPasswordVisible = showPasswordButton.isSelected();
    }


    @Override
    public void onRegisterError(int code, String message) {
        // Cleared first so the user can submit again whatever the error was.
        registering = false;
        // 105: registration from a simulator is not allowed
        if (code == 105) {
            SimulatorDisabledPopupWindow popup = new SimulatorDisabledPopupWindow();
            popup.setContent(ResourceUtil.getStringByName("ml_simulator_disable_register"));
            popup.setContactListener(new SimulatorDisabledPopupWindow.ContactClickListener() {
                @Override
                public void onContactClick(SimulatorDisabledPopupWindow popupWindow) {
                    IntentUtils.Browser.openUrl(activity, AppConfig.buildDefaultUrl());
                }
            });
            // The popup closes itself after 5000 ms and is anchored to the bottom of the
            // activity's decor view; its contact action opens AppConfig's default URL in a
            // browser.
            popup.dismissDelayed(5000L);
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } else {
            // Any code other than 105 just shows the server message.
            ToastUtil.showLong(message);
        }
    }

    @Override
    public void onRegisterSuccess(String message) {
        ToastUtil.showShort(message);
        registering = false;
        // Swaps the form for the result area and fills it from AccountManager rather than from the
        // message, so the new account must already be the current one when this callback runs.
        registerArea.setVisibility(View.GONE);
        accountPwdArea.setVisibility(View.VISIBLE);

        final AccountInfo accountInfo = AccountManager.getCurrentAccount();
        gameResultText.setText(AppInfoUtil.getAppName());
        accountResultText.setText(accountInfo.getUserName());
        passwordResultText.setText(accountInfo.getPassword());
        // The tip mark keeps its layout text when the configured app name is empty.
        if (!TextUtils.isEmpty(AppConfig.getAppName())) {
            tipMarkText.setText(AppConfig.getAppName());
        }
        // The capture is queued as a later main-thread task instead of running inside this
        // callback.
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                // The file name is "mlw_user_info_" plus the user name and the current time in
                // DateUtils.DEFAULT_PATTERN. Only when the save succeeds is the decor view's
                // drawing cache shown in the popup.
                if (ScreenshotUtil.saveScreenshot(activity, "mlw_user_info_" + accountInfo.getUserName() + "_" + DateUtils.formatNow(DateUtils.DEFAULT_PATTERN))) {
                    if (resultDialog == null) {
                        resultDialog = new ScreenshotTipPopup();
                    }
                    Bitmap bitmap = activity.getWindow().getDecorView().getDrawingCache();
                    resultDialog.showScreenshot(bitmap);
                } else {
                    // On failure, a long toast asks the user to save the details by hand.
                    ToastUtil.showLong("截图保存失败,请手动保存以免遗失");
                }
            }
        });
    }

}
