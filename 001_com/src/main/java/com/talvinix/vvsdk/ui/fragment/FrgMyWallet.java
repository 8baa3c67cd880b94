/*
 * Shows the current account's wallet balances inside a parent recharge screen, and lets the user
 * open help pages, start a recharge or go to identity certification. When the activity is created,
 * it either asks the presenter for balance fields from the server or, if
 * SdkGlobals.InitFlags.allowMultiAccounts is off, fills the texts straight from the account held
 * in AccountManager. The presenter gets this fragment as its AdStateCallback. onDataChanged
 * redraws from AccountManager and hides the network tip, and onLoadFailed shows that tip, whose
 * confirm action retries the load. The click branches cast the parent fragment to FrgRecharge, so
 * this fragment must be hosted as a child of one.
 */
package com.talvinix.vvsdk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvinix.vvsdk.entity.AccountInfo;
import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.model.OffsetLabel;
import com.talvinix.vvsdk.callback.AdCallbacks;
import com.talvinix.vvsdk.config.UserInfoField;
import com.talvinix.vvsdk.presenter.EventReportPresenter;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.session.ChannelChecks;
import com.talvinix.vvsdk.session.SdkGlobals;
import com.talvinix.vvsdk.util.image.ImageLoader;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.Validator;
import com.talvinix.vvsdk.ui.component.UserCenterNetStateTipView;
import com.talvinix.vvsdk.ui.component.UserCenterTipView;
import com.talvinix.vvsdk.ui.popup.CertificationDialog;
import com.tormevex.sdk.rx.android.schedulers.Schedulers;
import com.tormevex.sdk.rx.core.Observable;
import com.tormevex.sdk.rx.core.functions.ActionConsumer;

public class FrgMyWallet extends FrgUserCenterTitleBase implements View.OnClickListener, AdCallbacks.AdStateCallback {

    /**
     * Created at construction, with this fragment passed as its AdStateCallback. loadBalances is
     * the only place here that calls it.
     */
    private AdCallbacks.AdItemCallback presenter = new EventReportPresenter(this);


    /**
     * Network error tip. It is dismissed when the views are bound and after onDataChanged, hidden
     * when loadBalances starts, and shown with the ApiError in onLoadFailed. Its confirm callback
     * runs loadBalances again.
     */
    private UserCenterNetStateTipView netErrorTip;

    private TextView balanceText,// 平台币的数量
            ingotsText,// 元宝的数量
            liveDiamondText,// 直播钻石数量
            platformCoinNameText;// 平台币名称
    private ImageView liveDiamondHelpIcon,
            ingotsHelpIcon,
            vCoinLogo;
    private View vCoinLayout,
            ingotsLayout,
            liveDiamondHelpLayout;
    private Button rechargeButton, certificationButton; // 充值按钮、实名认证按钮


    /**
     * Inline tip shown when the recharge pre-check returns a status other than 1. Its content text
     * holds the server message, and the close icon hides it again.
     */
    private View certificationTipLayout;
    private TextView certificationTipContent;
    private ImageView certificationTipClose;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied. The
        // layout id is resolved from a name string through ResourceUtil.
        View rootView = inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_my_wallet"), null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 按初始化状态决定从服务器加载余额，或直接显示本地余额
        if (SdkGlobals.InitFlags.allowMultiAccounts) {
            // The server path leaves the balance texts untouched until a callback redraws them,
            // while refreshBalance reads AccountManager synchronously.
            loadBalances();
        } else {
            refreshBalance();
        }
    }

    private void loadBalances() {
        // Hidden before each request, so a retry from the tip's confirm button starts without the
        // old error showing.
        netErrorTip.setInvisible();
        // The extra blackBean field is requested under the same isAntiAddictionEnabled switch that
        // makes vCoinLayout visible in initViews.
        if(AppConfig.isAntiAddictionEnabled()) {
            presenter.loadUserInfo(UserInfoField.blackBean, UserInfoField.ingots, UserInfoField.liveDiamond);
        }
        else {
            presenter.loadUserInfo(UserInfoField.ingots, UserInfoField.liveDiamond);
        }
    }

    private void initViews(View rootView) {
        initViews(rootView, "ml_my_wallet", true);

        netErrorTip =  (UserCenterNetStateTipView)rootView.findViewById(ResourceUtil.getIdResource("tipv_netError"));
        // Starts dismissed and appears only once onLoadFailed passes it an error.
        netErrorTip.dismiss();

        // 平台币的数量
        balanceText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_ml_balance"));
        // 元宝的数量
        ingotsText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_ingots"));
        // 直播钻石数量
        liveDiamondText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_liveDiamond"));
        platformCoinNameText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_platformCoinName"));

        // Kept local because it is only needed for the channel check at the end of this method.
        TextView ingotsLiveDiamondTip = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_ingots_liveDiamond_tip"));
        // 直播钻石帮助icon
        liveDiamondHelpIcon = (ImageView) rootView.findViewById(ResourceUtil.getIdResource("iv_questionLiveDiamond"));
        // 元宝帮助icon
        ingotsHelpIcon = (ImageView) rootView.findViewById(ResourceUtil.getIdResource("iv_questionIngots"));
        // 平台币图标
        vCoinLogo = (ImageView) rootView.findViewById(ResourceUtil.getIdResource("iv_vCoin_logo"));
        // 直播钻石帮助的layout
        liveDiamondHelpLayout = rootView.findViewById(ResourceUtil.getIdResource("lyt_questionLiveDiamond"));
        // 元宝
        ingotsLayout = rootView.findViewById(ResourceUtil.getIdResource("lyt_ingots"));
        // 充值按钮
        rechargeButton = (Button) rootView.findViewById(ResourceUtil.getIdResource("btn_recharge"));
        // 平台币的layout
        vCoinLayout = rootView.findViewById(ResourceUtil.getIdResource("lyt_vCoin"));
        // 实名认证限制提示
        certificationTipLayout = rootView.findViewById(ResourceUtil.getIdResource("lyt_certificationLimitTip"));
        certificationTipClose = (ImageView) rootView.findViewById(ResourceUtil.getIdResource("iv_certificationLimitTipClose"));
        certificationTipContent = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_certificationLimitTipContent"));
        certificationButton = (Button) rootView.findViewById(ResourceUtil.getIdResource("btn_certification"));

        // 根据开关设置平台币区域是否显示
        vCoinLayout.setVisibility(AppConfig.isAntiAddictionEnabled() ? View.VISIBLE : View.GONE);

        // 设置平台币名称
        platformCoinNameText.setText(AppConfig.getCurrencyName());

        // 设置平台币logo
        try {
            // Any exception thrown while reading the logo URL or starting the image load is caught
            // below, leaving the layout's own image in place.
            String vCoinLogoUrl =  AppConfig.getPlatform().getInfo().getCoinLogoUrl();
            // Only a value that passes isHttpUrl is handed to the loader. A null, empty or
            // non-http value skips loading.
            if(Validator.isHttpUrl(vCoinLogoUrl)) {
                ImageLoader.getInstance().displayImage(vCoinLogoUrl, vCoinLogo, ResourceUtil.getDrawableId("ml_ic_wallet_logo"));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // In onClick, ingotsLayout opens the ingots help page, not a balance action.
        ingotsLayout.setOnClickListener(this);
        liveDiamondHelpLayout.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        certificationButton.setOnClickListener(this);
        certificationTipClose.setOnClickListener(this);
        // Confirming the network tip always reruns loadBalances, even when the first fill used the
        // local refreshBalance path.
        netErrorTip.setCallback(new UserCenterTipView.Callback2() {
            @Override
            public void onConfirm(UserCenterTipView tipView) {
                    loadBalances();
            }
        });
        // For these channels the ingots row, the live-diamond help row and their shared tip are
        // hidden. loadBalances still requests the ingots and liveDiamond fields.
        if(ChannelChecks.isTwsdk() || ChannelChecks.isGameBoxChannel()) {
            ingotsLayout.setVisibility(View.GONE);
            liveDiamondHelpLayout.setVisibility(View.GONE);
            ingotsLiveDiamondTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDataChanged() {
        // Receives no data itself. It redraws from the current account in AccountManager and then
        // clears the error tip.
        refreshBalance();
        netErrorTip.dismiss();
    }

    /**
     * Reads all three balances from the current account and formats each with formatTwoDecimals.
     * The account is dereferenced directly, so a current account must exist when this runs.
     */
    public void refreshBalance() {
        AccountInfo account = AccountManager.getCurrentAccount();
        balanceText.setText(AppUtils2.formatTwoDecimals(account.getBalance()));
        ingotsText.setText(AppUtils2.formatTwoDecimals(account.getIngots()));// 元宝余额
        liveDiamondText.setText(AppUtils2.formatTwoDecimals(account.getLiveDiamond()));// 直播钻石
    }

    @Override
    public void onLoadFailed(ApiError error) {
        // The tip displays the ApiError, and confirming it retries through the callback set in
        // initViews.
        netErrorTip.showError(error);
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view by identity with a field bound in initViews. The
        // help and recharge branches cast the parent to FrgRecharge to reach its navigator.
        if (v == ingotsLayout) {// 元宝帮助
            ((FrgRecharge) getParentFragment()).getNavigator().showIngotsHelp();
        }
        else if(v == liveDiamondHelpLayout) {
            ((FrgRecharge) getParentFragment()).getNavigator().showLiveDiamondHelp();// 直播钻石帮助
        }
        else if(v == rechargeButton) {
            // Asks the server whether recharge may proceed before navigating. The reply is
            // observed on the main thread because the handler changes views.
            SdkApi.getInstance().rechargeFront(null).observeOn(Schedulers.mainThread()).doOnNext(new ActionConsumer<OffsetLabel>() {
                @Override
                public void accept(OffsetLabel offsetLabel) {
                    // Status 1 opens the recharge page. Any other status shows the inline tip with
                    // the server message, and the certification button appears only when
                    // getCertifyFlag returns 1.
                    if(offsetLabel.getStatus() == 1) {
                        ((FrgRecharge) getParentFragment()).getNavigator().showRecharge();// 充值
                    }
                    else {
                        certificationTipLayout.setVisibility(View.VISIBLE);
                        certificationTipContent.setText(offsetLabel.getMessage());
                        certificationButton.setVisibility(offsetLabel.getCertifyFlag() == 1 ? View.VISIBLE : View.GONE);
                    }
                }
            }).subscribe(new ApiSubscriber());
            // Logged as soon as the request is subscribed, whatever the pre-check later returns.
            SdkApi.getInstance().logLabel("7-2");
        }
        else if(v == certificationButton) {
            // Emits one value so that both actions run in order on the main thread: first the user
            // center closes, then the certification dialog opens on the game activity rather than
            // on this fragment's activity.
            Observable.just(1).observeOn(Schedulers.mainThread()).doOnNext(new ActionConsumer<Integer>() {
                @Override
                public void accept(Integer integer) {
                    closeUserCenter();
                }
            }).observeOn(Schedulers.mainThread()).doOnNext(new ActionConsumer<Integer>() {
                @Override
                public void accept(Integer integer) {
                    new CertificationDialog(ActivityTracker.getGameActivity(), true).show();
                }
            }).subscribe(new ApiSubscriber());
        }
        else if (v == certificationTipClose) {
            // Only hides the tip. The message text stays until the next non-1 pre-check overwrites
            // it.
            certificationTipLayout.setVisibility(View.GONE);
        }
    }

}
