// Stand-in for WeChat OpenSDK's com.tencent.mm.opensdk.modelbase.BaseReq (the SDK is served only as an .aar):
// a request the app sends to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
