/*
 * Runs a mini-program payment through the plugin and turns its reply into callback states. pay
 * stores the callback, makes this object the plugin's result receiver and registers for activity
 * lifecycle events. It also sets WXEntryActivity's pending type so the returning intent reaches
 * the plugin's result page, then decodes the parameters on the main thread and starts the payment.
 * onBramelioTransResult maps the response code to a state, and the handler unregisters itself when
 * an AtyMLH5 is destroyed.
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
import com.talvinix.vvsdk.callback.ActivityCallbacks;
import com.talvinix.vvsdk.ui.activity.AtyMLH5;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ThreadUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Bramelio 微信小程序支付
 */
public class BramelioPayHandler implements Application.ActivityLifecycleCallbacks, ReceivePayResult, PayCallback<String> {

    private BramelioPlugin plugin;
    /**
     * Held from pay so the plugin's later result can be reported; a second pay replaces it.
     */
    private ActivityCallbacks.ActivityResultCallback callback;
    private Application application;

    @Override
    public void pay(Context context, ActivityCallbacks.ActivityResultCallback callback, final String encodedParams) {
        this.callback = callback;
        plugin = BramelioPlugin.getInstance().init(context);
        // The plugin reports back through onBramelioTransResult on this object.
        plugin.setCallResultReceiver(this);
        application = (Application) context.getApplicationContext();
        // Registering lets onActivityDestroyed release the plugin when the payment page closes.
        application.registerActivityLifecycleCallbacks(this);

        plugin.setMiniProgramEnv(0);
        // WXEntryActivity reads this static field to send the returning intent on to the plugin's
        // result page.
        WXEntryActivity.pendingPayType = PayType.TYPE_BRAMELIO_XCX;
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                String realParams = encodedParams;
                try {
                    // If decoding throws, the still-encoded string is sent unchanged.
                    realParams = URLDecoder.decode(encodedParams, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                DebugLog.logDebug("req:" + realParams);
                plugin.pay(realParams);
            }
        });
    }

    @Override
    public void onBramelioTransResult(ResponseParams response) {
        String log = "";
        // 支付通道返回支付结果
        String respCode = response.respCode;
        String respDesc = response.errorCode;
        // 支付通道返回的错误信息
        String respMsg = response.respMsg;

        StringBuilder sb = new StringBuilder();
        // Response codes map to callback states: 00 to 1, 02 to 2, 01 to 0, and 03 or any other
        // code to 3.
        if (respCode.equals("00")) {
            sb.append("交易状态:成功");
            if (callback != null) {
                callback.onState(1);
            }
        } else if (respCode.equals("02")) {
            sb.append("交易状态:取消");
            if (callback != null) {
                callback.onState(2);
            }
        } else if (respCode.equals("01")) {
            sb.append("交易状态:失败").append("\n");
            // The failure text joins the error code and the reason; it only goes to the log.
            sb.append("错误码:").append(respDesc);
            sb.append("原因:" + respMsg);
            if (callback != null) {
                callback.onState(0);
            }
        } else if (respCode.equals("03")) {
            sb.append("交易状态:未知").append("\n");
            sb.append("原因:" + respMsg);
            if (callback != null) {
                callback.onState(3);
            }
        } else {
            sb.append("respCode=").append(respCode).append("\n");
            sb.append("respMsg=").append(respMsg);
            if (callback != null) {
                callback.onState(3);
            }
        }
        log = sb.toString();
        Logger.error("ipaynow结果:" + log);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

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

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the destruction of an AtyMLH5 frees the plugin and ends the lifecycle registration;
        // other activities are ignored.
        if (activity instanceof AtyMLH5) {
            if(plugin != null) {
                plugin.onActivityDestroy();
            }
            application.unregisterActivityLifecycleCallbacks(this);
        }
    }
}
