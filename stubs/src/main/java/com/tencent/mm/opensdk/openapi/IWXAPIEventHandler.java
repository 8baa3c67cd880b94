// Stand-in for WeChat OpenSDK's com.tencent.mm.opensdk.openapi.IWXAPIEventHandler (the SDK is served only as an
// .aar): receives the requests and answers that IWXAPI.handleIntent decodes.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
