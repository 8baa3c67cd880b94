package com.talvinix.vvsdk.pay;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvinix.vvsdk.callback.ActivityCallbacks;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.util.CrashHandler;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.ThreadUtils;
import com.talvinix.vvsdk.util.ToastUtil;
import com.talvinix.vvsdk.i.web.WebViewHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 选择微信支付
 */
public class PayWeiXinH5 implements PayCallback<String> {
    private ActivityCallbacks.ActivityResultCallback callback;

    @Override
    public void pay(final Context context, ActivityCallbacks.ActivityResultCallback callback, final String url) {
        this.callback = callback;
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                try {
                    H5PayWebView webView = new H5PayWebView(context.getApplicationContext());
                    webView.loadUrl(url);
                } catch (Exception e) {
                    if (PayWeiXinH5.this.callback != null) {
                        PayWeiXinH5.this.callback.onState(0);
                    }
                    CrashHandler.getInstance().reportCrash(e);
                }
            }
        });
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public class H5PayWebView extends WebView {
        private String returnUrl;
        private String referer;
        private String currentUrl;

        /**
         * Created with the view; finishPay cancels it, which drops any pending seven-second check.
         */
        private Timer timer = new Timer();

        private boolean isH5Paying = false;

        public H5PayWebView(Context context) {
            super(context);
            WebViewHelper.setup(this);
            this.setWebViewClient(new H5PayClient());
            returnUrl = AppConfig.getBaseUrl();
            // returnUrl is the base URL that ends the payment, and the base host is sent as the
            // Referer.
            referer = AppConfig.getBaseHost();
        }


        @Override
        public void loadUrl(String url) {
            // Only URLs passed through loadUrl are recorded and get the header; redirects the
            // WebView follows on its own do not.
            currentUrl = url;
            Map<String, String> map = new HashMap<>();
            DebugLog.logDebug("---附加Referer :" + referer);
            map.put("Referer", referer);
            DebugLog.logDebug("---附加Referer url:" + url);
            super.loadUrl(url, map);
        }

        public class H5PayClient extends WebViewClient {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DebugLog.logDebug("onPageStarted:" + url);
                DebugLog.logDebug("onPageStarted webview:" + view.getUrl());
                DebugLog.logDebug("onPageStarted webview getOriginalUrl:" + view.getOriginalUrl());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DebugLog.logDebug("onPageFinished url:" + url);
                // The check runs only when the first loaded URL finishes, compared ignoring case.
                if(url.equalsIgnoreCase(currentUrl)) {
                    // 7秒内未跳转到微信则按支付失败结束
                    TimerTask delayFinishH5Pay = new TimerTask() {
                        @Override
                        public void run() {
                            if(!isH5Paying) {
                                finishPay(false);
                            }
                        }
                    };
                    // The TimerTask runs on the timer's own thread, which is why finishPay posts
                    // its work to the main thread.
                    timer.schedule(delayFinishH5Pay, 7000);
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
                super.doUpdateVisitedHistory(webView, s, b);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.logInfo("shouldOverrideUrlLoading url: " + url);
                DebugLog.logDebug("h5PayReturnUrl:" + returnUrl);
                // 加载到支付返回地址时结束支付
                try {
                    String tempUrl = url;
                    if(url.endsWith("/")) {
                        // Example: 'a/b/' is trimmed to 'a/b', which matches when returnUrl
                        // contains 'a/b' anywhere, so a shorter prefix of the base URL also
                        // counts.
                        tempUrl= url.substring(0,url.length()-1);
                    }
                    DebugLog.logDebug("tempUrl:" + tempUrl);
                    if(returnUrl.contains(tempUrl)) {
                        DebugLog.logDebug("加载了returnUrl isH5Paying:" + isH5Paying);
                        // Returning true stops the WebView from loading the base URL itself.
                        finishPay(isH5Paying);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (url.startsWith("https") || url.startsWith("http")
                        || url.startsWith("file://")) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    if(url.startsWith("weixin://")){
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
                            // Once the flag is set, the seven-second check no longer fails the
                            // payment; success is reported two seconds later on the main thread.
                            isH5Paying = true;
                            // 2秒后按支付成功结束
                            ThreadUtils.postToMainDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finishPay(true);
                                }
                            }, 2000);

                            return true;
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            DebugLog.logInfo("客户端不存在!");
                            ToastUtil.showLong("没有安装微信客户端!");
                            finishPay(false);
                            return super.shouldOverrideUrlLoading(view, url);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    }else{
                        // Any other non-web scheme ends the payment with the current flag and is
                        // not loaded.
                        finishPay(isH5Paying);
                        return true;
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                handler.cancel();	// 证书无效时不继续加载
            }
        }

        private void finishPay(final boolean success) {
            try {
                // After destroy the WebView cannot be used again, so each payment needs a new
                // H5PayWebView.
                timer.cancel();
                ThreadUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (callback != null) {
                                callback.onState(success ? 1 : 0);
                            }
                            removeAllViews();
                            destroy();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
