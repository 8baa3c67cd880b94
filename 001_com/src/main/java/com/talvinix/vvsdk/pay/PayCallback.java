/*
 * Contract for a payment channel: pay starts a payment with channel-specific data and a state
 * callback, and handleActivityResult takes forwarded activity results.
 */
package com.talvinix.vvsdk.pay;

import android.content.Context;
import android.content.Intent;

import com.talvinix.vvsdk.callback.ActivityCallbacks;

public interface PayCallback<T> {

    void pay(Context context, ActivityCallbacks.ActivityResultCallback callback, T data);

    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
