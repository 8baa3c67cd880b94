package com.bramelio.plugin.manager.context;

import com.bramelio.plugin.dialog.LoadingDialog;
import com.bramelio.plugin.manager.route.impl.ReceivePayResult;
import com.bramelio.plugin.presenter.BasePresenter;

/**
 * 插件运行时数据：商户设置与当前这笔支付的状态
 */
public class PluginContext {

    private static final PluginContext instance = new PluginContext();

    // 商户设置
    private ReceivePayResult callResultReceiver;
    private LoadingDialog loadingDialog;
    private int themeId;
    private String version;
    private int miniProgramType;

    // 当前支付
    private BasePresenter presenter;
    private boolean paying;
    private String nowPayOrderNo;
    private String orderSysReserveSign;

    public static PluginContext getInstance() {
        return instance;
    }

    public ReceivePayResult getCallResultReceiver() {
        return callResultReceiver;
    }

    public void setCallResultReceiver(ReceivePayResult receiver) {
        this.callResultReceiver = receiver;
    }

    /** 商户自定义的加载框，未设置时为null（使用默认加载框） */
    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    /** 界面主题，0为默认主题 */
    public int getThemeId() {
        return themeId;
    }

    /** 小程序版本，未设置时为空 */
    public String getVersion() {
        return version;
    }

    /** 小程序环境：0正式版 1开发版 2体验版 */
    public int getMiniProgramType() {
        return miniProgramType;
    }

    public void setMiniProgramType(int miniProgramType) {
        this.miniProgramType = miniProgramType;
    }

    public BasePresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(BasePresenter presenter) {
        this.presenter = presenter;
    }

    public boolean isPaying() {
        return paying;
    }

    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    public PluginContext setNowPayOrderNo(String nowPayOrderNo) {
        this.nowPayOrderNo = nowPayOrderNo;
        return this;
    }

    public PluginContext setOrderSysReserveSign(String orderSysReserveSign) {
        this.orderSysReserveSign = orderSysReserveSign;
        return this;
    }

    /** 一笔支付结束，清除它的状态 */
    public void release() {
        presenter = null;
        paying = false;
        nowPayOrderNo = null;
        orderSysReserveSign = null;
    }
}
