/*
 * Shows the signed-in account's profile: the user id or special number, nickname, login name, a
 * version line and the auto-login switch. It also offers entries for profile edits, phone binding,
 * certification, VIP, support and protocol pages. Views are bound and filled in onCreateView. In
 * onActivityCreated, presenter.reportEvents is called with the nickName field when the nickname is
 * blank, and onSuccess redraws the profile. The fragment is registered with MessagePoller from
 * onViewCreated until onDestroy, and the support flag is rechecked on every resume. Most
 * navigation casts the parent fragment to FrgMe, so this fragment must be its child.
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

import com.talvinix.vvsdk.model2.AccountInfo;
import com.talvinix.vvsdk.api.ActivityTracker;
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
import com.talvinix.vvsdk.ui.activity.AtyMLH5;

public class FrgPersonalCenter extends FrgUserCenterTitleBase implements View.OnClickListener, MessagePoller.MessageChangedListener, AdCallbacks.AdStateCallback {

    /**
     * Given this fragment as its callback. onSuccess redraws the profile, and onLoadFailed leaves
     * the screen unchanged.
     */
    private AdCallbacks.AdItemCallback presenter = new EventReportPresenter(this);


    /**
     * Kept as the anchor view for the guest-account toasts in onClick.
     */
    private View rootView;
    private TextView userIdText,// 用户id
            loginAccountText,// 账号
            nickNameText,// 昵称
            sdkVersionText,// sdk版本号
            vipFlagText,
            switchAccountButton;
    private View nickNameLayout, // 昵称layout
            certificationLayout,
            modifyPasswordLayout, // 修改密码
            modifyPhoneLayout,
            userProtocolLayout,
            privacyProtocolLayout,
            vipOptionLayout;
    private ViewGroup autoLoginLayout;
    private CheckBox autoLoginSwitch;
    /**
     * serviceMsgFlag is shown while MessagePoller.isActive() returns true. cuteNumberFlag is shown
     * only for accounts with a token, and its image is loaded from the account's icon URL.
     */
    private ImageView contactUsIcon, serviceMsgFlag, cuteNumberFlag;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_personal_center"), null);
        initViews(rootView);
        // Filled right after binding, so the first frame shows the cached account. This requires a
        // current account in AccountManager.
        refreshUserInfo();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the removal in onDestroy.
        MessagePoller.addMessageChangedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessagePoller.removeMessageChangedListener(this);
    }

    private void initViews(View rootView) {
        initViews(rootView, "ml_me", false);

        nickNameLayout = rootView.findViewById(ResourceUtil.getIdResource("llyt_nickName"));// 昵称layout
        certificationLayout = rootView.findViewById(ResourceUtil.getIdResource("llyt_certification"));
        userProtocolLayout = rootView.findViewById(ResourceUtil.getIdResource("llyt_user_protocol"));
        privacyProtocolLayout = rootView.findViewById(ResourceUtil.getIdResource("llyt_privacy_protocol"));

        userIdText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_userId"));// 用户id
        loginAccountText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_loginAccount"));// 已经登录的账号
        nickNameText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_nickName"));// 昵称
        contactUsIcon = (ImageView) rootView.findViewById(ResourceUtil.getIdResource("iv_contactUs"));// 联系客服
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

        // The switch-account entry is visible only when isCouponEnabled returns true.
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

        // Channel rules for hiding rows: Twsdk hides the VIP, certification and both protocol
        // rows, and Box76 hides only the VIP row. The API-level check below can still hide the VIP
        // row on any channel.
        if(ChannelChecks.isTwsdk()) {
            vipOptionLayout.setVisibility(View.GONE);
            certificationLayout.setVisibility(View.GONE);
            userProtocolLayout.setVisibility(View.GONE);
            privacyProtocolLayout.setVisibility(View.GONE);
        }
        else if(ChannelChecks.isBox76()) {
            vipOptionLayout.setVisibility(View.GONE);
        }
        // Devices below API level 19 never see the VIP option, whatever the channel.
        if(android.os.Build.VERSION.SDK_INT < 19) {
            vipOptionLayout.setVisibility(View.GONE);
        }
        // The shown line is "V" followed by the value from getMainHost and an optional suffix.
        // With SQ_ENVIRONMENT set to inner_test it reads "V" + that value + " 内测". Any meta value
        // other than the two test types adds nothing.
        String sdkVersion = AppConfig.getPlatform().getAppConfig().getMainHost();
        String testType = AppUtils2.getMetaData(activity, "SQ_ENVIRONMENT");// 测试游戏渠道的版本
        if("outer_test".equalsIgnoreCase(testType)) {
            sdkVersion += " 外测";
        }
        else if("inner_test".equalsIgnoreCase(testType)) {
            sdkVersion += " 内测";
        }
        sdkVersionText.setText("V" + sdkVersion);// sdk版本号

        TextView phoneOptionText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_phoneOption"));
        // The label follows hasSocialBinding, the same check onClick uses to choose between the
        // bind and unbind screens.
        phoneOptionText.setText(ResourceUtil.getString3(AccountManager.hasSocialBinding() ? "ml_unbind_phone" : "ml_bind_phone"));
        if(AccountManager.isAutoLoginAllowed()) {// 允许自动登录才显示开关
            // The saved flag is looked up by the current account's name, while setAutoLogin below
            // takes only the new value.
            boolean isAutoLogin = AccountStore.getInstance().isAutoLogin(AccountManager.getCurrentAccount().getAccount());
            autoLoginSwitch.setChecked(isAutoLogin);
            autoLoginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AccountStore.getInstance().setAutoLogin(isChecked);
                    SdkApi.getInstance().logLabel("4-7");// 自动登录开关
                }
            });
        }
        else {
            autoLoginLayout.setVisibility(View.GONE);
        }
    }

    public void refreshUserInfo() {
        // Reads the current account each time it runs, so calling it again after the account
        // changes shows the new values.
        AccountInfo account = AccountManager.getCurrentAccount();
        nickNameText.setText(account.getNickname());
        if(account.isVip()) {
            nickNameText.setTextColor(ResourceUtil.getColor2("ml_goodNumber_id"));
        }
        // With an account token, the special number and its icon replace the plain user id.
        // Without one, the icon is hidden so an earlier icon does not remain after a refresh.
        if(AccountManager.hasAccountToken()) {// 是否是酷号id
            userIdText.setText(account.getGoodNumber());
            cuteNumberFlag.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(account.getGoodNumberIconUrl(), cuteNumberFlag, null);
        }
        else {
            userIdText.setText(account.getUserId());
            cuteNumberFlag.setVisibility(View.GONE);
        }
        loginAccountText.setText(ResourceUtil.getFormattedString("ml_format_already_login_account", account.getAccountName()));// 已经登录的账号
        vipFlagText.setText(AccountManager.getCurrentAccount().isVip() ? "我是VIP" : "开通VIP");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a blank nickname triggers the presenter call. onSuccess then runs refreshUserInfo.
        if(Validator.isBlank(AccountManager.getCurrentAccount().getNickname())) {
            presenter.reportEvents(UserInfoField.nickName);
        }
    }

    @Override
    public void onClick(View v) {
        // Guest accounts get an anchored toast and stop before any edit screen. The nickname,
        // password, certification and phone rows share that check; the support, switch-account,
        // VIP and protocol entries do not.
        if (v == nickNameLayout) {
            if(AccountManager.isGuest()) {
                ToastUtil.showAnchoredLong("托管订单的账号信息无法修改!", rootView);
                return;
            }
            ((FrgMe) getParentFragment()).getNavigator().showUpdateUserInfo();// 修改昵称
            SdkApi.getInstance().logLabel("4-2");

        } else if (v == modifyPasswordLayout) {
            if(AccountManager.isGuest()) {
                ToastUtil.showAnchoredLong("托管订单的账号信息无法修改!", rootView);
                return;
            }
            ((FrgMe)getParentFragment()).getNavigator().showModifyPassword();// 修改密码
            SdkApi.getInstance().logLabel("4-4");
        }
        else if(v == certificationLayout) {// 实名认证
            if(AccountManager.isGuest()) {
                ToastUtil.showAnchoredLong("托管订单的账号信息无法修改!", rootView);
                return;
            }
            ((FrgMe) getParentFragment()).getNavigator().showCertification();
            SdkApi.getInstance().logLabel("4-6");
        }
        else if(v == contactUsIcon) {
            AtyMLH5.start(ActivityTracker.getGameActivity(), 4, AppConfig.buildDefaultUrl());// 客服中心
        }
        else if(v == switchAccountButton) {// 切换小号
            // Logs out with the given message and finishes the hosting activity straight away.
            AccountManager.logout("切换账号中!如切换失败,请重启游戏");
            activity.finish();
        }
        else if(v == modifyPhoneLayout) {// 绑定解绑手机号
            if(AccountManager.isGuest()) {
                ToastUtil.showAnchoredLong("托管订单的账号信息无法修改!", rootView);
                return;
            }
            if(!AccountManager.hasSocialBinding()) {
                ((FrgMe) getParentFragment()).getNavigator().showBindPhone();// 绑定手机号
            }
            else {
                ((FrgMe) getParentFragment()).getNavigator().showUnbindPhone();// 验证手机号
            }
            SdkApi.getInstance().logLabel("4-5");// 修改手机号
        }
        else if(v == vipFlagText) {
            ((FrgMe) getParentFragment()).getNavigator().showH5Page();// vip选项
            SdkApi.getInstance().logLabel("4-3");
        }
        else if(v == userProtocolLayout) {
            // Starts the protocol page in AtyMLH5, then closes the user center right after.
            AtyMLH5.start(activity, 1, AppConfig.getUserProtocolUrl());// 用户协议
            closeUserCenter();
        }
        else if(v == privacyProtocolLayout) {
            AtyMLH5.start(activity, 1, AppConfig.getPrivacyProtocolUrl());// 隐私协议
            closeUserCenter();
        }

    }

    @Override
    public void onSuccess() {
        refreshUserInfo();
    }

    /**
     * Load failures are not shown here. The profile keeps the cached values.
     */
    @Override
    public void onLoadFailed(ApiError error) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume so the flag matches the MessagePoller state when the user
        // returns to this screen.
        refreshServiceFlag();
    }

    private void refreshServiceFlag() {
        // Any exception while updating the flag is printed and ignored, so it cannot propagate out
        // of onResume.
        try {
            if(MessagePoller.isActive()) {
                serviceMsgFlag.setVisibility(View.VISIBLE);
            }
            else {
                serviceMsgFlag.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
       
    }
}
