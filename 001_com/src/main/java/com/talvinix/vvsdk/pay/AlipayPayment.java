/*
 * Starts an Alipay payment for an order string and reports the outcome to the caller's callback.
 * pay stores the callback, runs PayTask.payV2 on a new thread, and posts the returned map to a
 * handler on the main looper. The handler wraps the map in PayResult, shows a toast and calls
 * onState(1) for status 9000 or onState(0) for anything else. The callback is a single field, so a
 * second pay call before the first result arrives replaces the callback that first result reaches.
 */
package com.talvinix.vvsdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.talvinix.vvsdk.callback.ActivityCallbacks;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ToastUtil;

import java.util.Map;

public class AlipayPayment implements PayCallback<String> {
    private ActivityCallbacks.ActivityResultCallback callback;
    /**
     * Bound to the main looper so the toast and the callback run on the UI thread, whichever
     * thread sends the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            @SuppressWarnings("unchecked")
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultInfo = payResult.getResult();
            String resultStatus = payResult.getResultStatus();
            // resultStatus 为 9000 代表支付成功
            Logger.info("支付宝返回的resultInfo: " + resultInfo);
            Logger.info("支付宝返回的状态码: " + resultStatus);

            // A null status, as from a null map turned into an empty PayResult, does not equal
            // "9000" and takes the failure branch.
            if (TextUtils.equals(resultStatus, "9000")) {
                ToastUtil.showShort("支付成功");

                if (callback != null) {
                    callback.onState(1);
                }
            } else {
                ToastUtil.showShort("支付失败");

                if (callback != null) {
                    callback.onState(0);
                }
            }
        }
    };

    @Override
    public void pay(final Context context, ActivityCallbacks.ActivityResultCallback callback, final String request) {
        this.callback = callback;

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask needs an Activity, so the context passed to pay must be one or this cast
                // throws on the worker thread.
                PayTask alipay = new PayTask((Activity) context);
                // payV2 blocks until the Alipay flow finishes, which is why it runs on payThread
                // instead of the caller's thread.
                Map<String, String> result = alipay.payV2(request, true);
                Logger.info("alipay result map: " + result.toString());
                Message msg = new Message();
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Left empty because the Alipay result arrives as payV2's return value, not as an activity
     * result.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public static class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        /**
         * Only the resultStatus, result and memo keys are copied and any other key is ignored; a
         * null map leaves all three fields null.
         */
        public PayResult(Map<String, String> rawResult) {
            if (rawResult == null) {
                return;
            }

            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }

        /**
         * 获取返回码
         */
        public String getResultStatus() {
            return resultStatus;
        }

        /**
         * 获取同步返回结果
         */
        public String getResult() {
            return result;
        }
    }
}
