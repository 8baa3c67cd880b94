/*
 * Phone-number login form with an area-code spinner, account and password fields, an avatar and a
 * history-list arrow, all kept in step with the shared login parameters in
 * SdkGlobals.loginContext.primaryChannel. Construction inflates the layout, registers an SDK event
 * receiver and starts an asynchronous load of area codes. When the codes arrive,
 * refreshAccountFields fills the fields from the stored account. Two TextWatchers copy user edits
 * back into primaryChannel and are detached around programmatic fills. Event handlers for account
 * selection, deletion, history selection and password reset change primaryChannel and then
 * re-render through refreshAccountFields.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.entity.AccountInfo;
import com.talvinix.vvsdk.event.EventPublisher;
import com.talvinix.vvsdk.event.SDKEventReceiver;
import com.talvinix.vvsdk.event.Subscribe;
import com.talvinix.vvsdk.h.model.LoginParams;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.session.SdkGlobals;
import com.talvinix.vvsdk.ui.adapter.PhoneAreaCodeAdapter;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ThreadUtils;
import com.talvinix.vvsdk.util.Validator;
import com.talvinix.vvsdk.util.image.ImageLoader;
import com.tormevex.sdk.c.a.b.a;
import com.tormevex.sdk.c.c.c.e;
import com.tormevex.sdk.open.SQPlatform;

import java.util.List;

public class MobileAccountLoginView extends LinearLayout implements View.OnClickListener {
    private EditText passwordInput;
    private EditText accountInput;
    private Spinner areaSpinner;
    private PhoneAreaCodeAdapter areaAdapter;
    private ImageView avatarImage;
    private ImageView accountArrow;
    private ImageView clearButton;
    /**
     * Set by the spinner listener and by the area-code load; it becomes null when the spinner
     * reports no selection.
     */
    private String selectedAreaCode = null;
    private View lineSplit;

    public MobileAccountLoginView(Context context) {
        this(context, null);
    }

    public MobileAccountLoginView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MobileAccountLoginView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Logger.warn("创建MobileAccountLoginView对象");
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        // In the layout editor preview no layout is inflated and initViews is skipped, so no
        // receiver is registered.
        if (isInEditMode()) {
            return;
        }

        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ml_view_phone_login"), this);


        initViews();
    }

    private void initViews() {
        //通过 EventPublisher的 publish来触发事件。
        SQPlatform.defaultSdk().registerSDKEventReceiver(eventReceiver);

        passwordInput = (EditText) findViewById(ResourceUtil.getIdResource("edit_password4PhoneLogin"));
        avatarImage = (ImageView) findViewById(ResourceUtil.getIdResource("iv_avatar4PhoneLogin"));
        accountArrow = (ImageView) findViewById(ResourceUtil.getIdResource("iv_accountListArrow4PhoneLogin"));
        accountInput = (EditText) findViewById(ResourceUtil.getIdResource("edit_account4PhoneLogin"));
        clearButton = (ImageView) findViewById(ResourceUtil.getIdResource("iv_clearInput4PhoneLogin"));
        lineSplit = findViewById(ResourceUtil.getIdResource("v_line_split"));


        clearButton.setOnClickListener(this);
        accountArrow.setOnClickListener(this);
        // The clear button shows only while the account field has focus and non-empty text;
        // afterTextChanged applies the same rule while typing. On gaining focus the cursor also
        // jumps to the end of the text.
        accountInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(accountInput.getText().toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                    accountInput.setSelection(accountInput.getText().length());
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        areaSpinner = (Spinner) findViewById(ResourceUtil.getIdResource("spinner_area_num"));
        areaAdapter = new PhoneAreaCodeAdapter(getContext());
        areaSpinner.setAdapter(areaAdapter);
        // The adapter item at the chosen position is taken as the area code; setSelection in
        // setSelectPhoneAreaCode changes the selection this listener tracks.
        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedAreaCode = (String) areaAdapter.getItem(i);
                Logger.warn("onItemSelected:" + selectedAreaCode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                selectedAreaCode = null;
                Logger.warn("onNothingSelected:" + selectedAreaCode);
            }
        });

        // The two callbacks run in chain order. The first replaces the adapter items and
        // preselects the first code. The second calls refreshAccountFields, which fills a stored
        // account only when the adapter already has items, so the order matters.
        AppConfig.loadPhoneAreaCodes()
                .a(a.a())
                .c(new e<List<String>>() {
                    @Override
                    public void a(List<String> t) {
                        areaAdapter.replaceItems(t, true);
                        selectedAreaCode = t.get(0);
                    }
                })
                .c(new e<List<String>>() {
                    @Override
                    public void a(List<String> t) {
                        refreshAccountFields();
                    }
                }).a(new ApiSubscriber());
    }

    /**
     * The password is logged only as masked or empty, never as its value.
     */
    private void logCachedAccount() {
        DebugLog.logDebug("cache account:" + SdkGlobals.loginContext.primaryChannel.getAccount());
        DebugLog.logDebug("cache pwd:" + (TextUtils.isEmpty(SdkGlobals.loginContext.primaryChannel.getPassword()) ? "" : "******"));
        DebugLog.logDebug("cache pwd md5:" + SdkGlobals.loginContext.primaryChannel.isPwdAlreadyMd5());
        DebugLog.logDebug("cache area:" + SdkGlobals.loginContext.primaryChannel.getPhoneAreaCode());
    }

    /**
     * With no stored account only the avatar is hidden and the field text is left as it is.
     * Otherwise the account, password, area code and avatar all come from primaryChannel.
     */
    private void refreshAccountFields() {
        logCachedAccount();
        //先移除监听，避免 setText 触发 TextWatcher 回写登录参数
        accountInput.removeTextChangedListener(accountWatcher);
        passwordInput.removeTextChangedListener(passwordWatcher);

        if (TextUtils.isEmpty(SdkGlobals.loginContext.primaryChannel.getAccount())) {
            avatarImage.setVisibility(View.GONE);
        } else {

            if (areaAdapter == null || areaAdapter.getItems().size() <= 0) return;

            accountInput.setText(SdkGlobals.loginContext.primaryChannel.getAccount());
            // A password flagged as MD5 is shown as eight asterisks instead of the stored value;
            // passwordWatcher clears them on the first edit.
            passwordInput.setText(SdkGlobals.loginContext.primaryChannel.isPwdAlreadyMd5() ? "********" : SdkGlobals.loginContext.primaryChannel.getPassword());

            setSelectPhoneAreaCode(SdkGlobals.loginContext.primaryChannel.getPhoneAreaCode());
            loadAvatar(SdkGlobals.loginContext.primaryChannel.getAccount());
        }

        accountInput.addTextChangedListener(accountWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
    }

    /**
     * After MD5 asterisks the first edit clears the MD5 flag and empties the field. ignoreNext
     * swallows the change caused by that setText(""), so the empty text is not saved. For example,
     * typing "a" over the asterisks leaves an empty field, and the next key "b" stores "b". With
     * no MD5 flag, each change copies the whole text into the password.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        private boolean ignoreNext = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            DebugLog.logVerbose("onTextChanged pwd-----> " + s.length());

            if (ignoreNext) {
                ignoreNext = false;
                return;
            }
            if (SdkGlobals.loginContext.primaryChannel.isPwdAlreadyMd5()) {
                ignoreNext = true;

                SdkGlobals.loginContext.primaryChannel.setPwdAlreadyMd5(false);
                passwordInput.setText("");
            } else {

                SdkGlobals.loginContext.primaryChannel.setPassword(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Any account edit empties the password field, and that setText passes through
     * passwordWatcher. With a plain password this stores an empty password in primaryChannel; with
     * an MD5 password it clears the flag instead.
     */
    private TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            passwordInput.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
            clearButton.setVisibility(s.length() > 0 && accountInput.hasFocus() ? View.VISIBLE : View.GONE);
            String acc = s.toString();
            SdkGlobals.loginContext.primaryChannel.setAccount(acc);

            loadAvatar(acc);
        }
    };

    /**
     * The arrow is marked selected and event 1004 is published; the receiver's handler for event
     * 1000 unselects it again.
     */
    @Override
    public void onClick(View v) {
        if (v == accountArrow) {
            //抽屉拉开，箭头倒转
            accountArrow.setSelected(true);
            EventPublisher.instance().publish(1004);
        } else if (v == clearButton) {
            accountInput.setText("");
        }
    }

    /**
     * Appending a missing code makes the second indexOf find it at the last position. For example,
     * list [a, b] with code c becomes [a, b, c], and position 2 is selected.
     */
    private void setSelectPhoneAreaCode(String areaCode) {
        //检测adapter中是否有该区号，如果没有添加至adapter里面显示
        if (areaAdapter.getItems().indexOf(areaCode) == -1) {
            areaAdapter.getItems().add(areaCode);
            areaAdapter.notifyDataSetChanged();
        }

        int postion = areaAdapter.getItems().indexOf(areaCode);
        areaSpinner.setSelection(postion);
    }

    public View getLineSplit() {
        return lineSplit;
    }

    /**
     * channelParams maps an account to an avatar URL, filled by the history-selection handler. A
     * known account loads its image with the default-avatar drawable id; an unknown account hides
     * the avatar. Exceptions are only printed, so an avatar failure does not interrupt typing.
     */
    private void loadAvatar(String account) {
        try {
            if (SdkGlobals.loginContext.channelParams.containsKey(account)) {
                avatarImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance()
                        .loadImage(SdkGlobals.loginContext.channelParams.get(account), avatarImage, Integer.valueOf(ResourceUtil.getDrawableId("ml_ic_default_avatar")));
            } else {
                avatarImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared object itself, so callers see the same values the watchers and event
     * handlers write.
     */
    public LoginParams getParamLogin() {
        return SdkGlobals.loginContext.primaryChannel;
    }

    /**
     * The watchers are removed before the framework restores child state, so restored text is not
     * written into primaryChannel; only a later refreshAccountFields adds them back.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        accountInput.removeTextChangedListener(accountWatcher);
        passwordInput.removeTextChangedListener(passwordWatcher);
        super.onRestoreInstanceState(state);
        Logger.warn("onRestoreInstanceState");
    }

    @Nullable
    @Override
    protected Parcelable onSaveInstanceState() {
        Logger.warn("onSaveInstanceState");
        return super.onSaveInstanceState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.warn("onAttachedToWindow()");

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.warn("onDetachedFromWindow()");
    }


    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
        @Subscribe(event = 1000)
        void onAccountListWindowDismiss() {
            if (!SdkGlobals.loginContext.isLoggedIn()) {
                return;
            }
            lineSplit.setBackgroundColor(ResourceUtil.getColor3(ActivityTracker.getApplication(), "ml_line_loginUi_input"));
            accountArrow.setSelected(false);
        }

        @Subscribe(event = 1002)
        void onAccountSelected(AccountInfo account) {
            if (!SdkGlobals.loginContext.isLoggedIn()) {
                return;
            }
            // The selection is written into primaryChannel first, because refreshAccountFields
            // reads only from there.
            SdkGlobals.loginContext.primaryChannel.setAccount(account.getAccount());
            SdkGlobals.loginContext.primaryChannel.setPhoneAreaCode(account.getPhoneAreaCode());

            SdkGlobals.loginContext.primaryChannel.setPassword(account.getPassword());
            SdkGlobals.loginContext.primaryChannel.setPwdAlreadyMd5(account.isPasswordMd5());

            refreshAccountFields();
        }

        @Subscribe(event = 1003)
        void onAccountDeleted(AccountInfo accountToDelete) {
            if (!SdkGlobals.loginContext.isLoggedIn()) {
                return;
            }
            try {
                // Fields are cleared only when the deleted account is the one currently typed;
                // clearing the account runs accountWatcher, which stores the empty account.
                if (accountToDelete.getAccount().equals(accountInput.getText().toString())) {
                    accountInput.setText("");
                    passwordInput.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Subscribe(event = 1005)
        public void onHistoryAccountSelected(AccountInfo accountInfo) {
            if (!SdkGlobals.loginContext.isLoggedIn()) {
                return;
            }
            Logger.error("选择了历史列表账号: " + accountInfo.toString());

            SdkGlobals.loginContext.primaryChannel.setAccount(accountInfo.getAccount());
            SdkGlobals.loginContext.primaryChannel.setPhoneAreaCode(accountInfo.getPhoneAreaCode());

            SdkGlobals.loginContext.primaryChannel.setPassword(accountInfo.getPassword());
            SdkGlobals.loginContext.primaryChannel.setPwdAlreadyMd5(accountInfo.isPasswordMd5());

            //将选择的头像URL储存到内存之中
            if (!SdkGlobals.loginContext.channelParams.containsKey(accountInfo.getAccount()) && Validator.isHttpUrl(accountInfo.getAvatarUrl())) {
                // An avatar URL already cached for the account is kept; a new one is stored only
                // if Validator.isHttpUrl accepts it.
                SdkGlobals.loginContext.channelParams.put(accountInfo.getAccount(), accountInfo.getAvatarUrl());
            }

            // The refresh runs on the main thread 200 ms later, and a failure inside it is only
            // printed.
            ThreadUtils.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        refreshAccountFields();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200L);
        }


        //从忘记密码回来后，重新设置账号和区号并清空密码
        @Subscribe(event = 1006)
        public void onResetPasswordSuccess(String account, String prefix) {
            Logger.info("========onResetPasswordSuccess=========");
            logCachedAccount();
            // The password is emptied and the MD5 flag cleared, so the refresh shows an empty
            // password field for the returned account and area code.
            SdkGlobals.loginContext.primaryChannel.setAccount(account);
            SdkGlobals.loginContext.primaryChannel.setPhoneAreaCode(prefix);
            SdkGlobals.loginContext.primaryChannel.setPassword("");
            SdkGlobals.loginContext.primaryChannel.setPwdAlreadyMd5(false);

            ThreadUtils.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        refreshAccountFields();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200L);
        }
    };
}
