/*
 * Declares the entry points a channel SDK implementation provides: init, login, pay, role data
 * submission, two exit variants, permission results and activity creation, each receiving the
 * calling Activity.
 */
package com.talvinix.vvsdk.api;

import android.app.Activity;

import com.talvinix.vvsdk.open.SDKParams;

public interface SdkApi
{
    void init(Activity activity, SDKParams params);

    void login(Activity activity, SDKParams params);

    void pay(Activity activity, SDKParams params);

    void submitRoleData(Activity activity, SDKParams params);

    void exit(Activity activity, SDKParams callback);

    void exit2(Activity activity, SDKParams callback);

    void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults);

    void onCreate(Activity act);
}
