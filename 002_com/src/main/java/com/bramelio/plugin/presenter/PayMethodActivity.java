/*
 * Transparent activity that drives one payment. It reads RequestParams and a pre-sign string from
 * the launch extras, then uses PayMethodModel to send a pre-sign request for the ALIPAY,
 * WECHAT_WAPORBANK_PAY, UPMP and QQ_PAY channels, or an order-init request for the rest. onResult
 * routes each reply by funcode to a callback class. Those callbacks, ResultHandler and
 * onActivityResult report the outcome to the Router and tear the presenters down. Package-private
 * fields are shared state for those classes.
 */
package com.bramelio.plugin.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import com.bramelio.plugin.core.CrashReporter;
import com.bramelio.plugin.core.result.ErrorCode;
import com.bramelio.plugin.core.type.PayChannel;
import com.bramelio.plugin.log.LogUtils;
import com.bramelio.plugin.manager.context.PluginContext;
import com.bramelio.plugin.manager.route.Router;
import com.bramelio.plugin.manager.route.dto.RequestParams;
import com.bramelio.plugin.model.PayMethodModel;
import com.bramelio.plugin.network.api.callback.ApiCaller;
import com.bramelio.plugin.data.model.result.PayResult;

import java.util.Date;

public class PayMethodActivity extends BasePresenter {

    RequestParams requestParams;
    PayMethodModel payHelper = null;
    Handler handler = new ResultHandler(this);
    String payChannel;
    Boolean payReturned = false;
    /**
     * Set once an external payment app or screen has been started; onResume reads it.
     */
    Boolean thirdPartyLaunched = false;
    String mhtOrderNo;
    private String preSignStr;
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restored from saved state, the extras come back from the bundle and setup runs, but
        // the activity finishes at once without sending any request.
        if (savedInstanceState != null) {
            this.extras = savedInstanceState.getBundle("bundle");
            setup();
            finish();
        } else {
            try {
                this.extras = getIntent().getExtras();
                setup();
            } catch (Throwable th) {
                th.printStackTrace();
                // readParams sets payChannel last, so it may still be null here. In that case, as
                // for any non-prepay channel, a cancel is reported and everything is torn down,
                // while the four prepay channels only report the error to CrashReporter.
                if (!PayChannel.ALIPAY.getCode().equals(payChannel)
                        && !PayChannel.WECHAT_WAPORBANK_PAY.getCode().equals(payChannel)
                        && !PayChannel.UPMP.getCode().equals(payChannel)
                        && !PayChannel.QQ_PAY.getCode().equals(payChannel)) {
                    Router.getInstance().onCancel();
                    PluginContext.getInstance().release();
                    finishAll();
                    return;
                } else {
                    Thread.currentThread();
                    CrashReporter.report(th);
                    return;
                }
            }
            if (PayChannel.ALIPAY.getCode().equals(payChannel)
                    || PayChannel.WECHAT_WAPORBANK_PAY.getCode().equals(payChannel)
                    || PayChannel.UPMP.getCode().equals(payChannel)
                    || PayChannel.QQ_PAY.getCode().equals(payChannel)) {
                payHelper.sendPreSignPay(preSignStr);
            } else {
                payHelper.sendOrderInit(preSignStr);
            }
            checker.setLoadingMessage("支付初始化");
            checker.showLoading();
        }
    }


    @Override
    public void readParams() {
        Bundle data = this.extras;
        // REQUEST_PARAMS must be in the extras; if it is absent, reading payChannelType throws
        // into onCreate's catch.
        this.requestParams = (RequestParams) data.getSerializable("REQUEST_PARAMS");
        this.preSignStr = data.getString("PRE_SIGN_STR");
        payChannel = requestParams.payChannelType;
    }

    protected void onSaveInstanceState(Bundle outState) {
        outState.putBundle("bundle", extras);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initHelper() {
        payHelper = new PayMethodModel(this, checker);
    }

    /**
     * A theme id of 0 means none was set, so Theme_NoTitleBar is used; gravity 17 equals
     * Gravity.CENTER.
     */
    public void initLayout() {
        int theme = PluginContext.getInstance().getThemeId();
        if (theme == 0) {
            theme = android.R.style.Theme_NoTitleBar;
        }
        setTheme(theme);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setGravity(17);
        setContentView(linearLayout);
    }

    /**
     * Back presses are ignored; the screen closes only through finish or finishAll.
     */
    public void onBackPressed() {
    }


    /**
     * pay_result values success, fail and cancel map to Router success, a PE004 failure and
     * cancel. Any other value reports nothing, yet the presenters are still finished and the
     * context released. A null intent returns before any of this.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) return;
        Bundle extras = data.getExtras();
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String invokeMethodStr = extras.getString("pay_result");

        if (invokeMethodStr != null && invokeMethodStr.equals("success")) {
            Router.getInstance().onSuccess();
        }
        if (invokeMethodStr != null && invokeMethodStr.equals("fail")) {
            Router.getInstance().onFail(ErrorCode.PE004.name(), ErrorCode.PE004.getErrorMsg());
        }
        if (invokeMethodStr != null && invokeMethodStr.equals("cancel")) {
            Router.getInstance().onCancel();
        }
        finishAll();
        PluginContext.getInstance().release();
    }

    @Override
    public void onResult(PayResult response) {
        ApiCaller apiCaller;
        LogUtils.log(response);
        switch (response.funcode) {
            case ORDER_INIT:
                apiCaller = new MhtPayCallback(this);
                break;
            case VOUCHER_GET:
                apiCaller = new VoucherPayCallback(this);
                break;
            case SK001:
                apiCaller = new ThirdPartyPayCallback(this);
                break;
            default:
                LogUtils.logError("未知FUNCODE" + response );
                return;
        }
        apiCaller.handle(response);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the Baidu channel, and only after a launch, starts a background TimeoutWaiter, once
        // per resume.
        if (payChannel !=null && PayChannel.BAIDU_PAY.getCode().equals(payChannel)) {
            if (this.thirdPartyLaunched) {
                Date nowDate = new Date(System.currentTimeMillis());
                new Thread(new TimeoutWaiter(this, nowDate)).start();
            }
        }
    }

    @Override
    public void releaseResources() {

    }

}
