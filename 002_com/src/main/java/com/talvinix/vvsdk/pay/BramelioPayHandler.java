/*
 * Runs a payment through BramelioPlugin and reports the outcome to an ActivityResultCallback. pay
 * stores the callback and initializes the plugin. It registers this object both as the plugin's
 * result receiver and as Application lifecycle callbacks, then hands the URL-decoded request to
 * the plugin on the main thread. The plugin later calls onBramelioTransResult, which turns the
 * response code into a callback state. When an AtyMLH5 activity is destroyed, the plugin is
 * released and the lifecycle registration is removed.
 */
package com.talvinix.vvsdk.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bramelio.plugin.api.BramelioPlugin;
import com.bramelio.plugin.manager.route.dto.ResponseParams;
import com.bramelio.plugin.manager.route.impl.ReceivePayResult;
import com.talvinix.vvsdk.callback.ActivityCallbacks.ActivityResultCallback;
import com.talvinix.vvsdk.ui.activity.AtyMLH5;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ThreadUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * bramelio 小程序支付
 */
public class BramelioPayHandler implements Application.ActivityLifecycleCallbacks, ReceivePayResult, PayCallback<String> {

    /**
     * Replaced on every pay call, so only the latest caller receives a result.
     */
    private ActivityResultCallback callback;
    private BramelioPlugin plugin;
    /**
     * Kept so that onActivityDestroyed unregisters from the same Application this object
     * registered with.
     */
    private Application application;

    @Override
    public void pay(Context context, ActivityResultCallback callback, final String info) {
        this.callback = callback;
        plugin = BramelioPlugin.getInstance().init(context);
        plugin.setCallResultReceiver(this);
        application = (Application) context.getApplicationContext();//获取到上下文
        //注册 Activity生命周期的回调监听
        application.registerActivityLifecycleCallbacks(this);
        plugin.setMiniProgramEnv(0);
        //记录当前支付类型
        WXEntryActivity.pendingPayType = PayType.TYPE_BRAMELIO_XCX;

        // Decoding and plugin.pay run inside a Runnable handed to ThreadUtils.postToMain, so the
        // plugin is invoked on the main thread.
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                String req = info;
                try {
                    // Example: "a%3Db+c" decodes to "a=b c". If the encoding is rejected, the raw
                    // info is passed on unchanged.
                    req = URLDecoder.decode(info,"utf-8");//url 解码
                } catch (UnsupportedEncodingException e) {
                    req=info;
                    e.printStackTrace();
                }
                DebugLog.logDebug("req:"+req);
                plugin.pay(req);
            }
        });
    }

    @Override
    public void onBramelioTransResult(ResponseParams response) {
        // respCode 交易状态码 00代表交易成功
        String respCode = response.respCode;
        String errorCode = response.errorCode;
        // respMsg 是对不同交易状态返回的描述
        String respMsg = response.respMsg;

        StringBuilder sb = new StringBuilder();
        // 此段逻辑为组装交易状态结果，信息
        if (respCode.equals("00")) {
            sb.append("交易状态:" + "成功");
            if (callback != null) {
                callback.onState(1);
            }

        } else if (respCode.equals("02")) {
            sb.append("交易状态:" + "取消");
            if (callback != null) {
                callback.onState(2);
            }
        } else if (respCode.equals("01")) {
            sb.append("交易状态:" + "失败").append("\n")
                    .append("错误码:").append(errorCode).append("原因:" + respMsg);
            if (callback != null) {
                callback.onState(0);
            }

        } else if (respCode.equals("03")) {
            sb.append("交易状态:" + "未知").append("\n")
                    .append("原因:" + respMsg);
            if (callback != null) {
                callback.onState(3);
            }
        } else {
            sb.append("respCode=").append(respCode).append("\n").append("respMsg=")
                    .append(respMsg);
            if (callback != null) {
                callback.onState(3);
            }
        }
        Logger.error("ipaynow结果:" + sb.toString());
    }




    /**
     * Left empty: this handler gets its result through onBramelioTransResult, not through an
     * activity result.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Only onActivityDestroyed acts; the other lifecycle methods are required by the interface and
     * are left empty.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    //AtyMLH5 销毁时释放 bramelio 插件并注销生命周期回调
    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destruction of any other activity is ignored, so the registration stays active until an
        // AtyMLH5 instance is destroyed.
        if (activity instanceof AtyMLH5) {
            if (null != plugin) {
                plugin.onActivityDestroy();
            }
            application.unregisterActivityLifecycleCallbacks(this);
        }
    }
}
