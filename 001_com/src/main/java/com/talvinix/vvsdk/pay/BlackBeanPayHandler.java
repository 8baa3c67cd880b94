/*
 * Payment channel that completes at once: it shows a success toast and reports state 1 to the
 * callback, if there is one, whatever data is given.
 */
package com.talvinix.vvsdk.pay;

import android.content.Context;
import android.content.Intent;

import com.talvinix.vvsdk.callback.ActivityCallbacks;
import com.talvinix.vvsdk.util.ToastUtil;

/**
 * 黑豆支付，直接返回成功
 */
public class BlackBeanPayHandler implements PayCallback {

    @Override
    public void pay(Context context, ActivityCallbacks.ActivityResultCallback callback, Object data) {
        ToastUtil.showShort("支付成功");
        if (callback != null) {
            callback.onState(1);
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
