/*
 * Runs the account login screen. It fills the account and password fields from a phone pull record
 * or the latest saved account, checks input when the login button is tapped, and hands loginParam
 * to LoginPresenter; failures come back through onLoginFailure. A password is held in one of two
 * forms: typed text, or a stored value kept in passwordEdit's tag behind a "********" placeholder.
 * The isPwdAlreadyMd5 flag on loginParam says which form is in use, and the two text watchers,
 * doLogin and the restore code all read it.
 */
package com.talvinix.vvsdk.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvinix.vvsdk.entity.AccountInfo;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.callback.ShareCallbacks;
import com.talvinix.vvsdk.h.model.LoginParams;
import com.talvinix.vvsdk.presenter.LoginPresenter;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.session.PullLoginManager;
import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;
import com.talvinix.vvsdk.ui.activity.AtyMLH5;
import com.talvinix.vvsdk.ui.popup.AccountErrorDialog;
import com.talvinix.vvsdk.ui.popup.AccountListPopup;
import com.talvinix.vvsdk.ui.popup.SimulatorDisabledPopupWindow;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.ClickGuard;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ToastUtil;
import com.talvinix.vvsdk.util.Validator;
import com.talvinix.vvsdk.util.image.ImageLoader;
import com.talvinix.vvsdk.util.IntentUtils;
import com.tormevex.sdk.channel.VvChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrgLogin extends FrgBase implements View.OnClickListener, ShareCallbacks.ShareResultCallback, AccountListPopup.AccountListCallback {
    // edit
    private EditText accountEdit, passwordEdit;

    // btn
    private Button loginButton;

    // text view
    private TextView forgetPasswordText, phoneRegisterText, oneKeyRegisterText, gamePlatformText, clauseText, privacyText;

    // img
    private ImageView accountArrow, sdkLogo, clearInputIcon, avatarImage;

    /**
     * Created on the first showAccountList call and reused for every later one.
     */
    private AccountListPopup accountListPopup = null;

    // check box
    private CheckBox protocolCheckBox;

    /**
     * Shared by every fill path and by doLogin; its isPwdAlreadyMd5 flag decides whether the
     * password is read from passwordEdit's text or from its tag.
     */
    private LoginParams loginParam = new LoginParams();

    /**
     * Created on the first failure with state code 6, then reused so repeated failures don't stack
     * dialogs.
     */
    private AccountErrorDialog loadingDialog;

    private View hideAreaView;
    private View splitLine;

    /**
     * Maps user name to avatar URL. Only URLs that pass Validator.isHttpUrl are put here, from the
     * recent accounts list and from rememberAccount.
     */
    private Map<String, String> accountAvatarMap = new HashMap<>();
    /**
     * Limits the recent-account scan and fillLastAccount to the first onActivityCreated of this
     * instance, so a recreated view doesn't refill over restored input.
     */
    private boolean firstLoad = true;

    /**
     * Shows the avatar only for a user name that has a stored URL, passing the default avatar
     * drawable id to the loader; any other name, including an empty one, hides the image.
     */
    private void updateAvatar(String userName) {
        if (accountAvatarMap.containsKey(userName)) {
            avatarImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(accountAvatarMap.get(userName), avatarImage, ResourceUtil.getDrawableId("ml_ic_default_avatar"));
        } else {
            avatarImage.setVisibility(View.GONE);
        }
    }

    /**
     * While the field holds a stored-password placeholder, the first edit wipes the whole field
     * and clears the flag, so the user types a fresh password instead of editing the "********"
     * text.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        private boolean skipNextChange = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The setText("") below fires this callback again; this flag swallows that one nested
            // call.
            if (skipNextChange) {
                skipNextChange = false;
                return;
            }
            if (loginParam.isPwdAlreadyMd5()) {
                skipNextChange = true;
                loginParam.setPwdAlreadyMd5(false);
                passwordEdit.setText("");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any change to the account, including a programmatic setText, empties the password,
            // so code that sets both must set the account first.
            passwordEdit.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear icon shows only while there is text and the field has focus; focus changes
            // are handled by the listener in bindViews.
            clearInputIcon.setVisibility(s.length() > 0 && accountEdit.hasFocus() ? View.VISIBLE : View.GONE);
            String userName = s.toString();
            updateAvatar(userName);

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Views are rebound on every view creation, so the view fields always point at the current
        // hierarchy.
        View rootView = inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_login"), null);
        bindViews(rootView);
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Avatar URLs are collected before fillLastAccount so that its updateAvatar call can
        // already find the latest account's picture.
        if (firstLoad) {
            List<AccountInfo> accounts = AccountManager.getRecentAccounts();
            if (accounts != null) {
                for (AccountInfo info : accounts) {
                    if(Validator.isHttpUrl(info.getAvatarUrl())) {
                        accountAvatarMap.put(info.getUserName(), info.getAvatarUrl());
                    }
                }
            }
            fillLastAccount();
            firstLoad = false;
        }
    }

    // init Views
    private void bindViews(View rootView) {
        accountEdit = (EditText) rootView.findViewById(ResourceUtil.getIdResource("edit_account"));
        passwordEdit = (EditText) rootView.findViewById(ResourceUtil.getIdResource("edit_password"));

        loginButton = (Button) rootView.findViewById(ResourceUtil.getIdResource("btn_enterGame"));
        hideAreaView = rootView.findViewById(ResourceUtil.getIdResource("lyt_HideAreaAtShowList"));

        accountArrow = (ImageView) rootView.findViewById(ResourceUtil.getIdResource("iv_accountListArrow"));
        sdkLogo = (ImageView) rootView.findViewById(ResourceUtil.getIdResource("iv_sdkLogo"));
        avatarImage = (ImageView) rootView.findViewById(ResourceUtil.getIdResource("iv_avatar"));

        forgetPasswordText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_forgetPassword"));
        gamePlatformText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_GamePlatform"));
        phoneRegisterText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_phoneNumberRegister"));
        splitLine = rootView.findViewById(ResourceUtil.getIdResource("v_line_split"));
        oneKeyRegisterText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_oneKeyRegister"));

        clearInputIcon = (ImageView) rootView.findViewById(ResourceUtil.getIdResource("iv_clearInput"));
        clearInputIcon.setOnClickListener(this);

        // Gaining focus with text shows the clear icon and moves the cursor to the end; losing
        // focus, or having no text, hides the icon.
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(accountEdit.getText().toString())) {
                    clearInputIcon.setVisibility(View.VISIBLE);
                    accountEdit.setSelection(accountEdit.getText().length());
                } else {
                    clearInputIcon.setVisibility(View.GONE);
                }
            }
        });
        // register OnClickListener
        forgetPasswordText.setOnClickListener(this);
        phoneRegisterText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        accountArrow.setOnClickListener(this);
        oneKeyRegisterText.setOnClickListener(this);

        // set icon
        if (AppUtils2.isUniformResEnabled(activity) || AppConfig.getPlatform().getLogoConfig().getLogoName() == null) {
            // Reached when uniform resources are enabled or the platform has no logo name: the
            // logo is hidden and the generic login title text is used instead.
            sdkLogo.setVisibility(View.GONE);
            gamePlatformText.setText(ResourceUtil.getString3("ml_game_login"));
        } else {
            // Platforms other than VvChannel get a fixed dp96 by dp27 logo and no title text; a
            // VvChannel keeps the layout's logo size and still shows its title text.
            if (!(AppConfig.getPlatform() instanceof VvChannel)) {
                ViewGroup.LayoutParams llp = sdkLogo.getLayoutParams();
                llp.width = ResourceUtil.getDimenPixelSize(activity, "dp96");
                llp.height = ResourceUtil.getDimenPixelSize(activity, "dp27");
                sdkLogo.setLayoutParams(llp);
                gamePlatformText.setVisibility(View.GONE);
            }
            sdkLogo.setImageResource(ResourceUtil.getDrawableId(AppConfig.getPlatform().getLogoConfig().getLogoName()));
        }
        oneKeyRegisterText.setVisibility(AppConfig.isAdEnabled() ? View.VISIBLE : View.GONE);
        phoneRegisterText.setVisibility(AppConfig.isPayEnabled() ? View.VISIBLE : View.GONE);
        clauseText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_clause"));
        privacyText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_privacy_protocol"));
        protocolCheckBox = (CheckBox) rootView.findViewById(ResourceUtil.getIdResource("cbox_protocol"));

        privacyText.setOnClickListener(this);
        clauseText.setOnClickListener(this);
    }

    // set onClick method
    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            // Only the login button is guarded against rapid repeat taps; every other entry acts
            // on each click.
            if (ClickGuard.isFastClick()) {
                return;
            }
            SdkApi.getInstance().logLabel("1-1");
            // 登录按钮
            doLogin();
        } else if (v == forgetPasswordText) {
            SdkApi.getInstance().logLabel("1-4");
            // 忘记密码
            ((AtyLoginRegister) activity).getController().showForgetPassword();
        } else if (v == phoneRegisterText) {
            SdkApi.getInstance().logLabel("1-3");
            // 手机注册短信
            ((AtyLoginRegister) activity).getController().showPhoneRegister();
        } else if (v == oneKeyRegisterText) {
            SdkApi.getInstance().logLabel("1-2");
            // 一键注册
            ((AtyLoginRegister) activity).getController().showOneKeyRegister();
        } else if (v == accountArrow) {
            showAccountList();
        } else if (v == clearInputIcon) {
            // Emptying the account also empties the password, through accountWatcher.
            accountEdit.setText("");
        } else if (v == clauseText) {
            AtyMLH5.start(activity, 1, AppConfig.getUserProtocolUrl());
        } else if (v == privacyText) {
            AtyMLH5.start(activity, 1, AppConfig.getPrivacyProtocolUrl());
        }
    }

    /**
     * Places the single popup just under the split line, in window coordinates. For example, a
     * line at (40, 300) with height 2 puts the popup's top-left corner at (40, 302). The line
     * colour, hidden area and selected arrow set here are undone in onDismiss.
     */
    private synchronized void showAccountList() {
        if (accountListPopup == null) {
            accountListPopup = new AccountListPopup(activity, this);
        }
        int[] outLoc = new int[2];
        splitLine.getLocationInWindow(outLoc);
        splitLine.setBackgroundColor(ResourceUtil.getColor3(activity, "ml_main_color"));
        accountListPopup.showAtLocation(splitLine, Gravity.NO_GRAVITY, outLoc[0], outLoc[1] + splitLine.getHeight());
        hideAreaView.setVisibility(View.INVISIBLE);
        accountArrow.setSelected(true);
    }

    /**
     * Built with this fragment, so its results call back into this instance.
     */
    private LoginPresenter loginPresenter = new LoginPresenter(this);

    // validate the input and submit the login request
    private void doLogin() {
        // Runs before any check, so even a rejected attempt clears the suspended state.
        AppConfig.setSuspended(false);
        if (!protocolCheckBox.isChecked()) {
            ToastUtil.showLong(ResourceUtil.getString3("ml_protocol_agree_tip"));
            return;
        }
        String account = accountEdit.getText().toString().trim();
        // In stored form the real value is the tag, because the visible text is only the
        // placeholder.
        String password = loginParam.isPwdAlreadyMd5() ? (String) passwordEdit.getTag() : passwordEdit.getText().toString().trim();
        DebugLog.logDebug("paramLogin.isPwdAlreadyMd5(): " + loginParam.isPwdAlreadyMd5());
        DebugLog.logDebug("isMd5:" + Validator.isUpperCode32(password));
        if (Validator.isBlank(account) || Validator.isBlank(password)) {
            ToastUtil.showShort(ResourceUtil.getString3("ml_account_pwd_disable_blank"));
            return;
        }
        // A password passes if it satisfies either Validator.isUpperCode32 or
        // isLengthBetween6And20. For example, a typed "abc" fails both and stops here with a
        // format hint.
        if (!Validator.isUpperCode32(password) && !Validator.isLengthBetween6And20(password)) {
            ToastUtil.showShort(ResourceUtil.getString3("ml_password_format_desc"));
            return;
        }

        loginParam.setPassword(password);
        loginParam.setAccount(account);
        loginParam.setUserFrom("mobile");
        // The whole window is hidden while the request runs; onLoginFailure makes it visible
        // again.
        activity.getWindow().getDecorView().setVisibility(View.GONE);
        loginPresenter.login2(loginParam);
    }

    @Override
    public synchronized void onLoginRefresh() {
        super.onLoginRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The watchers are attached here and removed in onDestroyView. The fills in
        // onActivityCreated and onViewStateRestored run earlier, so their setText calls don't
        // trigger them.
        accountEdit.addTextChangedListener(accountWatcher);
        passwordEdit.addTextChangedListener(passwordWatcher);
        try {
            // Any exception is printed and does not stop the resume.
            updateAvatar(accountEdit.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats only the pull branch of fillLastAccount; it does nothing when no phone pull is
     * active.
     */
    public void fillCachedAccount() {
        if (PullLoginManager.isPhonePull()) {
            accountEdit.setText(PullLoginManager.getPullInfo().getUserName());
            passwordEdit.setText("********");
            passwordEdit.setTag(PullLoginManager.getPullInfo().getPassword());
            loginParam.setPwdAlreadyMd5(true);
        }
    }

    public void fillLastAccount() {
        // Phone pull info takes precedence over the saved account list.
        if (PullLoginManager.isPhonePull()) {
            accountEdit.setText(PullLoginManager.getPullInfo().getUserName());
            passwordEdit.setText("********");
            passwordEdit.setTag(PullLoginManager.getPullInfo().getPassword());
            loginParam.setPwdAlreadyMd5(true);
            return;
        }
        AccountInfo account = AccountManager.getLatestAccount();
        if (account != null) {
            accountEdit.setText(account.getUserName());
            // A stored-form password goes into the tag behind the placeholder; otherwise the saved
            // text is shown as is.
            if (account.isPwdMd5()) {
                passwordEdit.setText("********");
                passwordEdit.setTag(account.getPassword());
                loginParam.setPwdAlreadyMd5(true);
            } else {
                passwordEdit.setText(account.getPassword());
                loginParam.setPwdAlreadyMd5(false);
            }
            updateAvatar(account.getUserName());
        } else {
            // With no saved account only the avatar is hidden; the fields are left untouched.
            avatarImage.setVisibility(View.GONE);
        }
    }

    /**
     * Values waiting to be written back in onViewStateRestored, which then resets them to null;
     * null means nothing is waiting.
     */
    private String savedPassword = null;
    private String savedAccount = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("onActivityResult resultCode-->" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            onLoginRefresh();
        }
    }

    public void setPendingAccount(String account) {
        // An empty pending password with the flag cleared makes the restore empty the password
        // field. A null account keeps any account that is already waiting.
        savedPassword = "";
        loginParam.setPwdAlreadyMd5(false);
        if (account != null) {
            savedAccount = account;
        }
    }

    public void rememberAccount(AccountInfo account) {
        // Stores this account for the next view restore and, if needed, records its avatar URL.
        savedAccount = account.getUserName();
        savedPassword = account.getPassword();
        loginParam.setPwdAlreadyMd5(account.isPwdMd5());
        if(!accountAvatarMap.containsKey(account.getUserName()) && Validator.isHttpUrl(account.getAvatarUrl())) {
            accountAvatarMap.put(account.getUserName(), account.getAvatarUrl());
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This runs before onResume attaches the watchers, so setting the account here doesn't
        // empty the password set just after.
        if (savedAccount != null) {
            accountEdit.setText(savedAccount);
            savedAccount = null;
        }
        if (savedPassword != null) {
            if (loginParam.isPwdAlreadyMd5()) {
                passwordEdit.setText("********");
                passwordEdit.setTag(savedPassword);
            } else {
                passwordEdit.setText(savedPassword);
            }
            savedPassword = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only a stored-form password is kept here, read from the tag, since the tag goes away
        // with the old view.
        if (loginParam.isPwdAlreadyMd5()) {
            savedPassword = (String) passwordEdit.getTag();
        }
        accountEdit.removeTextChangedListener(accountWatcher);
        passwordEdit.removeTextChangedListener(passwordWatcher);
    }

    @Override
    public void onDismiss() {
        // Reverses the colour, visibility and arrow state set in showAccountList.
        splitLine.setBackgroundColor(ResourceUtil.getColor3(activity, "ml_line_loginUi_input"));
        hideAreaView.setVisibility(View.VISIBLE);
        accountArrow.setSelected(false);
    }

    @Override
    public void onAddAccount() {
        ((AtyLoginRegister) activity).getController().showAddAccount();
    }

    @Override
    public void onAccountSelected(AccountInfo account) {
        // The account is set first because accountWatcher empties the password. The flag is set
        // after both texts, so the password watcher sees the old flag state while this text
        // arrives.
        accountEdit.setText(account.getUserName());
        accountEdit.setSelection(accountEdit.getText().length());
        passwordEdit.setText(account.getDisplayPassword());
        passwordEdit.setTag(account.getPassword());
        loginParam.setPwdAlreadyMd5(account.isPwdMd5());
    }

    @Override
    public void onAccountDelete(AccountInfo account) {
        // Both fields are cleared only when the deleted account is the one currently typed. An
        // exception, such as one from a null user name, is printed and ignored.
        try {
            // Delete current account
            if (account.getUserName().equals(accountEdit.getText().toString())) {
                accountEdit.setText("");
                passwordEdit.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginCancel() {
        // A cancelled login is handled the same way as a refresh.
        onLoginRefresh();
    }

    @Override
    public void onLoginFailure(int stateCode, String errorMessage) {
        Logger.error(">>>>>>>>onLoginFailure");
        // Undoes the window hiding done in doLogin before any error is shown.
        activity.getWindow().getDecorView().setVisibility(View.VISIBLE);
        // State code 6 opens the account error dialog, and only if it is not already showing.
        if (stateCode == 6) {
            if (loadingDialog == null) {
                loadingDialog = new AccountErrorDialog(activity);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.canShow();
            }
        } else if (stateCode == 104) {
            // Code 104 shows the server message in a bottom popup that dismisses itself after 5000
            // ms. Its contact action opens a URL built from that message and the account sent in
            // the last attempt.
            SimulatorDisabledPopupWindow popupWindow = new SimulatorDisabledPopupWindow();
            popupWindow.setContent(errorMessage);
            popupWindow.setContactListener(new SimulatorDisabledPopupWindow.ContactClickListener() {
                @Override
                public void onContactClick(SimulatorDisabledPopupWindow window) {
                    IntentUtils.openUrl(activity, AppConfig.buildAccountRemarkUrl(errorMessage, loginParam.getAccount()));
                }
            });
            popupWindow.dismissDelayed(5000L);
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } else {
            // Any other code just shows the server message as a long toast.
            ToastUtil.showLong(errorMessage);
        }
    }
}
