/*
 * Wallet screen in the user center that shows the current account's balance, ingots and live
 * diamond amounts, each formatted to two decimals. When SdkGlobals.EnabledHolder.enabled is set,
 * the fragment passes a list of fields to its EventReportPresenter. That presenter holds this
 * fragment as its callback, so onSuccess redraws the numbers from AccountManager and onLoadFailed
 * shows the network error tip. When the flag is not set, the fragment only draws the cached
 * account. The help rows and a permitted recharge navigate through the parent FrgRecharge's
 * switcher. A recharge press first calls SdkApi.rechargeFront, and when recharge is refused a
 * certification tip is shown instead.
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

import com.talvinix.vvsdk.model2.AccountInfo;
import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.callback.AdCallbacks;
import com.talvinix.vvsdk.config.UserInfoField;
import com.talvinix.vvsdk.model.OffsetLabel;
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
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class FrgMyWallet extends FrgUserCenterTitleBase implements View.OnClickListener, AdCallbacks.AdStateCallback {
    /**
     * Built with this fragment as its AdStateCallback, so the outcome of the reportEvents calls
     * made in loadBalances arrives in onSuccess or onLoadFailed.
     */
    private AdCallbacks.AdItemCallback presenter = new EventReportPresenter(this);

    /**
     * Error tip for failed loads; its confirm callback reruns loadBalances, and onSuccess hides it
     * again.
     */
    private UserCenterNetStateTipView netErrorTip;
    private TextView balanceText;
    private TextView ingotsText;
    private TextView liveDiamondText;
    private View liveDiamondHelpLayout;
    private View ingotsLayout;
    private ImageView liveDiamondHelpIcon;
    private ImageView ingotsHelpIcon;
    private Button rechargeButton;
    private View certificationTipLayout;
    private TextView certificationTipContent;
    private Button certificationButton;
    private ImageView certificationTipClose;
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      Bundle savedInstanceState) {
        // The layout is found by name through ResourceUtil and inflated with a null root, so no
        // parent layout params are applied to it.
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_my_wallet"), null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A set EnabledHolder flag starts a presenter request. Otherwise the numbers come straight
        // from the current account, with no request and no error tip.
        if (SdkGlobals.EnabledHolder.enabled) {
            loadBalances();
        } else {
            refreshBalance();
        }
    }

    private void loadBalances() {
        // Clears any earlier error before a new attempt, so a retry from the tip starts with the
        // tip out of the way.
        netErrorTip.setInvisible();
        // With anti-addiction enabled, blackBean is requested as well. This matches the vCoin row,
        // which initViews shows only in that same case.
        if (AppConfig.isAntiAddictionEnabled()) {
            presenter.reportEvents(UserInfoField.blackBean, UserInfoField.ingots, UserInfoField.liveDiamond);
        } else {
            presenter.reportEvents(UserInfoField.ingots, UserInfoField.liveDiamond);
        }
    }

    private TextView platformCoinNameText;

    private void initViews(View rootView) {
        initTitle(rootView, "ml_my_wallet", true);
        netErrorTip = (UserCenterNetStateTipView) rootView.findViewById(ResourceUtil.getIdResource("tipv_netError"));
        // The error tip starts hidden; only loadBalances, onSuccess and onLoadFailed change it
        // after this.
        netErrorTip.hide();

        balanceText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_ml_balance"));
        ingotsText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_ingots"));
        liveDiamondText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_liveDiamond"));

        platformCoinNameText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_platformCoinName"));
        TextView ingotsLiveDiamondTip = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_ingots_liveDiamond_tip"));
        liveDiamondHelpIcon = (ImageView) rootView.findViewById(ResourceUtil.getIdResource("iv_questionLiveDiamond"));
        ingotsHelpIcon = (ImageView) rootView.findViewById(ResourceUtil.getIdResource("iv_questionIngots"));
        vCoinLogo = (ImageView) rootView.findViewById(ResourceUtil.getIdResource("iv_vCoin_logo"));
        liveDiamondHelpLayout = rootView.findViewById(ResourceUtil.getIdResource("lyt_questionLiveDiamond"));
        ingotsLayout = rootView.findViewById(ResourceUtil.getIdResource("lyt_ingots"));
        rechargeButton = (Button) rootView.findViewById(ResourceUtil.getIdResource("btn_recharge"));
        vCoinLayout = rootView.findViewById(ResourceUtil.getIdResource("lyt_vCoin"));
        certificationTipLayout = rootView.findViewById(ResourceUtil.getIdResource("lyt_certificationLimitTip"));
        certificationTipClose = (ImageView) rootView.findViewById(ResourceUtil.getIdResource("iv_certificationLimitTipClose"));
        certificationTipContent = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_certificationLimitTipContent"));
        certificationButton = (Button) rootView.findViewById(ResourceUtil.getIdResource("btn_certification"));

        // Uses the same anti-addiction switch as loadBalances, so the vCoin row and the extra
        // requested field appear together.
        vCoinLayout.setVisibility(AppConfig.isAntiAddictionEnabled()
                ? View.VISIBLE : View.GONE);

        platformCoinNameText.setText(AppConfig.getCurrencyName());

        // The value from getProxyPort is used as the logo address only when Validator.isHttpUrl
        // accepts it, and the ml_ic_wallet_logo drawable id is passed along with it. Any exception
        // here is printed and swallowed, so the listeners below are still attached.
        try {
            String url = AppConfig.getPlatform().getAppConfig().getProxyPort();
            if (Validator.isHttpUrl(url)) {
                ImageLoader.getInstance().display(url, vCoinLogo, ResourceUtil.getDrawableId("ml_ic_wallet_logo"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // All five click targets share onClick, which tells them apart by object identity.
        ingotsLayout.setOnClickListener(this);
        liveDiamondHelpLayout.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        certificationButton.setOnClickListener(this);
        certificationTipClose.setOnClickListener(this);

        netErrorTip.setCallback(new UserCenterTipView.Callback2() {
            @Override
            public void onConfirm(UserCenterTipView view) {
                loadBalances();
            }
        });

        // On these two channels the ingots row, the live diamond row and their shared tip are
        // hidden, although refreshBalance still fills their text views.
        if (ChannelChecks.isTwsdk() || ChannelChecks.isBox76()) {
            ingotsLayout.setVisibility(View.GONE);
            liveDiamondHelpLayout.setVisibility(View.GONE);
            ingotsLiveDiamondTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess() {
        // Redraws from the current account first, then removes the error tip.
        refreshBalance();
        netErrorTip.hide();
    }

    public void refreshBalance() {
        // Assumes a current account exists. Each amount passes through AppUtils2.formatTwoDecimals
        // before display.
        AccountInfo accountInfo = AccountManager.getCurrentAccount();
        balanceText.setText(AppUtils2.formatTwoDecimals(accountInfo.getBalance()));
        ingotsText.setText(AppUtils2.formatTwoDecimals(accountInfo.getIngots()));
        liveDiamondText.setText(AppUtils2.formatTwoDecimals(accountInfo.getLiveDiamond()));
    }

    @Override
    public void onLoadFailed(ApiError error) {
        // The tip stays visible until loadBalances or onSuccess clears it.
        netErrorTip.showError(error);
    }

    private View vCoinLayout;
    private ImageView vCoinLogo;

    @Override
    public void onClick(View v) {
        // The help rows and the permitted-recharge path cast the parent to FrgRecharge, so this
        // fragment must sit inside one or the cast throws ClassCastException.
        if (v == ingotsLayout) {
            ((FrgRecharge) getParentFragment()).getSwitcher().showIngotsDesc();
        } else if (v == liveDiamondHelpLayout) {
            ((FrgRecharge) getParentFragment()).getSwitcher().showLiveDiamondDesc();
        } else if (v == rechargeButton) {
            // The reply is observed on the scheduler from Schedulers.mainThread because it changes
            // views. An offsetX of 1 opens the recharge page; any other value shows the
            // certification tip with the reply's label. The certification button appears only when
            // offsetY is 1. For example, offsetX 0 with offsetY 1 shows the tip and the button,
            // while offsetX 0 with offsetY 0 shows the tip alone.
            SdkApi.getInstance().rechargeFront(null)
                    .observeOn(Schedulers.mainThread())
                    .doOnNext(new Consumer<OffsetLabel>() {
                        @Override
                        public void accept(OffsetLabel o) {
                            boolean canRecharge = o.getOffsetX() == 1;
                            if (canRecharge) {
                                ((FrgRecharge) getParentFragment()).getSwitcher().showRechargePage();
                            } else {
                                certificationTipLayout.setVisibility(View.VISIBLE);
                                certificationTipContent.setText(o.getLabel());
                                certificationButton.setVisibility(o.getOffsetY() == 1
                                        ? View.VISIBLE : View.GONE);
                            }
                        }
                    })
                    .subscribe(new ApiSubscriber());
            // Logged on every press, whatever rechargeFront replies.
            SdkApi.getInstance().logLabel("7-2");
        } else if (v == certificationButton) {
            // Two chained steps, each moved onto the main-thread scheduler. The dialog is
            // therefore built only after closeUserCenter has run, and it is attached to the game
            // activity rather than to this fragment's activity.
            Observable.just(1)
                    .observeOn(Schedulers.mainThread())
                    .doOnNext(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) {
                            closeUserCenter();
                        }
                    })
                    .observeOn(Schedulers.mainThread())
                    .doOnNext(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) {
                            new CertificationDialog(ActivityTracker.getGameActivity(), true).show();
                        }
                    })
                    .subscribe(new ApiSubscriber());
        } else if (v == certificationTipClose) {
            // Closing only hides the tip; the next refused recharge shows it again with a fresh
            // label.
            certificationTipLayout.setVisibility(View.GONE);
        }
    }
}
