/*
 * Payment channel that opens the given URL in AtyMLH5; the context must be an Activity for the
 * cast, and the callback is not passed on.
 */
package com.talvinix.vvsdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talvinix.vvsdk.callback.ActivityCallbacks;
import com.talvinix.vvsdk.ui.activity.AtyMLH5;

/**
 * 爱贝支付
 */
public class AibeiPayHandler implements PayCallback<String> {
    @Override
    public void pay(Context context, ActivityCallbacks.ActivityResultCallback callback, String url) {
        AtyMLH5.start((Activity) context,0,url);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
