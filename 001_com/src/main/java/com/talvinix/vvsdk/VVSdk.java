/*
 * Deprecated singleton facade: every public method passes its arguments unchanged to the matching
 * method on SQPlatform.defaultSdk() and returns nothing. It holds no state of its own.
 * Registration, init, login, pay, role submission, logout, exit, the centre screens and permission
 * handling therefore behave exactly as SQPlatform's versions do. Any call order those methods need
 * applies here too.
 */
package com.talvinix.vvsdk;

import android.app.Activity;

import com.talvinix.vvsdk.event.SDKEventReceiver;
import com.talvinix.vvsdk.open.SDKParams;
import com.tormevex.sdk.open.SQPlatform;

/**
 * @描述 已废弃，请使用SQPlatform
 */
@Deprecated
public class VVSdk {

    /**
     * Created eagerly at class load. With the private constructor this is the only instance, and
     * defaultSdk always returns it.
     */
    private static final VVSdk instance = new VVSdk();

    public static final VVSdk defaultSdk() {
        return instance;
    }

    private VVSdk() {

    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {

        // SQPlatform.defaultSdk() is looked up on every call rather than cached in this class.
        SQPlatform.defaultSdk().registerSDKEventReceiver(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {

        SQPlatform.defaultSdk().unregisterSDKEventReceiver(receiver);
    }

    public void initSdk(Activity activity, SDKParams sdkParams) {

        SQPlatform.defaultSdk().initSdk(activity, sdkParams);
    }

    public void login(Activity activity, SDKParams sdkParams) {

        SQPlatform.defaultSdk().login(activity, sdkParams);
    }

    public void pay(Activity activity, SDKParams sdkParams) {

        SQPlatform.defaultSdk().pay(activity, sdkParams);
    }

    public void submitRoleData(Activity activity, SDKParams sdkParams) {

        SQPlatform.defaultSdk().submitRoleData(activity, sdkParams);
    }

    public void logout(Activity activity, SDKParams sdkParams) {

        SQPlatform.defaultSdk().logout(activity, sdkParams);
    }

    public void exit(Activity activity, SDKParams sdkParams) {

        SQPlatform.defaultSdk().exit(activity, sdkParams);
    }

    public void showUserCenter(Activity activity) {

        SQPlatform.defaultSdk().showUserCenter(activity);
    }

    public void showServiceCenter(Activity activity) {

        SQPlatform.defaultSdk().showServiceCenter(activity);
    }

    public void requestSDKPermission(Activity activity) {

        SQPlatform.defaultSdk().requestSDKPermission(activity);
    }

    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

        // The permission callback arguments are forwarded untouched, so requestCode and the two
        // arrays must match what SQPlatform itself asked for.
        SQPlatform.defaultSdk().onRequestPermissionResult(activity, requestCode, permissions, grantResults);
    }

}
