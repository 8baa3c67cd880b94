/*
 * Presents a phone-number-and-password login form whose values live in the shared
 * SdkGlobals.ConfigState.primaryChannel params rather than in this view. Construction inflates the
 * layout, registers an SDK event receiver, fills the area-code spinner from AppConfig and then
 * copies the cached account into the inputs through refreshAccountFields. Text watchers write user
 * edits back into primaryChannel, and handlers for account-list events update primaryChannel and
 * call refreshAccountFields again. refreshAccountFields detaches the watchers while it sets text
 * and reattaches them afterwards, so filling the form in code does not clear the password or
 * rewrite the account.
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
import android.widget.Spinner;

import com.talvinix.vvsdk.model2.AccountInfo;
import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.event.EventPublisher;
import com.talvinix.vvsdk.event.SDKEventReceiver;
import com.talvinix.vvsdk.event.Subscribe;
import com.talvinix.vvsdk.h.model.LoginParams;
import com.talvinix.vvsdk.util.image.ImageLoader;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.session.SdkGlobals;
import com.talvinix.vvsdk.ui.adapter.PhoneAreaCodeAdapter;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ThreadUtils;
import com.talvinix.vvsdk.util.Validator;
import com.tormevex.sdk.rx.android.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import com.tormevex.sdk.open.SQPlatform;

import java.util.List;

/**
 * 展示手机号+密码登录的View
 */
public class MobileAccountLoginView extends LinearLayout implements View.OnClickListener
{
    private EditText passwordInput;
    private EditText accountInput;
    private ImageView avatarImage;
    private ImageView accountArrow;
    private ImageView clearButton;
    private Spinner areaSpinner;
    private View lineSplit;
    
    public MobileAccountLoginView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        Logger.warn("创建MobileAccountLoginView对象");
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        if (isInEditMode())
        {//在AndroidStudio中编辑时无法获取资源
            return;
        }
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ml_view_phone_login"), this);
        initViews();
    }
    
    public MobileAccountLoginView(Context context)
    {
        this(context, null);
    }
    
    public MobileAccountLoginView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    
    private void initViews()
    {
        // Registers the handlers defined in eventReceiver, so this instance reacts to account-list
        // events from here on.
        SQPlatform.defaultSdk().registerSDKEventReceiver(eventReceiver);
        passwordInput = (EditText) findViewById(ResourceUtil.getIdResource("edit_password4PhoneLogin"));
        avatarImage = (ImageView) findViewById(ResourceUtil.getIdResource("iv_avatar4PhoneLogin"));
        accountArrow = (ImageView) findViewById(ResourceUtil.getIdResource("iv_accountListArrow4PhoneLogin"));
        accountInput = (EditText) findViewById(ResourceUtil.getIdResource("edit_account4PhoneLogin"));
        clearButton = (ImageView) findViewById(ResourceUtil.getIdResource("iv_clearInput4PhoneLogin"));
        lineSplit = findViewById(ResourceUtil.getIdResource("v_line_split"));
        
        clearButton.setOnClickListener(this);
        accountArrow.setOnClickListener(this);
        // The clear button shows only while the account box is focused and not empty. Gaining
        // focus also moves the cursor to the end of the text.
        accountInput.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {

                if (hasFocus && !TextUtils.isEmpty(accountInput.getText().toString()))
                {
                    clearButton.setVisibility(View.VISIBLE);
                    accountInput.setSelection(accountInput.getText().length());
                } else
                {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        areaSpinner = (Spinner) findViewById(ResourceUtil.getIdResource("spinner_area_num"));
        // The adapter starts empty; its items arrive from AppConfig below.
        areaAdapter = new PhoneAreaCodeAdapter(getContext());
        areaSpinner.setAdapter(areaAdapter);
        areaSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id)
            {
                // Tracks the spinner's choice; it is set to null when nothing is selected.
                selectedAreaCode = (String) areaAdapter.getItem(position);
                Logger.warn("onItemSelected:" + selectedAreaCode);
            }
            
            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent)
            {
                selectedAreaCode = null;
                Logger.warn("onNothingSelected:" + selectedAreaCode);
            }
            
        });
        //========================加载手机号所在地区信息==================:
        AppConfig.getAreaCodes().observeOn(Schedulers.mainThread()).doOnNext(new Consumer<List<String>>()
        {
            @Override
            public void accept(List<String> list)
            {
                areaAdapter.replaceItems(list, true);
                selectedAreaCode = list.get(0);
            }
        }).doOnNext(new Consumer<List<String>>()
        {
            @Override
            public void accept(List<String> list)
            {
                refreshAccountFields();
            }
        }).subscribe(new ApiSubscriber());
    }
    
    
    private PhoneAreaCodeAdapter areaAdapter;
    /**
     * Area code picked in the spinner. It is null until the list loads and whenever nothing is
     * selected.
     */
    private String selectedAreaCode = null;
    
    
    /**
     * Writes the cached login params to the debug log. A non-empty password appears only as six
     * asterisks.
     */
    private void logCachedAccount()
    {
        DebugLog.logDebug("cache account:" + SdkGlobals.ConfigState.primaryChannel.getAccount());
        DebugLog.logDebug("cache pwd:" + (TextUtils.isEmpty(SdkGlobals.ConfigState.primaryChannel.getPassword()) ? "" : "******"));
        DebugLog.logDebug("cache pwd md5:" + SdkGlobals.ConfigState.primaryChannel.isPwdAlreadyMd5());
        DebugLog.logDebug("cache area:" + SdkGlobals.ConfigState.primaryChannel.getPhoneAreaCode());
    }
    
    /**
     * Copies primaryChannel into the inputs. The watchers are removed first because setting the
     * account text would otherwise clear the password box and rewrite primaryChannel, and setting
     * the password text would be treated as user input.
     */
    private void refreshAccountFields(){
        logCachedAccount();
        accountInput.removeTextChangedListener(accountWatcher);
        passwordInput.removeTextChangedListener(passwordWatcher);
        // With no cached account, only the avatar is hidden; the inputs keep whatever they hold.
        if (TextUtils.isEmpty(SdkGlobals.ConfigState.primaryChannel.getAccount()))
        {
            avatarImage.setVisibility(View.GONE);
        } else
        {
            // Nothing is filled until the area codes are loaded, since setSelectPhoneAreaCode
            // reads the adapter's items; the load started in initViews calls this method again
            // once they arrive.
            if (areaAdapter == null || areaAdapter.getItems().size() <= 0)
            {
                return;
            }
            accountInput.setText(SdkGlobals.ConfigState.primaryChannel.getAccount());
            // An already-hashed password is shown as eight asterisks, never as the hash itself.
            // passwordWatcher treats any later edit of that placeholder as a reset.
            passwordInput.setText(SdkGlobals.ConfigState.primaryChannel.isPwdAlreadyMd5() ? "********" : SdkGlobals.ConfigState.primaryChannel.getPassword());
            setSelectPhoneAreaCode(SdkGlobals.ConfigState.primaryChannel.getPhoneAreaCode());
            loadAvatar(SdkGlobals.ConfigState.primaryChannel.getAccount());
        }
        accountInput.addTextChangedListener(accountWatcher);       //======================此语句之后不可再对账号框赋值==============
        passwordInput.addTextChangedListener(passwordWatcher);
    }
    
    
    /**
     * Each handler is matched to an event by the number in its Subscribe annotation. Every handler
     * except onResetPasswordSuccess returns at once unless isLoggedIn is true.
     */
    private SDKEventReceiver eventReceiver = new SDKEventReceiver()
    {
        
        @Subscribe(event = 1000)
        void onAccountListWindowDismiss()
        {
            if (!SdkGlobals.ConfigState.isLoggedIn())
            {
                return;
            }
            // Restores the divider to its input-line colour and clears the arrow's selected state,
            // which onClick set when the list was opened.
            lineSplit.setBackgroundColor(ResourceUtil.getColor3(ActivityTracker.getApplication(), "ml_line_loginUi_input"));
            accountArrow.setSelected(false);
        }
        
        @Subscribe(event = 1002)
        void onAccountSelected(AccountInfo accountInfo)
        {
            if (!SdkGlobals.ConfigState.isLoggedIn())
            {
                return;
            }
            //========================应用选中的账号信息======================:
            SdkGlobals.ConfigState.primaryChannel.setAccount(accountInfo.getAccount());
            SdkGlobals.ConfigState.primaryChannel.setPhoneAreaCode(accountInfo.getCountryCode());
            SdkGlobals.ConfigState.primaryChannel.setPassword(accountInfo.getPassword());
            SdkGlobals.ConfigState.primaryChannel.setPwdAlreadyMd5(accountInfo.isPasswordMd5());
            // The watchers are detached inside refreshAccountFields, so these values are shown
            // without the password being cleared.
            refreshAccountFields();
        }
        
        @Subscribe(event = 1003)
        void onAccountDeleted(AccountInfo accountInfo)
        {
            if (!SdkGlobals.ConfigState.isLoggedIn())
            {
                return;
            }
            try
            {
                // The inputs are cleared only when the deleted account is the one currently typed.
                // Any exception here, such as a null account, is printed and ignored.
                if (accountInfo.getAccount().equals(accountInput.getText().toString()))
                {
                    accountInput.setText("");
                    passwordInput.setText("");
                    // 删除了当前账号, 将账号拿掉
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        @Subscribe(event = 1005)
        public void onHistoryAccountSelected(AccountInfo accountInfo)
        {
            if (!SdkGlobals.ConfigState.isLoggedIn())
            {
                return;
            }
            Logger.error("选择了历史列表账号: " + accountInfo.toString());
            SdkGlobals.ConfigState.primaryChannel.setAccount(accountInfo.getAccount());
            SdkGlobals.ConfigState.primaryChannel.setPhoneAreaCode(accountInfo.getCountryCode());
            SdkGlobals.ConfigState.primaryChannel.setPassword(accountInfo.getPassword());
            SdkGlobals.ConfigState.primaryChannel.setPwdAlreadyMd5(accountInfo.isPasswordMd5());
            // An avatar URL is cached for the account only when none is stored yet and Validator
            // accepts it as an http URL; loadAvatar later reads this map.
            if(!SdkGlobals.ConfigState.channelParams.containsKey(accountInfo.getAccount()) && Validator.isHttpUrl(accountInfo.getAvatar())){
                SdkGlobals.ConfigState.channelParams.put(accountInfo.getAccount(), accountInfo.getAvatar());
            }
            // The refresh is posted to the main thread 200 ms later instead of running here, and
            // any exception inside it is printed and swallowed.
            ThreadUtils.postToMainDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        refreshAccountFields();
                    } catch (Exception ie)
                    {
                        ie.printStackTrace();
                    }
                }
            }, 200);
        }
    
    
        @Subscribe(event = 1006)
        public void onResetPasswordSuccess(String account, String phoneAreaCode)
        {
            Logger.info("========onResetPasswordSuccess=========");
            logCachedAccount();
            // Not gated on login state. It stores the account and area code, empties the password
            // and marks it as plain text, so after the delayed refresh the form shows the account
            // with a blank password.
            SdkGlobals.ConfigState.primaryChannel.setAccount(account);
            SdkGlobals.ConfigState.primaryChannel.setPhoneAreaCode(phoneAreaCode);
            SdkGlobals.ConfigState.primaryChannel.setPassword("");
            SdkGlobals.ConfigState.primaryChannel.setPwdAlreadyMd5(false);
            ThreadUtils.postToMainDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        refreshAccountFields();
                    } catch (Exception ie)
                    {
                        ie.printStackTrace();
                    }
    
                }
            }, 200);
        }
    
    };
    
    
    @Override
    public void onClick(View v)
    {
        // The arrow is marked selected and event 1004 is published; the handler for event 1000
        // clears the selection.
        if (v == accountArrow)
        {
            accountArrow.setSelected(true);
            EventPublisher.instance().publish(1004);
        } else if (v == clearButton)
        {
            // While accountWatcher is attached, clearing the account text also empties the
            // password box and primaryChannel's account.
            accountInput.setText("");
        }
        
    }
    
    /**
     * Keeps primaryChannel's password in step with the box. When the stored password is a hash,
     * the first edit wipes the box and switches the flag to plain text instead of storing
     * anything, and suppressNext swallows the onTextChanged fired by that wipe. For example, if
     * the user types one character over the asterisk placeholder, that character is lost and the
     * box ends up empty; typing after that is stored as plain text.
     */
    private TextWatcher passwordWatcher = new TextWatcher()
    {
        private boolean suppressNext = false;
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            DebugLog.logInfo("onTextChanged pwd-----> " + (s.length() > 0 ? "******" : ""));
            if (suppressNext)
            {
                suppressNext = false;
                return;
            }
            if (SdkGlobals.ConfigState.primaryChannel.isPwdAlreadyMd5())
            {
                suppressNext = true;
                SdkGlobals.ConfigState.primaryChannel.setPwdAlreadyMd5(false);
                passwordInput.setText("");
            } else
            {
                SdkGlobals.ConfigState.primaryChannel.setPassword(s.toString());
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        
        }
        
        @Override
        public void afterTextChanged(Editable s)
        {
        
        }
    };
    
    /**
     * Any change to the account text empties the password box. afterTextChanged then stores the
     * new account, shows the clear button only while the box is focused and non-empty, and reloads
     * the avatar for that account.
     */
    private TextWatcher accountWatcher = new TextWatcher()
    {
        
        
        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count)
        {
            passwordInput.setText("");
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        
        }
        
        @Override
        public void afterTextChanged(Editable s)
        {
            clearButton.setVisibility(s.length() > 0 && accountInput.hasFocus() ? View.VISIBLE : View.GONE);
            final String account = s.toString();
            SdkGlobals.ConfigState.primaryChannel.setAccount(account);
            loadAvatar(account);
        }
    };
    
    /**
     * A code not yet in the list is appended to the adapter's own item list and then selected; a
     * code already present is only selected.
     */
    private void setSelectPhoneAreaCode(String phoneAreaCode)
    {
        if (areaAdapter.getItems().indexOf(phoneAreaCode) == -1)
        {
            areaAdapter.getItems().add(phoneAreaCode);
            areaAdapter.notifyDataSetChanged();
        }
        int pos = areaAdapter.getItems().indexOf(phoneAreaCode);
        areaSpinner.setSelection(pos);
    }
    
    public View getLineSplit()
    {
        return lineSplit;
    }
    
    /**
     * The avatar is shown only for accounts with an entry in channelParams, loading that URL with
     * the default avatar drawable id passed in; accounts without an entry hide it. Exceptions are
     * printed and ignored.
     */
    private void loadAvatar(String account)
    {
        try
        {
            if (SdkGlobals.ConfigState.channelParams.containsKey(account))
            {
                avatarImage.setVisibility(VISIBLE);
                ImageLoader.getInstance().displayImage(SdkGlobals.ConfigState.channelParams.get(account), avatarImage, ResourceUtil.getDrawableId("ml_ic_default_avatar"));
            } else
            {
                avatarImage.setVisibility(GONE);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the shared params object itself, so the caller also sees later edits made through
     * the watchers.
     */
    public LoginParams getParamLogin()
    {
        return SdkGlobals.ConfigState.primaryChannel;
    }
    
    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // Both watchers are detached before the framework restores the child text, so restored
        // values do not clear the password or overwrite primaryChannel. Only the next
        // refreshAccountFields call reattaches them.
        accountInput.removeTextChangedListener(accountWatcher);
        passwordInput.removeTextChangedListener(passwordWatcher);
        super.onRestoreInstanceState(state);
        Logger.warn("onRestoreInstanceState");
    }
    
    @Nullable
    @Override
    protected Parcelable onSaveInstanceState()
    {
        Logger.warn("onSaveInstanceState");
        return super.onSaveInstanceState();
    }
    
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        Logger.warn("onAttachedToWindow()");
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        Logger.warn("onDetachedFromWindow()");
    }
    
}
