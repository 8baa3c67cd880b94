// Stand-in for WeChat OpenSDK's com.tencent.mm.opensdk.openapi.IWXAPI (the SDK is served only as an .aar):
// the calls the SDK makes to WeChat. Made by WXAPIFactory.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
