// Stand-in for WeChat OpenSDK's com.tencent.mm.opensdk.openapi.WXAPIFactory (the SDK is served only as an .aar).
// There is no WeChat here: isWXAppInstalled() is false and sendReq refuses. Only a test's own call to
// answerPaidForTest(true) makes a WeChat present whose mini programs answer every launch as paid
// (extMsg {"payResult":"success"}), sent back through the app's handleIntent as WeChat's answers come.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.json.JSONException;
import org.json.JSONObject;

public class WXAPIFactory {
    private static volatile boolean paidForTest;

    /** For tests only: make WeChat present and pay every mini-program launch (true), or absent (false, the default). */
    public static void answerPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(appId);
    }

    private static final class Api implements IWXAPI {
        private String appId;
        private IWXAPIEventHandler handler; // the app's receiver of WeChat's answers

        Api(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            if (appId == null || appId.isEmpty() || !isWXAppInstalled()) {
                return false;
            }
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return paidForTest;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || appId == null || !isWXAppInstalled()) {
                return false;
            }
            if (req.getType() == WXLaunchMiniProgram.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                final Intent answer = miniProgramAnswer(req);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handleIntent(answer, handler);
                        }
                    }
                });
            }
            return true;
        }

        /** The mini program's answer to a launch: paid. */
        private static Intent miniProgramAnswer(BaseReq req) {
            WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
            resp.transaction = req.transaction;
            try {
                resp.extMsg = new JSONObject().put("payResult", "success").toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            return new Intent().putExtras(extras);
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (handler == null) {
                return false;
            }
            this.handler = handler;
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || extras.getInt(BaseResp.KEY_TYPE) != WXLaunchMiniProgram.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                return false;
            }
            WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
