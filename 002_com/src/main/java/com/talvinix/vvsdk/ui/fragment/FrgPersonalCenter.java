/*
 * Profile tab of the user center. It shows the current account's nickname, user id or good number,
 * login account and VIP label, plus rows for nickname, password, phone, certification, auto login,
 * protocols and account switching. refreshUserInfo draws the account fields at creation and again
 * whenever MessagePoller calls onDataChanged. When the nickname is blank, the presenter is asked
 * to query it. Edit rows show a toast for hosted accounts; otherwise they open screens through the
 * parent FrgMe's navigator and log a label code. Which rows appear is decided once in initViews,
 * from channel, API level, config flags and login type.
 */
package com.talvinix.vvsdk.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvinix.vvsdk.entity.AccountInfo;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.callback.AdCallbacks;
import com.talvinix.vvsdk.config.UserInfoField;
import com.talvinix.vvsdk.presenter.EventReportPresenter;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.session.ChannelChecks;
import com.talvinix.vvsdk.session.MessagePoller;
import com.talvinix.vvsdk.storage.AccountStore;
import com.talvinix.vvsdk.util.image.ImageLoader;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ToastUtil;
import com.talvinix.vvsdk.util.Validator;
import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.ui.activity.AtyMLH5;

/**
 * 个人中心资料tab
 */
public class FrgPersonalCenter extends FrgUserCenterTitleBase implements View.OnClickListener, MessagePoller.MessageChangedListener, AdCallbacks.AdStateCallback {
    /**
     * Presenter failures are ignored; the screen keeps whatever refreshUserInfo last drew.
     */
    @Override
    public void onLoadFailed(ApiError error) {

    }

    /**
     * Built with this fragment as its callback; onActivityCreated uses it only to query a blank
     * nickname.
     */
    private AdCallbacks.AdItemCallback presenter = new EventReportPresenter(this);
    private View rootView;

    private TextView vipFlagText;
    private View vipOptionLayout;

    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because onClick anchors its toasts to this view.
        rootView = inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_personal_center"), null);
        initViews(rootView);
        // Runs after initViews because it writes into the views found there.
        refreshUserInfo();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered once the view exists and removed in onDestroy; while registered,
        // onDataChanged redraws the account fields.
        MessagePoller.addMessageChangedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessagePoller.removeMessageChangedListener(this);
    }

    private View nickNameLayout;
    private View certificationLayout;
    private TextView userIdText;
    private TextView loginAccountText;
    private TextView nickNameText;
    private ImageView serviceMsgFlag;
    private ImageView contactUsIcon;
    private ImageView cuteNumberFlag;
    private TextView sdkVersionText;
    private View modifyPasswordLayout;
    private View modifyPhoneLayout;
    private CheckBox autoLoginSwitch;
    private ViewGroup autoLoginLayout;
    private TextView switchAccountButton;
    private View userProtocolLayout;
    private View privacyProtocolLayout;

    private void initViews(View rootView) {
        initTitle(rootView,"ml_me",false);
        nickNameLayout = rootView.findViewById(ResourceUtil.getIdResource("llyt_nickName"));
        certificationLayout = rootView.findViewById(ResourceUtil.getIdResource("llyt_certification"));
        userProtocolLayout = rootView.findViewById(ResourceUtil.getIdResource("llyt_user_protocol"));
        privacyProtocolLayout = rootView.findViewById(ResourceUtil.getIdResource("llyt_privacy_protocol"));
        userIdText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_userId"));
        loginAccountText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_loginAccount"));
        nickNameText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_nickName"));
        contactUsIcon = (ImageView) rootView.findViewById(ResourceUtil.getIdResource("iv_contactUs"));
        serviceMsgFlag = (ImageView) rootView.findViewById(ResourceUtil.getIdResource("iv_serviceMsgFlag"));
        cuteNumberFlag = (ImageView) rootView.findViewById(ResourceUtil.getIdResource("iv_cuteNumberFlag"));
        sdkVersionText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_sdkVersion"));
        modifyPasswordLayout = rootView.findViewById(ResourceUtil.getIdResource("llyt_modifyPassword"));
        modifyPhoneLayout = rootView.findViewById(ResourceUtil.getIdResource("llyt_modifyPhone"));
        autoLoginSwitch = (CheckBox) rootView.findViewById(ResourceUtil.getIdResource("switch_autoLogin"));
        autoLoginLayout = (ViewGroup) rootView.findViewById(ResourceUtil.getIdResource("lyt_autoLogin"));
        switchAccountButton = (TextView) rootView.findViewById(ResourceUtil.getIdResource("btn_switchAccount"));
        vipFlagText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_vipFlag"));
        vipOptionLayout = rootView.findViewById(ResourceUtil.getIdResource("lyt_vipOption"));

        // Account switching is offered only when AppConfig.isCouponEnabled returns true.
        switchAccountButton.setVisibility(AppConfig.isCouponEnabled() ? View.VISIBLE : View.GONE);
        vipOptionLayout.setOnClickListener(this);
        switchAccountButton.setOnClickListener(this);
        modifyPasswordLayout.setOnClickListener(this);
        modifyPhoneLayout.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);
        certificationLayout.setOnClickListener(this);
        contactUsIcon.setOnClickListener(this);
        vipFlagText.setOnClickListener(this);
        userProtocolLayout.setOnClickListener(this);
        privacyProtocolLayout.setOnClickListener(this);

        // Twsdk hides the VIP, certification and both protocol rows, while Box76 hides only the
        // VIP row.
        if (ChannelChecks.isTwsdk()) {
            vipOptionLayout.setVisibility(View.GONE);
            certificationLayout.setVisibility(View.GONE);
            userProtocolLayout.setVisibility(View.GONE);
            privacyProtocolLayout.setVisibility(View.GONE);
        } else if (ChannelChecks.isBox76()) {
            vipOptionLayout.setVisibility(View.GONE);
        }

        // 低版本隐藏会员功能
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            vipOptionLayout.setVisibility(View.GONE);
        }

        // The value from AppUtils2.getMetaData for SQ_ENVIRONMENT tags the version, compared
        // without regard to case. For example, version 1.0 shows as V1.0 外测 with outer_test, as
        // V1.0 内测 with inner_test, and as plain V1.0 for any other value.
        String sdkVersion = AppConfig.getPlatform().getSdkConfig().getSdkVersion();
        String environType = AppUtils2.getMetaData(activity, "SQ_ENVIRONMENT");
        if ("outer_test".equalsIgnoreCase(environType)) {
            sdkVersion += " 外测";
        } else if ("inner_test".equalsIgnoreCase(environType)) {
            sdkVersion += " 内测";
        }
        sdkVersionText.setText("V" + sdkVersion);

        TextView phoneOptionTipText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_phoneOption"));
        // The phone row label is chosen once here from the bound state, and refreshUserInfo does
        // not update it.
        phoneOptionTipText.setText(AccountManager.isPhoneBound()
                ? ResourceUtil.getString3("ml_unbind_phone")
                : ResourceUtil.getString3("ml_bind_phone"));

        // The auto login row exists only for local logins. Its checked state is read from
        // AccountStore for the current username before the listener is attached, so this initial
        // setChecked neither writes back nor logs 4-7.
        if (AccountManager.isLocalLogin()) {
            boolean autoLogin = AccountStore.getInstance().isAutoLogin(AccountManager.getCurrentAccount().getUsername());
            autoLoginSwitch.setChecked(autoLogin);
            autoLoginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AccountStore.getInstance().setAutoLogin(isChecked);
                    SdkApi.getInstance().logLabel("4-7");
                }
            });
        } else {
            autoLoginLayout.setVisibility(View.GONE);
        }
    }

    public void refreshUserInfo() {
        // Assumes a current account exists.
        AccountInfo accountInfo = AccountManager.getCurrentAccount();
        nickNameText.setText(accountInfo.getNickName());
        // VIP accounts get the ml_goodNumber_id color on their nickname.
        if (accountInfo.isVip()) {
            nickNameText.setTextColor(ResourceUtil.getColor2("ml_goodNumber_id"));
        }
        // With a good number, that number and its icon replace the plain user id; otherwise the
        // icon is hidden and the user id is shown.
        if (AccountManager.hasGoodNumber()) {
            userIdText.setText(accountInfo.getGoodNumber());
            cuteNumberFlag.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().display(accountInfo.getGoodNumberIcon(), cuteNumberFlag, null);
        } else {
            userIdText.setText(accountInfo.getUserId());
            cuteNumberFlag.setVisibility(View.GONE);
        }

        loginAccountText.setText(ResourceUtil.getFormattedString("ml_format_already_login_account",
                accountInfo.getLoginAccount()));
        vipFlagText.setText(AccountManager.getCurrentAccount().isVip() ? "我是VIP" : "开通VIP");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only a blank nickname triggers a presenter query, so accounts that already have one make
        // no request here.
        if (Validator.isBlank(AccountManager.getCurrentAccount().getNickName())) {
            presenter.queryFields(UserInfoField.nickName);
        }
    }

    @Override
    public void onClick(View v) {
        // Nickname, password, certification and phone edits are refused for hosted accounts with
        // the same anchored toast, returning before any navigation or logging. Navigation casts
        // the parent to FrgMe, so this fragment must sit inside one.
        if (v == nickNameLayout) {
            if (AccountManager.isHostedAccount()) {
                ToastUtil.showAnchoredLong("托管订单的账号信息无法修改!", rootView);
                return;
            }
            ((FrgMe) getParentFragment()).getNavigator().showModifyNickName();
            SdkApi.getInstance().logLabel("4-2");
        } else if (v == modifyPasswordLayout) {
            if (AccountManager.isHostedAccount()) {
                ToastUtil.showAnchoredLong("托管订单的账号信息无法修改!", rootView);
                return;
            }
            ((FrgMe) getParentFragment()).getNavigator().showModifyPassword();
            SdkApi.getInstance().logLabel("4-4");
        } else if (v == certificationLayout) {
            if (AccountManager.isHostedAccount()) {
                ToastUtil.showAnchoredLong("托管订单的账号信息无法修改!", rootView);
                return;
            }
            ((FrgMe) getParentFragment()).getNavigator().showCertification();
            SdkApi.getInstance().logLabel("4-6");
        } else if (v == contactUsIcon) {
            // Contact opens AtyMLH5 with type 4 and the default URL, on the game activity.
            AtyMLH5.start(ActivityTracker.getGameActivity(), 4, AppConfig.buildDefaultUrl());
        } else if (v == switchAccountButton) {
            // Logs out with a message for the user, then finishes the hosting activity.
            AccountManager.logout("切换账号中!如切换失败,请重启游戏");
            activity.finish();
        } else if (v == modifyPhoneLayout) {
            if (AccountManager.isHostedAccount()) {
                ToastUtil.showAnchoredLong("托管订单的账号信息无法修改!", rootView);
                return;
            }
            // Unbound accounts go to the bind screen and bound ones to the unbind screen, matching
            // the row label set in initViews.
            if (!AccountManager.isPhoneBound()) {
                ((FrgMe) getParentFragment()).getNavigator().showBindPhone();
            } else {
                ((FrgMe) getParentFragment()).getNavigator().showUnbindPhone();
            }
            SdkApi.getInstance().logLabel("4-5");
        } else if (v == vipFlagText) {
            ((FrgMe) getParentFragment()).getNavigator().showVip();
            SdkApi.getInstance().logLabel("4-3");
        } else if (v == userProtocolLayout) {
            // Protocol pages open in AtyMLH5 with type 1, and the user center is closed right
            // after the page is started.
            AtyMLH5.start(activity, 1, AppConfig.getUserProtocolUrl());
            closeUserCenter();
        } else if (v == privacyProtocolLayout) {
            AtyMLH5.start(activity, 1, AppConfig.getPrivacyProtocolUrl());
            closeUserCenter();
        }
    }

    @Override
    public void onDataChanged() {
        refreshUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, so returning from another screen updates the service message
        // flag.
        refreshServiceFlag();
    }

    private void refreshServiceFlag() {
        try {
            // The flag shows while MessagePoller.isActive returns true. Exceptions are printed so
            // that onResume still completes.
            serviceMsgFlag.setVisibility(MessagePoller.isActive() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
