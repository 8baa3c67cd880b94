package com.bramelio.plugin.inner_plugin.qqwp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.bramelio.plugin.core.result.ErrorCode;
import com.bramelio.plugin.core.result.HandleResult;
import com.bramelio.plugin.core.type.FunCode;
import com.bramelio.plugin.data.model.result.PayResult;
import com.bramelio.plugin.inner_plugin.miniprogram.voucher.VoucherParser;
import com.bramelio.plugin.manager.context.PluginContext;
import com.bramelio.plugin.manager.route.Router;
import com.bramelio.plugin.presenter.BasePresenter;

/**
 * 钱包wap支付：用支付凭证（链接或scheme）打开钱包，回到本页后查询交易结果
 */
public class QQWapPayActivity extends BasePresenter {

    private VoucherParser queryHelper = null;
    private String appId = null;
    private String mhtOrderNo = null;
    private String payVoucher = null;
    private int resumeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setup();
    }

    @Override
    protected void initHelper() {
        queryHelper = new VoucherParser(this, checker);
    }

    @Override
    public void readParams() {
        Bundle extras = getIntent().getExtras();
        appId = extras.getString("appId");
        mhtOrderNo = extras.getString("mhtOrderNo");
        payVoucher = extras.containsKey("payVoucher") ? extras.getString("payVoucher") : extras.getString("tn");
    }

    @Override
    public void initLayout() {
        setContentView(new LinearLayout(this));
        checker.dismissLoading();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payVoucher)));
        } catch (Exception e) {
            Router.getInstance().onFail(ErrorCode.PE007.name(), ErrorCode.PE007.getErrorMsg());
            finishAll();
            PluginContext.getInstance().release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 第一次是打开钱包前，之后是从钱包返回
        if (++resumeCount > 1) {
            checker.setLoadingMessage("正在查询交易结果...");
            checker.showLoading();
            queryHelper.queryTradeResult(appId, mhtOrderNo);
        }
    }

    @Override
    public void onResult(PayResult message) {
        if (message.funcode != FunCode.QUERY_SK001_RESULT) {
            return;
        }
        checker.dismissLoading();
        String tradeStatus = (String) message.mask.get("tradeStatus");
        if (message.status == HandleResult.HANDLE_NET_TIME_OUT) {
            Router.getInstance().onFail(ErrorCode.PE002.name(), ErrorCode.PE002.getErrorMsg());
        } else if (message.status != HandleResult.HANDLE_SUCCESS) {
            Router.getInstance().onFail(message.errorCode, message.respMsg);
        } else if ("A001".equals(tradeStatus)) {
            Router.getInstance().onSuccess();
        } else if ("A003".equals(tradeStatus) || "A004".equals(tradeStatus)) {
            Router.getInstance().onCancel();
        } else {
            Router.getInstance().onUnknown("查询失败");
        }
        finishAll();
        PluginContext.getInstance().release();
    }

    @Override
    public void releaseResources() {

    }
}
