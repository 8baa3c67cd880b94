package com.bramelio.plugin.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bramelio.plugin.core.ParamConfig;
import com.bramelio.plugin.core.result.ErrorCode;
import com.bramelio.plugin.env.AppEnvironmentChecker;
import com.bramelio.plugin.log.LogUtils;
import com.bramelio.plugin.manager.context.PluginContext;
import com.bramelio.plugin.manager.message.MessageManager;
import com.bramelio.plugin.manager.route.Router;
import com.bramelio.plugin.manager.route.dto.RequestParams;
import com.bramelio.plugin.manager.route.impl.ReceivePayResult;
import com.bramelio.plugin.presenter.BasePresenter;
import com.bramelio.plugin.presenter.PayMethodActivity;

import java.util.HashMap;

/**
 * 支付插件入口
 */
public class BramelioPlugin {

    private static final BramelioPlugin instance = new BramelioPlugin();

    private Context context;

    public static BramelioPlugin getInstance() {
        return instance;
    }

    public BramelioPlugin init(Context context) {
        this.context = context;
        ParamConfig.appContext = context.getApplicationContext();
        return this;
    }

    public void setCallResultReceiver(ReceivePayResult receiver) {
        PluginContext.getInstance().setCallResultReceiver(receiver);
    }

    /** 小程序环境：0正式版 1开发版 2体验版 */
    public void setMiniProgramEnv(int type) {
        PluginContext.getInstance().setMiniProgramType(type);
    }

    /**
     * 发起支付
     *
     * @param preSignStr 商户服务器签名后的下单参数（key=value&...）
     */
    public void pay(String preSignStr) {
        PluginContext pluginContext = PluginContext.getInstance();
        if (pluginContext.isPaying()) {
            LogUtils.logError("上一笔支付尚未结束");
            return;
        }
        HashMap params = MessageManager.parseResponse(preSignStr);
        RequestParams requestParams = new RequestParams();
        requestParams.appId = (String) params.get("appId");
        requestParams.mhtOrderNo = (String) params.get("mhtOrderNo");
        requestParams.payChannelType = (String) params.get("payChannelType");

        if (!AppEnvironmentChecker.getInstance().hasRequiredPermissions(context)
                || !AppEnvironmentChecker.updateChannelAvailability(requestParams.payChannelType)) {
            Router.getInstance().onFail(ErrorCode.PE007.name(), ErrorCode.PE007.getErrorMsg());
            return;
        }
        pluginContext.setPaying(true);
        Intent intent = new Intent(context, PayMethodActivity.class);
        intent.putExtra("REQUEST_PARAMS", requestParams);
        intent.putExtra("PRE_SIGN_STR", preSignStr);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 商户页面销毁：结束未完成的支付 */
    public void onActivityDestroy() {
        BasePresenter presenter = PluginContext.getInstance().getPresenter();
        if (presenter != null) {
            presenter.finishAll();
        }
        PluginContext.getInstance().release();
    }
}
