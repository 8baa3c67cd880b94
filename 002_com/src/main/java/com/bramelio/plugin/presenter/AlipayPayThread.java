/*
 * Runs the Alipay SDK payment off the main thread. It marks the activity as having launched a
 * third-party payment, calls PayTask.payV2 with the order string, and posts the result map through
 * the activity's handler, where ResultHandler reports it.
 */
package com.bramelio.plugin.presenter;

import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

final class AlipayPayThread extends Thread {
    final PayMethodActivity activity;

    private final String orderInfo;

    AlipayPayThread(PayMethodActivity payMethodActivity, String orderStr) {
        super();
        this.activity = payMethodActivity;
        this.orderInfo = orderStr;
    }

    public final void run() {
        try {
            activity.thirdPartyLaunched = true;
            PayTask alipay = new PayTask(activity);
            Map result = alipay.payV2(orderInfo, true);
            Message msg = activity.handler.obtainMessage();
            msg.obj = result;
            activity.handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("bramelio", "调起支付宝jar错误");
        }
    }
}
