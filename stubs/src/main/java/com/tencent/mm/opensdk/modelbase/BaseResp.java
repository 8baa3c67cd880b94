// Stand-in for WeChat OpenSDK's com.tencent.mm.opensdk.modelbase.BaseResp (the SDK is served only as an .aar):
// WeChat's answer to a request, carried back to the app in an Intent's extras.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public static final String KEY_TYPE = "_wxapi_command_type";
    private static final String KEY_TRANSACTION = "_wxapi_baseresp_transaction";

    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putString(KEY_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString(KEY_TRANSACTION);
    }
}
