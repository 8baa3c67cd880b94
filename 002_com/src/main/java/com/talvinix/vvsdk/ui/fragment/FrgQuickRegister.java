/*
 * Runs a registration screen where the user enters only a password, then shows the resulting
 * account and password and saves a screenshot of them. Clicks arrive in onClick and go to password
 * toggling, protocol pages, back navigation, closing the result, or submitRegister, which
 * validates the password and hands it to QuickRegisterPresenter. The presenter answers through
 * onRegisterError or onRegisterSuccess. On success the form is swapped for a result panel filled
 * from AccountManager's current account. The registering flag is shared by submit and both
 * callbacks so one request runs at a time, and savedPasswordVisible carries the show/hide state
 * across view recreation.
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

import com.talvinix.vvsdk.model2.AccountInfo;
import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.callback.ErrorCallbacks;
import com.talvinix.vvsdk.h.model.ProfileInfo;
import com.talvinix.vvsdk.mvp.presenter.QuickRegisterPresenter;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.ui.activity.AtyMLH5;
import com.talvinix.vvsdk.ui.popup.ScreenshotTipPopup;
import com.talvinix.vvsdk.ui.popup.SimulatorDisabledPopupWindow;
import com.talvinix.vvsdk.ui.widget.ClickSoundPlayer;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.ClickGuard;
import com.talvinix.vvsdk.util.DateUtils;
import com.talvinix.vvsdk.util.ScreenshotUtil;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ThreadUtils;
import com.talvinix.vvsdk.util.ToastUtil;
import com.talvinix.vvsdk.util.Validator;

/**
 * Serves as the ErrorCallbacks.ErrorMessageCallback for its own presenter, which receives this
 * instance in a field initializer.
 */
public class FrgQuickRegister extends FrgBase implements View.OnClickListener, ErrorCallbacks.ErrorMessageCallback {

    /**
     * Set when a submit passes validation and cleared in both presenter callbacks; a submit in
     * between only gets a toast.
     */
    private boolean registering = false;
    /**
     * Created during construction, so it exists before any view is bound and outlives view
     * recreation.
     */
    private QuickRegisterPresenter presenter = new QuickRegisterPresenter(this);
    private ImageView showPasswordButton;
    private Button registerBtn;
    private EditText passwordEdit;
    private TextView clauseText;
    private View protocolArea;
    private CheckBox protocolCheck;
    private View registerArea;
    private TextView accountResultText;
    private TextView passwordResultText;
    private View accountPwdArea;
    private TextView gameResultText;
    private ImageView closeResultButton;
    /**
     * Loaded in bindViews and played when the result panel is closed.
     */
    private ClickSoundPlayer pageCache = new ClickSoundPlayer();

    private TextView tipMarkText;
    /**
     * Created lazily on the first successful screenshot and reused after that; the close button
     * dismisses it if it is showing.
     */
    private ScreenshotTipPopup resultDialog;
    private TextView privacyText;
    private View backArea;
    private TextView titleText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view itself.
        View root = inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_quick_register"), null);
        bindViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void bindViews(View root) {
        // Ids are resolved by name at runtime through ResourceUtil, either from a full "R.id.x"
        // string or from a bare id name.
        passwordEdit = (EditText) root.findViewById(ResourceUtil.getResIdFromFullName("R.id.edit_password"));
        showPasswordButton = (ImageView) root.findViewById(ResourceUtil.getResIdFromFullName("R.id.iv_showOrHidePassword"));
        registerBtn = (Button) root.findViewById(ResourceUtil.getResIdFromFullName("R.id.btn_register"));
        protocolArea = root.findViewById(ResourceUtil.getIdResource("lyt_userProtocol"));
        accountResultText = (TextView) root.findViewById(ResourceUtil.getIdResource("tv_resultAccount"));
        passwordResultText = (TextView) root.findViewById(ResourceUtil.getIdResource("tv_resultPassword"));
        tipMarkText = (TextView) root.findViewById(ResourceUtil.getIdResource("tv_resultTipMark"));
        gameResultText = (TextView) root.findViewById(ResourceUtil.getIdResource("tv_resultGame"));
        registerArea = root.findViewById(ResourceUtil.getIdResource("lyt_registerArea"));
        accountPwdArea = root.findViewById(ResourceUtil.getIdResource("lyt_accountPwdArea"));
        closeResultButton = (ImageView) root.findViewById(ResourceUtil.getIdResource("iv_closeRegisterResult"));


        showPasswordButton.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        closeResultButton.setOnClickListener(this);
        clauseText = (TextView) root.findViewById(ResourceUtil.getIdResource("tv_clause"));
        privacyText = (TextView) root.findViewById(ResourceUtil.getIdResource("tv_privacy_protocol"));
        protocolCheck = (CheckBox) root.findViewById(ResourceUtil.getIdResource("cbox_protocol"));
        privacyText.setOnClickListener(this);
        clauseText.setOnClickListener(this);
        backArea = root.findViewById(ResourceUtil.getIdResource("lyt_backArea"));
        titleText = (TextView) root.findViewById(ResourceUtil.getIdResource("tv_title"));
        // The title text is loaded through the application's resources rather than the fragment's.
        titleText.setText(ActivityTracker.getApplication().getResources().getString(ResourceUtil.getStringId("ml_oneKeyRegister")));
        backArea.setOnClickListener(this);
        // Before the first onDestroyView the saved state is null and the password starts hidden;
        // afterwards the value saved there is restored.
        if (null == savedPasswordVisible) {
            hidePassword();
        } else if (savedPasswordVisible) {
            showPassword();
        } else {
            hidePassword();
        }
        // Loaded up front so the close button can play the sound right away.
        pageCache.loadSound();
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view identity, so each listener set in bindViews needs a branch here.
        if (v == showPasswordButton) {
            togglePasswordVisibility();
        } else if (v == registerBtn) {
            submitRegister();
        } else if (v == clauseText) {
            AtyMLH5.start(activity, 1, AppConfig.getUserProtocolUrl());
        } else if (v == privacyText) {
            AtyMLH5.start(activity, 1, AppConfig.getPrivacyProtocolUrl());
        } else if (v == backArea) {
            activity.onBackPressed();
        } else if (v == closeResultButton) {
            // Closing the result dismisses the screenshot popup, plays the click sound, cancels
            // the presenter and finishes the whole activity.
            if (null!= resultDialog &&resultDialog.isShowing()) {
                resultDialog.dismiss();
            }
            pageCache.playClickSound();
            presenter.cancel();
            activity.finish();
        }
    }

    private void submitRegister() {
        // Checks run in order: fast click, protocol box, blank password, password format, then a
        // request already running.
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (!protocolCheck.isChecked()) {
            ToastUtil.showLong(ResourceUtil.getString3("ml_protocol_agree_tip"));
            return;
        }
        String password = passwordEdit.getText().toString();
        if (Validator.isBlank(password)) {
            ToastUtil.showLong(ResourceUtil.getString3("ml_pwd_can_not_be_empty"));
            return;
        }
        if (!Validator.isAlnumLength6To20(password)) {
            ToastUtil.showShort(ResourceUtil.getString3("ml_set_password_format_desc"));
            return;
        }
        // Tested after validation, so bad input still gets its own message while a request is
        // pending.
        if (registering) {
            ToastUtil.showShort("注册中,请稍候!");
            return;
        }
        // Set before calling the presenter so a click arriving during the call is already refused.
        registering = true;
        ProfileInfo info = new ProfileInfo();
        // The password is sent to the presenter in the avatar field of ProfileInfo.
        info.setAvatar(password);
        presenter.register(info);
    }

    /**
     * Tri-state: null until the first view is destroyed, then the visibility saved in
     * onDestroyView.
     */
    private Boolean savedPasswordVisible = null;

    /**
     * The button's selected state doubles as the current visibility, so no separate flag is kept.
     */
    private void togglePasswordVisibility() {
        if (showPasswordButton.isSelected()) {
            hidePassword();
        } else {
            showPassword();
        }
    }

    private void showPassword() {
        showPasswordButton.setSelected(true);
        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        // Moves the cursor to the end of the text after the transformation is swapped.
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
        // Saved after super, using the button reference that the destroyed view still leaves in
        // the field.
        savedPasswordVisible = showPasswordButton.isSelected();
    }

    @Override
    public void onRegisterError(int code, String message) {
        // Cleared first so the user can retry whatever the error was.
        registering = false;
        // Code 105 gets a bottom popup with a contact action; every other code shows the server
        // message as a toast.
        if (code == 105) {
            SimulatorDisabledPopupWindow window=new SimulatorDisabledPopupWindow();
            window.setContent(ResourceUtil.getString3("ml_simulator_disable_register"));
            window.setContactListener(new SimulatorDisabledPopupWindow.ContactClickListener() {
                @Override
                public void onContactClick(SimulatorDisabledPopupWindow window) {
                    // The contact action opens AppConfig.buildDefaultUrl() through
                    // AppUtils2.IntentUtils.
                    AppUtils2.IntentUtils.openUrl(activity,AppConfig.buildDefaultUrl());
                }
            });
            // dismissDelayed gets 5000 ms before the popup is shown on the activity's decor view.
            window.dismissDelayed(5000L);
            window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM,0,0);
        }else{
            ToastUtil.showLong(message);
        }
    }

    @Override
    public void onRegisterSuccess(String message) {
        ToastUtil.showShort(message);
        registering = false;
        // Hides the form and shows the result panel before the texts are filled.
        registerArea.setVisibility(View.GONE);
        accountPwdArea.setVisibility(View.VISIBLE);
        // Final so the posted runnable can use it; the shown account and password come from here,
        // not from the form.
        final AccountInfo account = AccountManager.getCurrentAccount();
        gameResultText.setText(AppUtils2.getAppName());
        accountResultText.setText(account.getAccount());
        passwordResultText.setText(account.getPassword());
        // The tip mark is overwritten only when AppConfig has a non-empty app name; otherwise the
        // layout's text stays.
        if(!TextUtils.isEmpty(AppConfig.getAppName())){
            tipMarkText.setText(AppConfig.getAppName());
        }
        // Runs later on the main thread instead of inside this callback.
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                // The file name joins a fixed prefix, the account and the formatted date, e.g.
                // account "u1" gives "mlw_user_info_u1_" followed by the date.
                if(ScreenshotUtil.saveScreenshot(activity,"mlw_user_info_" + account.getAccount() + "_"+ DateUtils.format(DateUtils.DATE_PATTERN))) {
                    if (resultDialog == null) {
                        resultDialog = new ScreenshotTipPopup();
                    }
                    // The bitmap shown in the popup is the decor view's drawing cache.
                    View root = activity.getWindow().getDecorView();
                    Bitmap bitmap = root.getDrawingCache();
                    resultDialog.showScreenshot(bitmap);
                }else{
                    // When saving fails, only a toast is shown, asking the user to save the
                    // details by hand.
                    ToastUtil.showLong("截图保存失败,请手动保存以免遗失");
                }
            }
        });


    }

}
