/*
 * Shows the currency recharge screen: a grid of purchase amounts, a chosen payment way and two
 * ways to pay. loadData asks InitPresenter, through onDone, for the product list, first in
 * onActivityCreated and again from the error tip's retry; results land in onItemsLoaded or
 * onLoadFailed. The recharge button shows a loading dialog, builds a PayRequest and starts
 * PayPresenter, and onActivityResult is forwarded to that presenter. onDismiss, onMessage and
 * onProgress close the dialog, and progress code 1 also closes the page after a short delay. The
 * submit-order button instead opens a web pay page in AtyMLH5, with the order in the URL query,
 * and closes this screen.
 */
package com.talvinix.vvsdk.ui.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvinix.vvsdk.callback.ActivityCallbacks;
import com.talvinix.vvsdk.callback.ApiCallbacks;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.h.model.H5PayParams;
import com.talvinix.vvsdk.h.model.PayRequest;
import com.talvinix.vvsdk.model.BlackBeanList;
import com.talvinix.vvsdk.open.PayInfo;
import com.talvinix.vvsdk.pay.PayType;
import com.talvinix.vvsdk.presenter.InitPresenter;
import com.talvinix.vvsdk.presenter.PayPresenter;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.session.ServiceUrls;
import com.talvinix.vvsdk.ui.activity.AtyMLH5;
import com.talvinix.vvsdk.ui.adapter.BlackBeanAdapter;
import com.talvinix.vvsdk.ui.adapter.PayWayAdapter;
import com.talvinix.vvsdk.ui.adapter.SingleSelectPayWayAdapter;
import com.talvinix.vvsdk.ui.component.UserCenterNetStateTipView;
import com.talvinix.vvsdk.ui.component.UserCenterTipView;
import com.talvinix.vvsdk.ui.popup.LoadingDialog;
import com.talvinix.vvsdk.util.ClickGuard;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ThreadUtils;
import com.talvinix.vvsdk.util.ToastUtil;

import java.util.List;

public class FrgBlackBeanRechargeDetail extends FrgUserCenterTitleBase implements
        View.OnClickListener, ApiCallbacks.DataCallback, ActivityCallbacks.ActivityStateCallback {
    private View rootView;
    private TextView priceText;
    private TextView productNameText;
    private ListView payWayList;
    private TextView payWayText;
    private Button submitOrderButton;
    private TextView contactUsText;
    private TextView rechargeAccountText;
    private TextView coinTitleView;
    private Button rechargeButton;
    private ImageView cancelPayWayIcon;
    private View payWayLayout;
    private View orderDetailLayout;
    private ImageView cancelOrderDetailIcon;
    /**
     * Typed as ActivityResultCallback so the same object starts payment through onStart and
     * receives results forwarded from onActivityResult.
     */
    private ActivityCallbacks.ActivityResultCallback orderPresenter = new PayPresenter(this);
    private LoadingDialog loadingDialog = null;
    private PayType payHelper = null;
    private SingleSelectPayWayAdapter payWayAdapter = null;
    private BlackBeanAdapter productAdapter = null;


    /**
     * Created with this fragment; onDone() starts the product-list load.
     */
    private ApiCallbacks.Done productPresenter = new InitPresenter(this);
    private UserCenterNetStateTipView netErrorTip;
    private GridView productGrid;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_blackbean_recharge_detail"), null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    private void initViews(View view) {
        setupTitle(view, "ml_recharge", true);
        loadingDialog = new LoadingDialog(activity);
        priceText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_price"));
        productNameText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_productName"));
        orderDetailLayout = view.findViewById(ResourceUtil.getIdResource("lyt_orderDetail"));
        payWayLayout = view.findViewById(ResourceUtil.getIdResource("lyt_payWay"));
        contactUsText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_contactUs"));
        payWayText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_payway"));

        rechargeAccountText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_rechargeAccount"));
        coinTitleView = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_rechargeCoinTitle"));
        // The string resource is a format pattern, and the currency name from AppConfig fills it
        // in.
        coinTitleView.setText(String.format(ResourceUtil.getString3("ml_recharge_vcoin"), AppConfig.getCurrencyName()));
        submitOrderButton = (Button) view.findViewById(ResourceUtil.getIdResource("btn_submit_order"));

        contactUsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        rechargeButton = (Button) view.findViewById(ResourceUtil.getIdResource("btn_recharge"));
        cancelPayWayIcon = (ImageView) view.findViewById(ResourceUtil.getIdResource("iv_cancel_payway"));
        cancelOrderDetailIcon = (ImageView) view.findViewById(ResourceUtil.getIdResource("iv_cancel_orderDetail"));

        cancelPayWayIcon.setOnClickListener(this);
        contactUsText.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        submitOrderButton.setOnClickListener(this);
        cancelOrderDetailIcon.setOnClickListener(this);


        rechargeAccountText.setText(AccountManager.getCurrentAccount().getNickname());

        payWayList = (ListView) view.findViewById(ResourceUtil.getIdResource("lv_payWay"));
        payWayAdapter = new SingleSelectPayWayAdapter(activity);
        payWayList.setAdapter(payWayAdapter);
        // Picking a way marks it selected in the adapter, redraws the list, copies its name into
        // payWayText and hides the chooser overlay.
        payWayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PayWayAdapter.PayWay item = (PayWayAdapter.PayWay) payWayAdapter.getItem(position);
                payWayAdapter.setSelectedWay(item);
                payWayAdapter.notifyDataSetChanged();
                payWayText.setText(item.getName());
                payWayLayout.setVisibility(View.GONE);
            }
        });
        // Requires the adapter to have a selected way as soon as it is built; a null here would
        // throw before the rest of the views are wired.
        payWayText.setText(payWayAdapter.getSelectedWay().getName());
        payWayText.setOnClickListener(this);

        netErrorTip = (UserCenterNetStateTipView) view.findViewById(ResourceUtil.getIdResource("tipv_netError"));
        // Hidden at start; loadData calls setInvisible() on it before each request, and
        // onItemsLoaded hides it again after a successful load.
        netErrorTip.hide();


        productGrid = (GridView) view.findViewById(ResourceUtil.getIdResource("grid_rechargeList"));
        productAdapter = new BlackBeanAdapter(activity);
        productGrid.setAdapter(productAdapter);

        // Retry from the error tip repeats the same load that onActivityCreated starts.
        netErrorTip.setCallback(new UserCenterTipView.Callback2() {
            @Override
            public void onConfirm(UserCenterTipView tipView) {
                loadData();
            }
        });

    }


    private void submitOrder() {
        BlackBeanList.BlackBeanItem selected = productAdapter.getSelected();
        // Checked here because buildPayInfo reads the selection without checking for null.
        if (selected == null) {
            ToastUtil.showAnchoredLong("请选择充值额度!(如没看到选项可供选择请联系客服)", rootView);
            return;
        }

        PayInfo payInfo = buildPayInfo();

        H5PayParams payParams = new H5PayParams();

        payParams.setPayInfo(payInfo);
        payParams.setPayMode(0);

        payParams.setChannel(AppConfig.getCurrencyName());

        String url = ServiceUrls.buildPayUrl();
        // The query built from payParams is appended directly to the pay URL, so the whole order
        // travels in the URL that AtyMLH5 opens.
        url += payParams.buildQuery();
        AtyMLH5.start(activity, 8, url);
        closeSelf();
    }

    @Override
    public void onDismiss() {
        loadingDialog.dismiss();
    }


    @Override
    public void onMessage(String message) {
        // An empty or null message falls back to the generic request-failed string, and in both
        // cases the loading dialog is dismissed.
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.showAnchoredAt(message, Toast.LENGTH_LONG, rootView);
        } else {
            ToastUtil.showAnchoredAt(activity.getResources().getString(ResourceUtil.getStringId("ml_request_order_failure_please_retry")), Toast.LENGTH_LONG, rootView);
        }
        loadingDialog.dismiss();
    }

    @Override
    public void onProgress(int code) {
        // The dialog is dismissed for every progress code; only code 1 also hides the order detail
        // and schedules the page to close.
        loadingDialog.dismiss();
        if (code == 1) {
            orderDetailLayout.setVisibility(View.GONE);
            // 延迟关闭页面
            ThreadUtils.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 300 ms later and pops the parent fragment's child back stack. If that
                    // throws, for example because getParentFragment() returns null when this
                    // fragment is not nested, the activity is finished instead.
                    try {
                        getParentFragment().getChildFragmentManager().popBackStack();
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            activity.finish();
                        } catch (Exception e1) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 300L);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so PayPresenter receives every activity result this fragment gets.
        orderPresenter.onResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v == rechargeButton) {
            // Taps flagged by ClickGuard.isFastClick() are dropped before the dialog is shown or a
            // request is built.
            if (ClickGuard.isFastClick()) return;
            loadingDialog.show();
            PayInfo payInfo = buildPayInfo();
            PayRequest payRequest = new PayRequest();
            // The payment channel comes from the adapter's current selection, the same one named
            // in payWayText.
            payRequest.setPayMethod(payWayAdapter.getSelectedChannel());
            payRequest.setPayInfo(payInfo);
            payRequest.setResultCode(0);
            orderPresenter.onStart(activity, payRequest);
        } else if (v == contactUsText) {
            // 不处理
        } else if (v == payWayText) {
            payWayLayout.setVisibility(View.VISIBLE);
        } else if (v == cancelPayWayIcon) {
            payWayLayout.setVisibility(View.GONE);
        } else if (v == cancelOrderDetailIcon) {
            orderDetailLayout.setVisibility(View.GONE);
        } else if (v == submitOrderButton) {
            submitOrder();
        }
    }

    /**
     * Precondition: a product must be selected, since amount is used without a null check. The
     * price is converted to hundredths (fen): 6.5 becomes 650, and the int cast drops any fraction
     * below that. Name and description are the same text, the total amount followed by the
     * currency name, such as 60 and then the name.
     */
    @NonNull
    private PayInfo buildPayInfo() {
        BlackBeanList.BlackBeanItem amount = productAdapter.getSelected();
        PayInfo payInfo = new PayInfo();
        payInfo.setPrice((int)(amount.getPrice()*100.0)); //换算成分
        payInfo.setProductId(amount.getId());
        payInfo.setProductName(amount.getTotalBlackBean() + AppConfig.getCurrencyName());
        payInfo.setProductDesc(amount.getTotalBlackBean() + AppConfig.getCurrencyName());
        return payInfo;
    }

    @Override
    public void onItemsLoaded(List<BlackBeanList.BlackBeanItem> response) {
        // A successful load replaces the whole product list and hides any error an earlier failure
        // left showing.
        productAdapter.replaceItems(response);
        netErrorTip.hide();
    }

    @Override
    public void onLoadFailed(ApiError error) {
        netErrorTip.showError(error);
    }

    private void loadData() {
        // The tip is set invisible before each request so an earlier error does not stay on screen
        // during the retry.
        netErrorTip.setInvisible();
        productPresenter.onDone();
    }
}
