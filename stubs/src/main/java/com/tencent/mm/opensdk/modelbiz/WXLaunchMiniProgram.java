// Stand-in for WeChat OpenSDK's com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram (the SDK is served only as
// an .aar): the request that opens a WeChat mini program and the answer the mini program sends back (extMsg).
package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXLaunchMiniProgram {
    public static final int COMMAND_LAUNCH_WX_MINIPROGRAM = 19;

    public static class Req extends BaseReq {
        public String userName;
        public String path;
        public int miniprogramType; // 0 正式版, 1 开发版, 2 体验版

        @Override
        public int getType() {
            return COMMAND_LAUNCH_WX_MINIPROGRAM;
        }
    }

    public static class Resp extends BaseResp {
        private static final String KEY_EXT_MSG = "_launch_wxminiprogram_ext_msg";

        public String extMsg;

        @Override
        public int getType() {
            return COMMAND_LAUNCH_WX_MINIPROGRAM;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(KEY_EXT_MSG, extMsg);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            extMsg = bundle.getString(KEY_EXT_MSG);
        }
    }
}
