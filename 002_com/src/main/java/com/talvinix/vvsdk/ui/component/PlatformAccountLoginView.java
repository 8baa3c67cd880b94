/*
 * A login form with account and password fields that reads from and writes to the shared login
 * parameters in SdkGlobals.configState.secondaryChannel. Construction inflates the layout and
 * binds the child views. It then registers an event receiver and calls restoreCachedAccount, which
 * fills the fields while the text watchers are detached and then reattaches them. After that,
 * typing writes straight back into the shared parameters. The account watcher also empties the
 * password and refreshes the avatar from channelParams, a map from account name to image URL.
 * Account-list events (1000, 1002, 1003, 1005) update the shared parameters or the fields, and
 * clicking the arrow publishes 1004 to open that list.
 */
package com.talvinix.vvsdk.ui.component;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvinix.vvsdk.account.AccountInfo;
import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.event.EventPublisher;
import com.talvinix.vvsdk.event.SDKEventReceiver;
import com.talvinix.vvsdk.event.Subscribe;
import com.talvinix.vvsdk.h.model.LoginParams;
import com.talvinix.vvsdk.session.SdkGlobals;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.Validator;
import com.talvinix.vvsdk.util.image.ImageLoader;
import com.tormevex.sdk.open.SQPlatform;

public class PlatformAccountLoginView extends LinearLayout implements View.OnClickListener {
    private EditText accountInput;
    private ImageView accountArrow;
    private ImageView avatarView;
    private EditText passwordInput;
    private ImageView clearButton;            // 清除输入框的图标
    private View lineSplit;


    public PlatformAccountLoginView(Context context) {
        this(context, null);
    }

    public PlatformAccountLoginView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlatformAccountLoginView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 默认子元素的摆放
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        // In the layout editor the method returns before inflating, so every field stays null and
        // no event receiver is registered.
        if (isInEditMode()) return;

        // Inflating with this as the root attaches the children directly to this view, which is
        // why initViews can find them with findViewById.
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ml_view_platform_login"), this);

        initViews();
    }


    public View getLineSplit() {
        return lineSplit;
    }

    private void initViews() {
        // Field initializers run before the constructor body, so eventReceiver is already built
        // here. Every instance created outside edit mode registers its own receiver.
        SQPlatform.defaultSdk().registerSDKEventReceiver(eventReceiver);

        accountInput  = (EditText) findViewById(ResourceUtil.getViewId("edit_account"));
        passwordInput = (EditText) findViewById(ResourceUtil.getViewId("edit_password"));
        accountArrow  = (ImageView) findViewById(ResourceUtil.getViewId("iv_accountListArrow"));
        avatarView    = (ImageView) findViewById(ResourceUtil.getViewId("iv_avatar"));
        clearButton   = (ImageView) findViewById(ResourceUtil.getViewId("iv_clearInput"));
        lineSplit     = findViewById(ResourceUtil.getViewId("v_line_split"));

        clearButton.setOnClickListener(this);
        accountArrow.setOnClickListener(this);

        accountInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon is shown only when the account field gains focus with text in it.
                // The cursor then moves to the end of the text.
                if (hasFocus && !TextUtils.isEmpty(accountInput.getText().toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                    accountInput.setSelection(accountInput.getText().length());
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });


        // This must run last because it writes into views that the lines above have just looked
        // up.
        restoreCachedAccount();
    }


    /**
     * Mirrors the password field into the shared parameters, with special handling for the
     * asterisk placeholder shown for an already-hashed password.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        private boolean ignoreNextChange = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // This consumes the single callback fired by the setText("") at the clearing step
            // below, so that clearing does not go through the setPassword branch.
            if (ignoreNextChange) {
                ignoreNextChange = false;
                return;
            }

            // Example: a restored hashed password shows "********". The first keystroke clears the
            // field and drops the hashed flag, and later keystrokes are stored as typed text.
            if (SdkGlobals.configState.secondaryChannel.isPwdAlreadyMd5()) {
                ignoreNextChange = true;
                SdkGlobals.configState.secondaryChannel.setPwdAlreadyMd5(false);

                passwordInput.setText("");        // 如果是*号占位的密码,那么清空
            } else {
                // The whole current field text is copied on every change, not just the edited
                // part.
                SdkGlobals.configState.secondaryChannel.setPassword(s.toString());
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

            // Any edit to the account empties the password field. That in turn runs
            // passwordWatcher, if it is attached.
            passwordInput.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 作用1.清空按钮
            clearButton.setVisibility(s.length() > 0 && accountInput.hasFocus() ? View.VISIBLE : View.GONE);

            String account = s.toString();

            // 作用2.刷新账号的头像
            SdkGlobals.configState.secondaryChannel.setAccount(account);
            // The account is written to the shared parameters before the avatar lookup, which uses
            // the same name as its key.
            loadAvatar(account);
        }
    };


    private void loadAvatar(String account) {
        // A cached URL for the exact account name shows the avatar, using the default avatar
        // drawable as placeholder. Any other name hides the avatar.
        if (SdkGlobals.configState.channelParams.containsKey(account)) {
            avatarView.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().display(SdkGlobals.configState.channelParams.get(account), avatarView,
                    ResourceUtil.getDrawableId("ml_ic_default_avatar"));
        } else {
            avatarView.setVisibility(View.GONE);
        }
    }


    /**
     * 用缓存的登录参数填充输入框和头像
     */
    private void restoreCachedAccount() {
        DebugLog.logDebug("cache:" + SdkGlobals.configState.secondaryChannel.toString());

        // Both watchers are detached so that the setText calls below do not empty the password,
        // store a half-filled value or trip the placeholder logic. They are reattached at the end.
        accountInput.removeTextChangedListener(accountWatcher);
        passwordInput.removeTextChangedListener(passwordWatcher);



        // With an empty cached account the fields are left as they are and only the avatar is
        // hidden.
        if (TextUtils.isEmpty(SdkGlobals.configState.secondaryChannel.getAccount())) {
            avatarView.setVisibility(View.GONE);
        } else {
            accountInput.setText(SdkGlobals.configState.secondaryChannel.getAccount());

            if (SdkGlobals.configState.secondaryChannel.isPwdAlreadyMd5()) {
                // A hashed password is never put into the field. Eight asterisks stand in for it
                // until the user edits them.
                passwordInput.setText("********");
            } else {
                passwordInput.setText(SdkGlobals.configState.secondaryChannel.getPassword());
            }

            loadAvatar(SdkGlobals.configState.secondaryChannel.getAccount());
        }


        accountInput.addTextChangedListener(accountWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
    }




    /*
     ********************************************************************************************
     *
     *                             生命周期相关的
     *
     ********************************************************************************************
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The watchers are detached so that text the framework restores into the fields does not
        // fire them. This method does not reattach them.
        accountInput.removeTextChangedListener(accountWatcher);
        passwordInput.removeTextChangedListener(passwordWatcher);

        super.onRestoreInstanceState(state);
        Logger.warn("sssd  onRestoreInstanceState");
    }

    @Nullable
    @Override
    protected Parcelable onSaveInstanceState() {
        Logger.warn("sssd onSaveInstanceState");
        return super.onSaveInstanceState();
    }

    /*
     ********************************************************************************************
     *
     *                              对外暴露的业务方法
     *
     ********************************************************************************************
     */
    public LoginParams getParamLogin() {
        // This returns the shared object itself, which the watchers keep in step with the fields.
        return SdkGlobals.configState.secondaryChannel;
    }



    /*
     ********************************************************************************************
     *
     *                               事件处理相关的
     *
     ********************************************************************************************
     */
    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {

        @Subscribe(event = 1000)
        void onAccountListWindowDismiss() {
            // Once logged in, this and every other handler in the receiver ignores its event.
            if (SdkGlobals.configState.isLoggedIn()) return;

            // Resets the divider colour and the arrow's selected state that the arrow click set
            // when the list opened.
            lineSplit.setBackgroundColor(ResourceUtil.getColor(ActivityTracker.getApplication(), "ml_line_loginUi_input"));
            accountArrow.setSelected(false);
        }


        @Subscribe(event = 1002)
        void onAccountSelected(AccountInfo accountLocal) {
            if (SdkGlobals.configState.isLoggedIn()) return;

            // The selected account's name, password and hashed flag replace the shared values.
            // restoreCachedAccount then shows them without the watchers interfering.
            SdkGlobals.configState.secondaryChannel.setAccount(accountLocal.getAccountName());
            SdkGlobals.configState.secondaryChannel.setPassword(accountLocal.getPassword());
            SdkGlobals.configState.secondaryChannel.setPwdAlreadyMd5(accountLocal.isPwdAlreadyMd5());


            restoreCachedAccount();
        }


        @Subscribe(event = 1003)
        void onAccountDeleted(AccountInfo accountLocal) {
            if (SdkGlobals.configState.isLoggedIn()) return;

            try {
                // The fields are cleared only when the deleted name equals the current account
                // text. The catch also covers a null account name.
                if (accountLocal.getAccountName().equals(accountInput.getText().toString())) {
                    accountInput.setText("");
                    passwordInput.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * 玩家选择了历史列表中的一个账号,刷新登录参数并缓存头像地址
         */
        @Subscribe(event = 1005)
        public void onHistoryAccountSelected(AccountInfo accountLocal) {
            if (SdkGlobals.configState.isLoggedIn()) return;

            Logger.error("\u9009\u62e9\u4e86\u5386\u53f2\u5217\u8868\u8d26\u53f7: " + accountLocal.toString());

            // 填充用户名和密码
            SdkGlobals.configState.secondaryChannel.setAccount(accountLocal.getAccountName());
            SdkGlobals.configState.secondaryChannel.setPassword(accountLocal.getPassword());
            SdkGlobals.configState.secondaryChannel.setPwdAlreadyMd5(accountLocal.isPwdAlreadyMd5());

            // An avatar URL is cached only if none exists for that name and Validator.isHttpUrl
            // accepts it. Unlike event 1002, the fields are not refreshed here.
            if (!SdkGlobals.configState.channelParams.containsKey(accountLocal.getAccountName())) {

                if (Validator.isHttpUrl(accountLocal.getAvatarUrl())) {
                    SdkGlobals.configState.channelParams.put(accountLocal.getAccountName(), accountLocal.getAvatarUrl());
                }
            }
        }


    };

    /*
     ********************************************************************************************
     *
     *                                          事件回调
     *
     ********************************************************************************************
     */
    @Override
    public void onClick(View v) {
        if (v == accountArrow) {
            // The arrow stays selected until event 1000 reports that the list window was
            // dismissed.
            accountArrow.setSelected(true);
            EventPublisher.instance().publish(1004);


        } else if (v == clearButton) {
            // Clearing the account runs accountWatcher, which empties the password, stores an
            // empty account and hides the avatar.
            accountInput.setText("");
        }


    }
}
