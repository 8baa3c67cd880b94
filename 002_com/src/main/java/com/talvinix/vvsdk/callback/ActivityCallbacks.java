/*
 * Declares a two-way contract for an activity flow. ActivityResultCallback receives attach, state,
 * start and result calls. Through onAttach it is handed an ActivityStateCallback for reporting
 * dismissal, messages and progress back.
 */
package com.talvinix.vvsdk.callback;

import android.app.Activity;
import android.content.Intent;

import com.talvinix.vvsdk.h.model.PayRequest;

public interface ActivityCallbacks {

    interface ActivityStateCallback {

        void onDismiss();

        void onMessage(String msg);

        void onProgress(int percent);

    }

    interface ActivityResultCallback {

        void onAttach(ActivityStateCallback stateCallback);

        void onState(int event);

        void onStart(Activity activity, PayRequest request);

        void onResult(int requestCode, int resultCode, Intent data);

    }

}
