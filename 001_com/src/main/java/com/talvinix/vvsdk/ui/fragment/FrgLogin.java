/*
 * Runs the account login screen. bindViews wires the inputs, links and platform-dependent logo.
 * The first onActivityCreated fills the form from a pulled phone account or the latest saved
 * account. doLogin checks the protocol box and the fields before passing loginParam to
 * loginPresenter.login2. The shared loginParam carries an isPwdAlreadyMd5 flag that decides
 * whether the password is read from the password field's text or from its tag, and the code that
 * fills the field keeps the two in step. Both text watchers are attached only between onResume and
 * onDestroyView, and they clear the password whenever the account text changes.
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

import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.h.model.LoginParams;
import com.talvinix.vvsdk.model2.AccountInfo;
import com.talvinix.vvsdk.callback.ShareCallbacks;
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
import com.tormevex.sdk.channel.VvChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the single click listener for every clickable view, as the AccountListPopup callback,
 * and as the object loginPresenter is built with; onFailure makes the window visible again after
 * doLogin hides it.
 */
public class FrgLogin extends FrgBase implements View.OnClickListener, ShareCallbacks.ShareResultCallback, AccountListPopup.AccountListCallback {
    private EditText accountEdit;
    private EditText passwordEdit;

    private Button loginButton;
    private TextView forgetPasswordText;
    private TextView phoneRegisterText;
    private TextView oneKeyRegisterText;
    private ImageView accountArrow;
    private View hideAreaView;
    private ImageView clearInputIcon;
    private View splitLine;
    private ImageView sdkLogo;
    private TextView gamePlatformText;
    private ImageView avatarImage;
    private TextView clauseText;
    private TextView privacyText;
    private CheckBox protocolCheckBox;

    /**
     * Created lazily on the first failure with state code 6 and reused afterwards, so repeated
     * failures do not build new dialogs.
     */
    private AccountErrorDialog loadingDialog;

    /**
     * Built on the first tap of the arrow and reused, so the popup keeps its state between
     * openings.
     */
    private AccountListPopup accountListPopup = null;

    /**
     * Shared request object. Its isPwdAlreadyMd5 flag is set wherever the password field is
     * filled, and doLogin uses it to take the password from the field's tag (flag true) or from
     * its text (flag false).
     */
    private LoginParams loginParam = new LoginParams();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_* attributes are not resolved against
        // container.
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_login"), null);
        bindViews(view);

        return view;
    }

    /**
     * Maps account name to avatar URL. Only values that pass Validator.isHttpUrl are stored, so
     * updateAvatar hides the avatar for any account missing from the map.
     */
    private Map<String, String> accountAvatarMap = new HashMap<>();
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // firstLoad keeps this block to the first onActivityCreated of this instance, so a later
        // view recreation does not overwrite what onViewStateRestored puts back.
        if (firstLoad) {
            List<AccountInfo> recentAccounts = AccountManager.getRecentAccounts();
            if (recentAccounts != null) {
                for (AccountInfo accountInfo : recentAccounts) {
                    if (Validator.isHttpUrl(accountInfo.getAvatar())) {
                        accountAvatarMap.put(accountInfo.getAccount(), accountInfo.getAvatar());
                    }
                }
            }
            // Called after the map is filled so that the updateAvatar call inside fillLastAccount
            // can find the latest account's URL.
            fillLastAccount();
            firstLoad = false;
        }
    }

    private void bindViews(View view) {
        accountEdit = (EditText) view.findViewById(ResourceUtil.getIdResource("edit_account"));
        passwordEdit = (EditText) view.findViewById(ResourceUtil.getIdResource("edit_password"));
        loginButton = (Button) view.findViewById(ResourceUtil.getIdResource("btn_enterGame"));
        hideAreaView = view.findViewById(ResourceUtil.getIdResource("lyt_HideAreaAtShowList"));
        accountArrow = (ImageView) view.findViewById(ResourceUtil.getIdResource("iv_accountListArrow"));
        sdkLogo = (ImageView) view.findViewById(ResourceUtil.getIdResource("iv_sdkLogo"));
        avatarImage = (ImageView) view.findViewById(ResourceUtil.getIdResource("iv_avatar"));

        forgetPasswordText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_forgetPassword"));
        gamePlatformText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_GamePlatform"));
        phoneRegisterText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_phoneNumberRegister"));
        splitLine = view.findViewById(ResourceUtil.getIdResource("v_line_split"));
        oneKeyRegisterText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_oneKeyRegister"));
        clearInputIcon = (ImageView) view.findViewById(ResourceUtil.getIdResource("iv_clearInput"));
        clearInputIcon.setOnClickListener(this);
        // Shows the clear icon only while the account field has focus and holds text, and moves
        // the cursor to the end on focus; afterTextChanged in accountWatcher keeps the icon in
        // step while typing.
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean focus) {
                if (focus && !TextUtils.isEmpty(accountEdit.getText().toString())) {
                    clearInputIcon.setVisibility(View.VISIBLE);
                    accountEdit.setSelection(accountEdit.getText().length());
                } else {
                    clearInputIcon.setVisibility(View.GONE);
                }
            }
        });

        forgetPasswordText.setOnClickListener(this);
        phoneRegisterText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        accountArrow.setOnClickListener(this);
        oneKeyRegisterText.setOnClickListener(this);

        // With uniform resources enabled or no logo name configured, the logo is hidden and the
        // label shows ml_game_login; otherwise the logo drawable is looked up by that configured
        // name.
        if (AppUtils2.isUniformResEnabled(activity) || AppConfig.getPlatform().getLogoConfig().getUserName() == null) {
            sdkLogo.setVisibility(View.GONE);
            gamePlatformText.setText(ResourceUtil.getString3("ml_game_login"));
        } else {
            // Platforms other than VvChannel get a fixed dp96 by dp27 logo and lose the text
            // label, while VvChannel keeps its layout size and label.
            if (!(AppConfig.getPlatform() instanceof VvChannel)) {
                ViewGroup.LayoutParams layoutParams = sdkLogo.getLayoutParams();
                layoutParams.width = ResourceUtil.getDimenPixelSize(activity,"dp96");
                layoutParams.height = ResourceUtil.getDimenPixelSize(activity,"dp27");
                sdkLogo.setLayoutParams(layoutParams);

                gamePlatformText.setVisibility(View.GONE);
            }
            sdkLogo.setImageResource(ResourceUtil.getDrawableId(AppConfig.getPlatform().getLogoConfig().getUserName()));
        }

        // Each register link is shown or hidden once here from an AppConfig flag; the flags are
        // not read again while the view lives.
        oneKeyRegisterText.setVisibility(AppConfig.isAdEnabled() ? View.VISIBLE : View.GONE);
        phoneRegisterText.setVisibility(AppConfig.isPayEnabled() ? View.VISIBLE : View.GONE);
        clauseText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_clause"));
        privacyText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_privacy_protocol"));
        protocolCheckBox = (CheckBox) view.findViewById(ResourceUtil.getIdResource("cbox_protocol"));

        privacyText.setOnClickListener(this);
        clauseText.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if (view == loginButton) {
            // Only the login button is throttled, so a double tap cannot start two login requests.
            if (ClickGuard.isFastClick()) {
                return;
            }
            SdkApi.getInstance().logLabel("1-1");
            doLogin();
        } else if (view == forgetPasswordText) {
            // This branch and the two that follow cast the host to AtyLoginRegister, so the
            // fragment must live in that activity.
            SdkApi.getInstance().logLabel("1-4");
            ((AtyLoginRegister) activity).getController().showForgetPassword();
        } else if (view == phoneRegisterText) {
            SdkApi.getInstance().logLabel("1-3");
            ((AtyLoginRegister) activity).getController().showRegister();
        } else if (view == oneKeyRegisterText) {
            SdkApi.getInstance().logLabel("1-2");
            ((AtyLoginRegister) activity).getController().showQuickRegister();
        } else if (view == accountArrow) {
            showAccountList();
        } else if (view == clearInputIcon) {
            accountEdit.setText("");
        } else if (view == clauseText) {
            AtyMLH5.start(activity, 1, AppConfig.getUserProtocolUrl());
        } else if (view == privacyText) {
            AtyMLH5.start(activity, 1, AppConfig.getPrivacyProtocolUrl());
        }
    }

    /**
     * Opens the saved-account list directly under the split line and highlights the line, hides
     * the covered area and selects the arrow; onDismiss reverses all three.
     */
    private synchronized void showAccountList() {
        if (accountListPopup == null) {
            accountListPopup = new AccountListPopup(activity, this);
        }

        int[] positions = new int[2];
        // getLocationInWindow fills [x, y] of the line's top-left corner in window coordinates,
        // the same frame showAtLocation uses.
        splitLine.getLocationInWindow(positions);

        splitLine.setBackgroundColor(ResourceUtil.getColor3(activity,"ml_main_color"));
        // Gravity 0 means the offsets count from the window's top-left; a line at y 300 with
        // height 2 puts the popup's top at 302.
        accountListPopup.showAtLocation(splitLine, 0, positions[0], positions[1] + splitLine.getHeight());
        hideAreaView.setVisibility(View.INVISIBLE);
        accountArrow.setSelected(true);
    }

    /**
     * Checks the protocol box, the account and the password, then starts the login
     * with the window hidden.
     */
    private void doLogin() {
        // Cleared before any check, so even an attempt rejected below resets the suspended state.
        AppConfig.setSuspended(false);

        // The protocol box is checked first; without it nothing else is read.
        if (!protocolCheckBox.isChecked()) {
            ToastUtil.showLong(ResourceUtil.getString3("ml_protocol_agree_tip"));
            return;
        }

        String userName = accountEdit.getText().toString().trim();
        String password;
        // When the flag is set the field only shows the "********" mask, and the real value sits
        // in its tag.
        if (loginParam.isPwdAlreadyMd5()) {
            password = (String) passwordEdit.getTag();
        } else {
            password = passwordEdit.getText().toString().trim();
        }

        DebugLog.logDebug("paramLogin.isPwdAlreadyMd5(): " + loginParam.isPwdAlreadyMd5());
        DebugLog.logDebug("isMd5:" + Validator.isUpperCode32(password));

        // Order of checks: a blank account or password gives one toast; otherwise the password
        // must pass isUpperCode32 or isLengthBetween6And20, or the format toast is shown and no
        // request is sent.
        if (Validator.isBlank(userName) || Validator.isBlank(password)) {
            ToastUtil.showShort(ResourceUtil.getString3("ml_account_pwd_disable_blank"));

        } else if (Validator.isUpperCode32(password) || Validator.isLengthBetween6And20(password)) {
            loginParam.setPassword(password);
            loginParam.setAccount(userName);
            loginParam.setUserFrom("mobile");

            // The whole window is hidden while the request runs; onFailure shows it again.
            activity.getWindow().getDecorView().setVisibility(View.GONE);
            loginPresenter.login2(loginParam);
        } else {
            ToastUtil.showShort(ResourceUtil.getString3("ml_password_format_desc"));
        }
    }

    @Override
    public synchronized void onLoginRefresh() {
        super.onLoginRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the removal in onDestroyView, so the watchers are not attached while the
        // view is rebuilt or its state restored.
        accountEdit.addTextChangedListener(accountWatcher);
        passwordEdit.addTextChangedListener(passwordWatcher);

        // Refreshes the avatar for whatever account the field holds when the screen returns.
        try {
            updateAvatar(accountEdit.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fill as the pulled-account branch of fillLastAccount, but without an avatar update and
     * doing nothing when no phone pull is active.
     */
    public void fillCachedAccount() {
        if (PullLoginManager.isPhonePull()) {
            accountEdit.setText(PullLoginManager.getPullInfo().getPhoneNum());
            // The mask is shown while the pulled value is kept in the tag; setting the flag makes
            // doLogin read the tag.
            passwordEdit.setText("********");
            passwordEdit.setTag(PullLoginManager.getPullInfo().getPassword());
            loginParam.setPwdAlreadyMd5(true);
        }
    }

    // Prefers the pulled account, otherwise fills in the latest saved account
    public void fillLastAccount() {
        if (PullLoginManager.isPhonePull()) {
            accountEdit.setText(PullLoginManager.getPullInfo().getPhoneNum());
            passwordEdit.setText("********");
            passwordEdit.setTag(PullLoginManager.getPullInfo().getPassword());
            loginParam.setPwdAlreadyMd5(true);
            return;
        }

        // A null result means no saved account, and the avatar is hidden below.
        AccountInfo accountInfo = AccountManager.getLatestAccount();

        if (accountInfo != null) {
            accountEdit.setText(accountInfo.getAccount());
            // Saved accounts flagged by isPasswordMd5 show the mask and keep the value in the tag;
            // others show the stored text and clear the flag.
            if (accountInfo.isPasswordMd5()) {
                passwordEdit.setText("********");
                passwordEdit.setTag(accountInfo.getPassword());
                loginParam.setPwdAlreadyMd5(true);
            } else {
                passwordEdit.setText(accountInfo.getPassword());
                loginParam.setPwdAlreadyMd5(false);
            }

            updateAvatar(accountInfo.getAccount());

        } else {
            avatarImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.info("onActivityResult resultCode-->" + resultCode);
        // Only RESULT_OK refreshes the login state; any other result leaves the form as it is.
        if (resultCode == Activity.RESULT_OK) {
            onLoginRefresh();
        }
    }

    /**
     * Holds pending values for onViewStateRestored, which applies them once and sets them back to
     * null; null means nothing to restore.
     */
    private boolean firstLoad = true;
    private String savedPassword = null;
    private String savedAccount = null;

    /**
     * savedPassword becomes an empty string with the flag cleared, so the next restore empties the
     * password field; a null account leaves any earlier pending account in place.
     */
    public void setPendingAccount(String account) {
        savedPassword = "";
        loginParam.setPwdAlreadyMd5(false);

        if (account != null) {
            savedAccount = account;
        }
    }

    /**
     * Queues the account, its password and its flag for the next restore. An avatar is added only
     * when the account has none mapped yet and the URL passes isHttpUrl, so an existing URL is
     * never replaced.
     */
    public void rememberAccount(AccountInfo accountInfo) {
        savedAccount = accountInfo.getAccount();
        savedPassword = accountInfo.getPassword();
        loginParam.setPwdAlreadyMd5(accountInfo.isPasswordMd5());

        if (!accountAvatarMap.containsKey(accountInfo.getAccount()) && Validator.isHttpUrl(accountInfo.getAvatar())) {
            accountAvatarMap.put(accountInfo.getAccount(), accountInfo.getAvatar());
        }

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Runs while the text watchers are detached (they are added in onResume), so filling both
        // fields here does not clear the password.
        super.onViewStateRestored(savedInstanceState);

        if (savedAccount != null) {
            accountEdit.setText(savedAccount);
            savedAccount = null;
        }

        if (savedPassword != null) {
            // The flag set by setPendingAccount, rememberAccount or an earlier fill decides
            // whether the pending value goes into the tag behind the mask or into the text.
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

        // The tag value is copied out before the view goes away, so onViewStateRestored can put it
        // back behind the mask.
        if (loginParam.isPwdAlreadyMd5()) {
            savedPassword = (String) passwordEdit.getTag();
        }

        accountEdit.removeTextChangedListener(accountWatcher);
        passwordEdit.removeTextChangedListener(passwordWatcher);

    }

    /**
     * The first edit to a masked password empties the whole field and clears the flag. For
     * example, with the mask shown and "a" typed, this sets ignoreChange, clears the flag and
     * calls setText(""); the nested call triggered by setText sees ignoreChange, resets it and
     * returns, leaving an empty field.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        // Skips the change caused by clearing the masked password below
        private boolean ignoreChange = false;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (ignoreChange) {
                ignoreChange = false;
                return;
            }

            if (loginParam.isPwdAlreadyMd5()) {
                ignoreChange = true;
                loginParam.setPwdAlreadyMd5(false);
                passwordEdit.setText("");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Any change to the account text empties the password field. If that field was masked,
     * passwordWatcher also clears the flag, so a password from the previous account is never sent
     * with a new one.
     */
    private TextWatcher accountWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            passwordEdit.setText("");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Visible only when the field has text and focus, matching the focus listener.
            clearInputIcon.setVisibility(s.length() > 0 && accountEdit.hasFocus() ? View.VISIBLE : View.GONE);

            String account = s.toString();
            updateAvatar(account);
        }
    };

    /**
     * Shows the mapped URL with ml_ic_default_avatar as the placeholder drawable; accounts without
     * a mapped URL, the empty string included, hide the image.
     */
    private void updateAvatar(String account) {
        if (accountAvatarMap.containsKey(account)) {
            avatarImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(accountAvatarMap.get(account),
                    avatarImage, Integer.valueOf(ResourceUtil.getDrawableId("ml_ic_default_avatar")));
        } else {
            avatarImage.setVisibility(View.GONE);
        }
    }

    /**
     * Called when the account list closes; undoes the line colour, hidden area and arrow state set
     * in showAccountList.
     */
    @Override
    public void onDismiss() {
        splitLine.setBackgroundColor(ResourceUtil.getColor3(activity,"ml_line_loginUi_input"));
        hideAreaView.setVisibility(View.VISIBLE);
        accountArrow.setSelected(false);
    }

    @Override
    public void onAddAccount() {
        ((AtyLoginRegister) activity).getController().showHistory();
    }

    @Override
    public void onAccountSelected(AccountInfo ai) {
        accountEdit.setText(ai.getAccount());
        accountEdit.setSelection(accountEdit.getText().length());
        passwordEdit.setText(ai.getDisplayPassword());
        passwordEdit.setTag(ai.getPassword());
        loginParam.setPwdAlreadyMd5(ai.isPasswordMd5());
    }

    @Override
    public void onAccountDelete(AccountInfo ai) {
        // The fields are cleared only when the deleted account is the one on screen; the catch
        // covers getAccount returning null.
        try {
            if (ai.getAccount().equals(accountEdit.getText().toString())) {
                accountEdit.setText("");
                passwordEdit.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LoginPresenter loginPresenter = new LoginPresenter(this);

    @Override
    public void onSuccess() {
        onLoginRefresh();
    }

    /**
     * Every failure first makes the window visible again. State code 6 shows the reused error
     * dialog unless it is already showing, 104 shows a bottom popup with the message that closes
     * after 5000 ms, and any other code shows the message as a long toast.
     */
    @Override
    public void onFailure(int stateCode, String msg) {
        Logger.error(">>>>>>>>onLoginFailure");
        activity.getWindow().getDecorView().setVisibility(View.VISIBLE);
        if (stateCode == 6) {
            if (loadingDialog == null) {
                loadingDialog = new AccountErrorDialog(activity);
            }

            if (!loadingDialog.isShowing()) {
                loadingDialog.canShow();
            }
        } else if (stateCode == 104) {
            SimulatorDisabledPopupWindow popupWindow = new SimulatorDisabledPopupWindow();
            popupWindow.setContent(msg);
            popupWindow.setContactListener(new SimulatorDisabledPopupWindow.ContactClickListener() {
                @Override
                public void onContactClick(SimulatorDisabledPopupWindow window) {
                    // loginParam still holds the account from the failed attempt, since doLogin
                    // set it before calling the presenter.
                    AppUtils2.IntentUtils.openUrl(activity,
                            AppConfig.buildAccountRemarkUrl(msg, loginParam.getAccount()));
                }
            });
            popupWindow.dismissDelayed(5000L);
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        } else {
            ToastUtil.showLong(msg);
        }
    }
}
