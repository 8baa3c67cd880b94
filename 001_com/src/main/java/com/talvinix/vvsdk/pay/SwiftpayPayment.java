/*
 * Launches a payment through PayPlugin's unified H5 flow and turns the later activity result into
 * a callback state. pay saves the callback, sets WXEntryActivity.pendingPayType, and starts the
 * plugin on the main thread. The host must then forward the matching activity result to
 * handleActivityResult, which calls onState(1) when resultCode is "success" and onState(0)
 * otherwise.
 */
package com.talvinix.vvsdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.callback.ActivityCallbacks;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ThreadUtils;
import com.privatra.pay.activity.PayPlugin;
import com.privatra.pay.bean.RequestMsg;

public class SwiftpayPayment implements PayCallback<RequestMsg> {
    private ActivityCallbacks.ActivityResultCallback callback;

    @Override
    public void pay(final Context context, ActivityCallbacks.ActivityResultCallback callback, final RequestMsg request) {
        this.callback = callback;
        Logger.info(request.toString());
        WXEntryActivity.pendingPayType = PayType.TYPE_SWIFTPASS_XCX;
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                // The context is cast to Activity here, so callers must pass an Activity.
                PayPlugin.unifiedH5Pay((Activity) context, request);
            }
        });
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("data: " + data);
        // A null intent returns before any toast or callback, so in that case the callback gets no
        // state at all.
        if (data == null) {
            return;
        }

        String code = data.getExtras().getString("resultCode");
        Logger.info("weifutong code: " + code);
        // The match ignores case, so "SUCCESS" also counts; a missing or empty code is reported as
        // not paid.
        if (!TextUtils.isEmpty(code) && code.equalsIgnoreCase("success")) {
            Toast.makeText(ActivityTracker.getApplication(), "支付成功", Toast.LENGTH_LONG).show();
            if (callback != null) {
                callback.onState(1);
            }
        } else {
            Toast.makeText(ActivityTracker.getApplication(), "未支付", Toast.LENGTH_LONG).show();
            if (callback != null) {
                callback.onState(0);
            }
        }
    }
}
