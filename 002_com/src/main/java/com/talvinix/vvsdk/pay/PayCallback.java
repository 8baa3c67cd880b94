/*
 * Contract for a payment handler: pay starts a payment with typed info and reports through the
 * callback, and handleActivityResult receives activity results.
 */
package com.talvinix.vvsdk.pay;

import android.content.Context;
import android.content.Intent;

import com.talvinix.vvsdk.callback.ActivityCallbacks.ActivityResultCallback;

/**
 * 支付方式处理接口
 */
public interface PayCallback<T> {
    void pay(Context context, ActivityResultCallback callback, T info);
    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
