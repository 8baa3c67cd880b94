/*
 * Callback pair for an Activity-driven flow: ActivityResultCallback gets results, a start with its
 * PayRequest and state codes, and is attached an ActivityStateCallback, which gets progress,
 * messages and a dismiss signal.
 */
package com.talvinix.vvsdk.callback;

import android.app.Activity;
import android.content.Intent;

import com.talvinix.vvsdk.h.model.PayRequest;

public interface ActivityCallbacks {

    interface ActivityResultCallback {
        void onResult(int requestCode, int resultCode, Intent data); // Activity回调结果
        void onStart(Activity activity, PayRequest payRequest);
        void onState(int state); // Activity回调状态
        void onAttach(ActivityStateCallback callback); // 附加Activity状态回调
    }

    interface ActivityStateCallback{
        void onProgress(int progress);
        void onMessage(String message);
        void onDismiss();
    }
}
