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

import com.talvinix.vvsdk.callback.ActivityCallbacks.ActivityResultCallback;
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
 * 微信H5支付
 */
public class PayWeiXinH5 implements PayCallback<String> {
    /**
     * Read by the inner H5PayWebView through the outer instance; results are reported through this
     * field.
     */
    private ActivityResultCallback callback;


    @Override
    public void pay(final Context context, ActivityResultCallback callback, final String url) {
        this.callback = callback;
        //webview 必须在UI线程调用
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                try {
                    H5PayWebView webView = new H5PayWebView(context.getApplicationContext());
                    webView.loadUrl(url);
                } catch (Exception e) {
                    // A failure while creating or loading the view reports state 0 and goes to
                    // CrashHandler; finishPay is not used, as the view may not exist.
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
        /**
         * Base URL the payment page is expected to navigate back to when it is done.
         */
        private String returnUrl;
        private String referer;
        /**
         * URL given to the last loadUrl call; only that page's finish starts the timeout.
         */
        private String currentUrl;
        /**
         * One timer per view. finishPay cancels it, so a pending seven-second timeout cannot fire
         * after an outcome has been reported.
         */
        private Timer timer;
        private boolean isH5Paying = false;//标记是否已调起微信支付

        public H5PayWebView(Context context) {
            super(context);
            timer = new Timer();
            WebViewHelper.configure(this);
            setWebViewClient(new H5PayClient());
            returnUrl = AppConfig.getBaseUrl();
            referer = AppConfig.getBaseHost();

        }


        @Override
        public void loadUrl(String url) {
            // The URL is remembered for onPageFinished and sent with a Referer header taken from
            // AppConfig.getBaseHost().
            currentUrl = url;
            Map<String, String> map = new HashMap<String, String>();
            DebugLog.logDebug("---附加Referer :" + referer);
            map.put("Referer", referer);
            //Referer 通过请求头传递
            DebugLog.logDebug("---附加Referer url:" + url);
            super.loadUrl(url, map);
        }

        /**
         * Can be called from the Timer thread, from a main-thread Runnable or from the WebView
         * client. The callback and destroy are posted to the main thread because WebView methods
         * must run there. A success value of true becomes state 1 and false becomes 0.
         */
        private void finishPay(final boolean success) {
            try {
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
                // Redirects and later pages with another URL do not schedule a timeout; the
                // comparison ignores case.
                if (url.equalsIgnoreCase(currentUrl)) {
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (isH5Paying == false) {
                                finishPay(false);
                            }
                        }
                    };
                    timer.schedule(timerTask, 7000);
                }
            }


            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.logInfo("shouldOverrideUrlLoading url: " + url);
                DebugLog.logDebug("h5PayReturnUrl:" + returnUrl);

                try {
                    String tempUrl = url;
                    // Example: a request for "path/done/" becomes "path/done", which then matches
                    // a returnUrl that contains "path/done".
                    if (url.endsWith("/")) {
                        tempUrl = url.substring(0, url.length() - 1);
                    }
                    DebugLog.logDebug("tempUrl:" + tempUrl);
                    // This is a substring check on returnUrl, so the stripped URL matches when it
                    // equals returnUrl or any part of it. The load is then blocked and the
                    // reported result is whatever isH5Paying holds.
                    if (returnUrl.contains(tempUrl)) {
                        DebugLog.logDebug("加载了returnUrl isH5Paying:" + isH5Paying);
                        finishPay(isH5Paying);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only URLs outside http, https and file reach the scheme handling below.
                if (!(url.startsWith("https") || url.startsWith("http") || url.startsWith("file://"))) {
                    if (url.startsWith("weixin://")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // FLAG_ACTIVITY_NEW_TASK is required because getContext() is the
                            // application context, not an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getContext().startActivity(intent);//打开微信支付
                            // Set before the delayed success, so a still-pending seven-second
                            // timeout sees the payment as started and stays silent.
                            isH5Paying = true;
                            // Success here means the other app was launched; the state is sent two
                            // seconds later through finishPay.
                            ThreadUtils.postToMainDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finishPay(true);//延迟2秒执行
                                }
                            }, 2 * 1000);
                            return true;
                        } catch (ActivityNotFoundException e) { //没有安装微信
                            e.printStackTrace();
                            DebugLog.logInfo("客户端不存在!");
                            // Failure is reported through a toast and finishPay, then the default
                            // handling returns false, which lets the WebView try the URL itself.
                            ToastUtil.showLong("没有安装微信客户端!");
                            finishPay(false);
                            return super.shouldOverrideUrlLoading(view, url);

                        } catch (Exception e) {
                            e.printStackTrace();
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    } else {
                        // Any other non-web scheme ends the payment with the current isH5Paying
                        // value and is not loaded.
                        finishPay(isH5Paying);
                        return true;
                    }
                }

                // http, https and file URLs that are not the return URL load normally in the
                // WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }


            //证书错误时取消加载。
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        }
    }

}
