/*
 * Shows a user-center H5 page in a WebView and handles back navigation across three URL levels:
 * the original page, a level-2 index and a level-1 index, all taken from a Bundle by
 * loadArguments. onCreateView builds the views and the WebView, onActivityCreated loads the
 * original URL, and onBackButtonClicked2 rebuilds the WebView to drop its history before loading a
 * higher index. UserCenterWebViewClient turns custom schemes into app launches, browser intents,
 * SDK events or new activities, and its loadedUrls map links page start, HTTP errors and page
 * finish to decide when to hide the error tip. JsBridge exposes SDK state and actions to page
 * scripts as sqJavaObject, and h5Type switches per-page behaviour such as caching, the Referer
 * header, tab visibility and the right-title action.
 */
package com.talvinix.vvsdk.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.config.ChannelConfig;
import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.session.GiftDialogManager;
import com.talvinix.vvsdk.session.InnerApkInstaller;
import com.talvinix.vvsdk.session.SdkGlobals;
import com.talvinix.vvsdk.event.EventPublisher;
import com.talvinix.vvsdk.event.SDKEventReceiver;
import com.talvinix.vvsdk.event.Subscribe;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.ApiKeyStore;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.api3.ApiClient;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.DownloadManager;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.Md5Util;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ThreadUtils;
import com.talvinix.vvsdk.util.ToastUtil;
import com.talvinix.vvsdk.util.UrlUtil;
import com.talvinix.vvsdk.util.ApkUtils;
import com.talvinix.vvsdk.i.web.BaseWebViewClient;
import com.talvinix.vvsdk.i.web.FileChooserChromeClient;
import com.talvinix.vvsdk.i.web.WebViewHelper;
import com.talvinix.vvsdk.ui.activity.AtyMLH5;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;
import com.talvinix.vvsdk.ui.popup.CertificationDialog;
import com.talvinix.vvsdk.ui.widget.WebDownloadListener;
import com.talvinix.vvsdk.ui.component.UserCenterNetStateTipView;
import com.talvinix.vvsdk.ui.component.UserCenterTipView;
import com.tormevex.sdk.reactive.android.schedulers.UiSchedulers;
import com.tormevex.sdk.reactive.core.functions.ActionConsumer;
import com.tormevex.sdk.reactive.core.Observable;
import com.tormevex.sdk.open.SQPlatform;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户中心内承载H5页面的Fragment
 */
public class FrgUserCenterH5 extends FrgUserCenterTitleBase implements View.OnClickListener {

    /**
     * Passed to setupTitle in initViews, so setInitialUrl has an effect only if it is called
     * before onCreateView.
     */
    private String initialUrl;
    private View rootView;
    private TextView rightTitleView;
    private WebView webView;
    private UserCenterChromeClient webChromeClient;
    private UserCenterWebViewClient webViewClient;
    private ProgressBar progressBar;
    /**
     * The last Bundle that loadArguments accepted; onSaveInstanceState copies it into the saved
     * state so a recreated fragment reloads the same URLs.
     */
    private Bundle arguments;

    /**
     * The three URLs are compared against the decoded WebView original URL in onBackButtonClicked2
     * and onPageFinished, so they must be stored in decoded form to match.
     */
    private String originalUrl;
    private String level2IndexUrl;
    private String level1IndexUrl;

    private ViewGroup webContainer;
    private ImageView refreshButton;
    private EditText urlEditText;
    private Button loadUrlButton;
    private UserCenterNetStateTipView netErrorTip;
    /**
     * Created once and reused, then attached again to every new WebView that initWebView builds.
     */
    private WebDownloadListener<WebView> webViewHolder;
    private UserCenterTipView appDownloadTip;

    /**
     * 原始URL页面是否允许返回
     */
    private boolean canBackByUrl;

    /**
     * 用于控制是否需要显示返回按钮
     */
    private boolean backVisible = false;
    /**
     * 用于控制标题栏的显示隐藏
     */
    private boolean titleHidden = false;

    /**
     * 是否已停止，首次 onResume 之前为 null
     */
    private Boolean stopped = null;

    /**
     * Read from "H5_TYPE" with default 0; 1 disables caching, 5 adds a Referer header, 6 toggles
     * parent tabs and 10 makes the right title open gifts.
     */
    private int h5Type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_usercenter_h5"), null);
        // initViews must run first because initWebView adds to webContainer and installs the two
        // clients that initViews creates.
        initViews(rootView);
        initWebView();

        // On restore the fragment instance is new, so originalUrl is still empty and loadArguments
        // only fills the fields; onActivityCreated then loads the URL.
        if (savedInstanceState != null) {
            loadArguments(savedInstanceState);
        }

        return rootView;
    }

    /**
     * Read by initViews for the first state of the back button and by onPageFinished, where true
     * keeps the button visible whatever the page.
     */
    public void setBackVisible(boolean backVisible) {
        this.backVisible = backVisible;
    }

    /**
     * Only read in initViews, so it must be called before the view is created.
     */
    public void hideTitle() {
        this.titleHidden = true;
    }

    private void initViews(View view) {
        /** 注册事件接收器*/
        SQPlatform.defaultSdk().registerSDKEventReceiver(eventReceiver);

        /** 设置H5页面标题/返回按钮*/
        setupTitle(view, initialUrl, true);
        // This is only the first state; onPageFinished and onReceivedTitle change the button as
        // pages load.
        backButton.setVisibility(backVisible ? View.VISIBLE : View.GONE);

        View titleLayout = view.findViewById(ResourceUtil.getIdResource("lyt_title"));
        titleLayout.setVisibility(titleHidden ? View.GONE : View.VISIBLE);

        rightTitleView = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_titleRight"));
        webContainer = (ViewGroup) view.findViewById(ResourceUtil.getIdResource("lyt_wvParent"));

        rightTitleView.setOnClickListener(this);

        refreshButton = (ImageView) view.findViewById(ResourceUtil.getIdResource("iv_refresh"));
        urlEditText = (EditText) view.findViewById(ResourceUtil.getIdResource("edit_url"));
        loadUrlButton = (Button) view.findViewById(ResourceUtil.getIdResource("btn_loadUrl"));
        loadUrlButton.setOnClickListener(this);

        refreshButton.setVisibility(View.VISIBLE);

        progressBar = (ProgressBar) view.findViewById(ResourceUtil.getIdResource("pgb_process"));

        /** 设置网络状态浮层*/
        netErrorTip = (UserCenterNetStateTipView) view.findViewById(ResourceUtil.getIdResource("tipv_netError"));
        // The callback reads the webView field when it is clicked, so it reloads whichever WebView
        // is current, even after initWebView has replaced it.
        netErrorTip.setCallback(new UserCenterTipView.Callback2() {
            @Override
            public void onConfirm(UserCenterTipView tip) {
                webView.reload();
            }
        });

        refreshButton.setOnClickListener(this);
        webViewClient = new UserCenterWebViewClient(activity);
        webChromeClient = new UserCenterChromeClient(activity);

        /** 添加对标题名称的支持*/
        webChromeClient.setTitleView(titleView);
        webChromeClient.setProgressBar(progressBar);

        /** 检测/安装内置推广应用 */
        appDownloadTip = (UserCenterTipView) view.findViewById(ResourceUtil.getIdResource("tipv_appDownload"));
        appDownloadTip.setContent(ResourceUtil.getString3("ml_tip_need_download_vv_app"));
        // The label is fixed from the state of the inner package when the view is built;
        // updateAppDownloadTip replaces it later when the tip is shown or download events arrive.
        appDownloadTip.setConfirmText(InnerApkInstaller.getInstance().isInnerApkValid2() ? "安装（0 流量）":"确定");
        appDownloadTip.setCallback(new UserCenterTipView.Callback2() {
            @Override
            public void onConfirm(UserCenterTipView tip) {
                // The tag holds the app-scheme URL that shouldOverrideUrlLoading stored before
                // showing the tip.
                String url = (String) appDownloadTip.getTag();
                InnerApkInstaller.getInstance().installApp(url);
                tip.hide();
            }
        });
    }

    /** 销毁旧的WebView，重新创建并添加到容器中*/
    private void initWebView() {
        // On later calls from back navigation, the old WebView is destroyed and removed, so the
        // new one starts with empty history and webView.canGoBack() is false.
        if (webView != null) {
            DebugLog.logError("===================重置WebView===============");
            webView.removeAllViews();
            webView.destroy();
            webContainer.removeView(webView);
        }

        webView = new WebView(activity);
        // A colour of 0 is fully transparent; loadUrl sets it again after each load.
        webView.setBackgroundColor(0);
        WebViewHelper.configure(webView);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        if (webViewHolder == null) {
            webViewHolder = new WebDownloadListener<WebView>();
        }
        webViewHolder.attach(webView, null);

        // 添加VV平台标志到UA
        String originalUA = webView.getSettings().getUserAgentString();
        // Appends ChannelConfig.platformFlags to the default user agent, so every request from
        // this WebView carries the flags.
        webView.getSettings().setUserAgentString(originalUA + ChannelConfig.platformFlags);
        Logger.error(webView.getSettings().getUserAgentString());

        // 添加 localStorage 支持
        webView.getSettings().setDomStorageEnabled(true);
        // 添加JS接口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17 on, only methods marked @JavascriptInterface are callable from script,
            // and the bridge is added only on those versions.
            webView.addJavascriptInterface(new JsBridge(), "sqJavaObject");
        }

        // Index 0 places the WebView first, behind the container's other children.
        webContainer.addView(webView, 0);
        // Uses h5Type as it stands when this runs, so a type set later by loadArguments has no
        // effect until the next rebuild.
        if (h5Type == 1) {
            /*  不使用缓存*/
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved when loadArguments never accepted a Bundle.
        if (arguments != null) {
            outState.putAll(arguments);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // 释放WebView占资源
        if (webView != null) {
            // Releases the WebView together with the view hierarchy and unregisters the receiver
            // registered in initViews.
            DebugLog.logError("释放WebView资源===============");
            webView.removeAllViews();
            webView.destroy();
            webContainer.removeView(webView);
        }

        // 解注册事件接收器
        SQPlatform.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadUrl ignores a null or empty URL, so nothing loads if no arguments were given.
        loadUrl(originalUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();

        // stopped stays null until the first onStop, so it becomes false only when the fragment
        // resumes after a stop.
        if (stopped != null) {
            stopped = false;
        }
    }

    public void loadArguments(Bundle arguments) {
        // A Bundle without a non-empty "H5_URL" is ignored, leaving all fields as they were.
        if (arguments != null && !TextUtils.isEmpty(arguments.getString("H5_URL"))) {
            // True when a URL was already set. For example, a second call with a new URL posts a
            // load of it to the main thread, while the first call only fills the fields and leaves
            // the load to onActivityCreated.
            boolean urlChangeFlag = !TextUtils.isEmpty(originalUrl);
            originalUrl = arguments.getString("H5_URL");
            level1IndexUrl = arguments.getString("H5_LEVEL1_INDEX_URL");
            level2IndexUrl = arguments.getString("H5_LEVEL2_INDEX_URL");
            canBackByUrl = arguments.getBoolean("H5_URL_CAN_BACK", false);
            h5Type = arguments.getInt("H5_TYPE", 0);
            this.arguments = arguments;
            DebugLog.logInfo("originalUrl:" + originalUrl);
            DebugLog.logInfo("lv1IndexUrl:" + level1IndexUrl);
            DebugLog.logInfo("lv2IndexUrl:" + level2IndexUrl);
            DebugLog.logInfo("urlChangeFlag:" + urlChangeFlag);

            if (urlChangeFlag) {
                ThreadUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        loadUrl(originalUrl);
                    }
                });
            }
        }
    }

    /**
     * 更新上层容器的tab切换显示或隐藏
     * @param url   初始url显示tab,非初始url隐藏tab
     */
    private void updateTabVisibility(String url) {
        // Only for h5Type 6: with originalUrl "A", a page at "A" shows the parent's tabs and any
        // other page hides them.
        if (h5Type == 6) {
            if (!TextUtils.isEmpty(originalUrl) && originalUrl.equals(url)) {
                ((AtyUserCenter)activity).showTabs();
            } else {
                ((AtyUserCenter)activity).hideTabs();
            }
        }
    }

    public void loadUrl(String url) {
        // A null or empty URL is a no-op.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // For h5Type 5, the base host is sent as the Referer header; other types load with no
        // extra headers.
        if (h5Type == 5) {
            String referer = AppConfig.getBaseHost();
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Referer", referer);
            DebugLog.logDebug("---附加Referer url:" + url);
            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }

        // Posted to the main thread, so the transparent background is set again after this call
        // returns.
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                webView.setBackgroundColor(0);
            }
        });
    }

    private void updateAppDownloadTip() {
        // Sets the tip text from the download task state; states other than finished, downloading
        // or failed leave the text unchanged.
        DownloadManager.DownloadTask task = InnerApkInstaller.getInstance().getDownloadTask();

        if (task.isFinished()) {
            File innerApk = DownloadManager.getInstance().getFile(task);
            // A finished task whose file exists is checked as an APK: a valid file offers install,
            // a damaged one asks for a new download, and a missing file asks for a new download as
            // well.
            if (innerApk != null && innerApk.exists() && innerApk.isFile()) {
                boolean apkValid = ApkUtils.isApkValid(ActivityTracker.getApplication(), innerApk.getAbsolutePath());
                if (apkValid) {
                    appDownloadTip.setConfirmText("安装");
                } else {
                    appDownloadTip.setContent("安装包损坏,需要重新下载");
                    appDownloadTip.setConfirmText("下载");
                }
            } else {
                appDownloadTip.setContent("安装包被删除,需要重新下载");
                appDownloadTip.setConfirmText("下载");
            }
        } else if (task.isDownloading()) {
            appDownloadTip.setConfirmText("下载中...");
        } else if (task.isFailed()){
            appDownloadTip.setConfirmText("下载");
        }
    }

    /**
     * 供H5页面调用的SDK方法
     */
    public final class JsBridge {

        /**
         * Does nothing unless the parent fragment is a FrgPrerogative.
         */
        @JavascriptInterface
        public void showGiftAtPrerogative() {
            DebugLog.logError("showGiftAtPrerogative");
            Fragment parentFragmnet = getParentFragment();
            if (parentFragmnet instanceof FrgPrerogative) {
                ((FrgPrerogative)parentFragmnet).getNavigator().showGift();
            }
        }

        @JavascriptInterface
        public boolean isInstallPrerogativeApp() {
            DebugLog.logError("isInstallPrerogativeApp:" + AppUtils2.canOpenVvApp());
            return AppUtils2.canOpenVvApp();
        }

        @JavascriptInterface
        public boolean isFreeFlowInstall() {
            DebugLog.logError("isFreeFlowInstall");
            return InnerApkInstaller.getInstance().isInnerApkValid2();
        }

        @JavascriptInterface
        public void onOpenApp(String url) {
            DebugLog.logInfo("h5 openApp extraData:" + url);
            InnerApkInstaller.getInstance().installApp(url);
        }

        /**
         * Methods of the bridge are called on a WebView background thread, so the activity start
         * is posted to the main thread.
         */
        @JavascriptInterface
        public void toSdkService(String url1) {
            final String sdkUrl = AppConfig.buildAccountRemarkUrl(url1, null);
            ThreadUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    AtyMLH5.start(activity, 4, sdkUrl);
                }
            });
        }

        @JavascriptInterface
        public void refreshGift() {
            DebugLog.logError("refreshGift");
            // Only sets the shared global flag; the refresh itself is done by whatever code reads
            // it.
            SdkGlobals.FlagHolder.flag = true;
        }

        @JavascriptInterface
        public boolean hasGetableGift() {
            return GiftDialogManager.hasAvailableGift();
        }

        @JavascriptInterface
        public void showTab() {
            if (activity instanceof AtyUserCenter) {
                ((AtyUserCenter)activity).showTabs();
            }
        }

        @JavascriptInterface
        public void hideTab() {
            if (activity instanceof AtyUserCenter) {
                ((AtyUserCenter)activity).hideTabs();
            }
        }

        @JavascriptInterface
        public boolean isResume() {
            // True only after an onStop followed by onResume; before the first stop, stopped is
            // null and this returns false.
            boolean flag = stopped != null && !stopped;
            DebugLog.logError("isResume:" + flag);
            return flag;
        }

        @JavascriptInterface
        public boolean hasDiamondProvide() {
            return AccountManager.getInstance().hasDiamondProvide();
        }

        @JavascriptInterface
        public void clearDiamondProvide() {
            // Clears the flag by writing the value 1 through AccountManager.
            AccountManager.getInstance().updateDiamondProvide(1);
        }

        @JavascriptInterface
        public String getApiParamSign(String content) {
            DebugLog.logInfo("param:" + content);

            // Parses the content as query parameters and joins them again with
            // ApiClient.parseQuery. The result is the MD5 hex of that string followed by the app
            // secret.
            String h5SignStr = ApiClient.parseQuery(UrlUtil.parseParams(content));
            DebugLog.logInfo("h5SignStr:" + h5SignStr);

            String h5Sign = Md5Util.md5Hex(h5SignStr + ApiKeyStore.getAppSecret());
            return h5Sign;
        }

        @JavascriptInterface
        public void notifyGiftReceiveState(boolean flag) {
            DebugLog.logInfo("notifyGiftReceiveState:" + flag);
            // Stores the page-reported gift state in GiftDialogManager.
            GiftDialogManager.setGiftFlag(flag);
        }

        @JavascriptInterface
        public void test(String text) {
            // Shows the text from the page as a long toast.
            ToastUtil.showLong(text);
        }

    }

    @Override
    public void onClick(View view) {
        // Checks run in order, so for h5Type 10 a right title whose text is "客服记录" loads the
        // questions URL and does not show the gift.
        if (view == refreshButton) {
            webView.reload();
        } else if (view == rightTitleView && "客服记录".equals(rightTitleView.getText())) {
            webView.loadUrl(AppConfig.getQuestionsUrl());
        } else if (view == rightTitleView && h5Type == 10) {
            ((FrgPrerogative)getParentFragment()).getNavigator().showGift();
            SdkApi.getInstance().logLabel("9-10");
        } else if (view == loadUrlButton) {
            // The typed URL is trimmed and ignored when empty; otherwise caching is turned off for
            // this WebView until it is rebuilt, then the URL loads.
            String url = urlEditText.getText().toString().trim();

            if (!TextUtils.isEmpty(url)) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                loadUrl(url);

                // 打印剪切板内容
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        /* 获取剪切板内容 */
                        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (cmb.hasPrimaryClip()) {
                            CharSequence clipContent = cmb.getPrimaryClip().toString();
                            Log.e("VV_SDK", "clipContent:" + clipContent);
                        }
                    }
                });
            }
        }
    }

    private String getDecodedOriginalUrl() {
        // Returns null when the WebView has no original URL yet.
        return decodeUrl(webView.getOriginalUrl());
    }

    /**
     * 按当前页面所处的层级处理返回
     */
    @Override
    protected void onBackButtonClicked2() {
        // With no page loaded yet, the parent class handles the back press.
        if (TextUtils.isEmpty(getDecodedOriginalUrl())) {
            /* 尚未加载页面时交由父类处理*/
            super.onBackButtonClicked2();
            return;
        }

        DebugLog.logInfo("--------onBackButtonClicked()----------");
        DebugLog.logInfo("wv.getOriginalUrl()[未解码]:" + webView.getOriginalUrl());
        DebugLog.logInfo("wv.getUrl():" + webView.getUrl());
        DebugLog.logInfo("wv.canGoBack():" + webView.canGoBack());

        // Example with originalUrl A, level-2 B and level-1 C: back on A rebuilds and loads B,
        // back on B rebuilds and loads C, and back on C goes to the parent. If only level-1 C is
        // set, back on A loads C. Rebuilding clears history, so a later back cannot return to A
        // through goBack.
        if (getDecodedOriginalUrl().equals(originalUrl)
                && (!TextUtils.isEmpty(level2IndexUrl) || !TextUtils.isEmpty(level1IndexUrl))) {

            if (!TextUtils.isEmpty(level2IndexUrl)) {
                // 重建WebView以清空历史，再加载上一级首页
                initWebView();
                loadUrl(level2IndexUrl);
            } else if (!TextUtils.isEmpty(level1IndexUrl)) {
                initWebView();
                loadUrl(level1IndexUrl);
            }
        } else if (getDecodedOriginalUrl().equals(level2IndexUrl)
                && !TextUtils.isEmpty(level1IndexUrl)) {
            initWebView();
            loadUrl(level1IndexUrl);
        } else if (getDecodedOriginalUrl().equals(level1IndexUrl)) {
            super.onBackButtonClicked2();
        } else if (webView.canGoBack()) {
            /* H5页面的链接跳转*/
            webView.goBack();
        } else {
            super.onBackButtonClicked2();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also passed to the chrome client.
        webChromeClient.onActivityResult(requestCode, resultCode, data);
    }

    public void setInitialUrl(String initialUrl) {
        this.initialUrl = initialUrl;
    }

    private String decodeUrl(String url) {
        // Decodes percent escapes as UTF-8, so "a%3Db+c" becomes "a=b c"; null stays null and the
        // raw URL is returned if the charset is rejected.
        if (url == null) {
            return null;
        }
        try {
            return URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return url;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView along with the fragment; onResume resumes it.
        webView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // isResume reads this flag from the page.
        stopped = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
        @Subscribe(event = 1007)
        void onDownloadPlatformAppSuccess() {
            try {
                // Any exception from updating the tip is caught and printed here.
                updateAppDownloadTip();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Subscribe(event = 1008)
        void onPlatformApkDestroy() {
            try {
                updateAppDownloadTip();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Subscribe(event = 1009)
        void onDownloadPlatformAppFail(String message) {
            // Shows the failure message anchored to the fragment's root view.
            ToastUtil.showAnchored(message, rootView);
        }

        @Subscribe(event = {1010, 1011})
        void onDownloadPlatformAppIng() {
            // Events 1010 and 1011 both show the same please-wait message.
            ToastUtil.showAnchored(ResourceUtil.getString3("ml_download_app_ing_please_wait"), rootView);
        }
    };

    private class UserCenterChromeClient extends FileChooserChromeClient {

        public UserCenterChromeClient(Activity context) {
            super(context);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            DebugLog.logError("onReceivedTitle wv.canGoBack():" + webView.canGoBack());
            // The check runs 50 ms later on the main thread. It can only show the back button;
            // onPageFinished is what hides it.
            ThreadUtils.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webView.canGoBack()) {
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }, 50);
        }
    }

    /**
     * 拦截用户中心H5页面中的自定义协议及外部链接
     */
    private class UserCenterWebViewClient extends BaseWebViewClient {

        /**
         * Maps a main-frame URL to true when its load starts and false after an HTTP error;
         * onPageFinished reads the entry and removes it.
         */
        private Map<String, Boolean> loadedUrls = new HashMap<String, Boolean>();

        public UserCenterWebViewClient(Activity context) {
            super(context);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DebugLog.logInfo("shouldOverrideUrlLoading url: " + url);

            // For h5Type 5, http and https links are loaded through loadUrl so the Referer header
            // is attached.
            if (h5Type == 5 && (url.startsWith("https") || url.startsWith("http"))) {
                loadUrl(url);
            } else if (url.startsWith("openbrowserifnoapp://")) {
                // 已安装平台应用时直接唤起，否则用浏览器打开
                if (AppUtils2.canOpenVvApp()) {
                    // With the app installed, the query of the incoming URL is moved onto
                    // ChannelConfig.openScheme and the app is launched with it.
                    String uri = ChannelConfig.openScheme + "platform.example?"
                            + UrlUtil.getQuery(url);
                    DebugLog.logInfo("uri:" + uri);
                    AppUtils2.launchLogin(uri);
                } else {
                    String targetUrl = url.replace("openbrowserifnoapp://", "");
                    DebugLog.logInfo("targetUrl:" + targetUrl);
                    Uri httpUri = Uri.parse(targetUrl);
                    Intent intent = new Intent(
                            "android.intent.action.VIEW", httpUri);
                    startActivity(intent);
                }
            } else if (url.startsWith("openbrowser://")) {
                String targetUrl = url.replace("openbrowser://", "");
                DebugLog.logInfo("targetUrl:" + targetUrl);
                Uri httpUri = Uri.parse(targetUrl);
                Intent intent = new Intent(
                        "android.intent.action.VIEW", httpUri);
                startActivity(intent);
            } else if (url.startsWith(ChannelConfig.openScheme)
                    || url.startsWith(ChannelConfig.openSchemeAlt)) {
                // 已安装平台应用则唤起，否则提示下载
                if (AppUtils2.canOpenVvApp()) {
                    AppUtils2.launchLogin(url);
                }
                else {
                    // Stores the URL for the tip's confirm callback, then shows the tip with text
                    // that matches the download state.
                    appDownloadTip.setTag(url);
                    appDownloadTip.show();
                    updateAppDownloadTip();
                }
            } else if (url.startsWith("sqsdk://pay")) {
                // 支付结果返回后重新加载原地址
                if (url.startsWith("sqsdk://pay/success")) {
                    loadUrl(originalUrl);
                } else if (url.startsWith("sqsdk://pay/cancel")) {
                    loadUrl(originalUrl);
                } else if (url.startsWith("sqsdk://pay/failure")) {
                    loadUrl(originalUrl);
                } else if (url.startsWith("sqsdk://pay/error")) {
                    loadUrl(originalUrl);
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            } else if (url.startsWith("sqsdk://gift")) {
                // 点击领礼包
                EventPublisher.instance().publish(1013);
            } else if (url.startsWith("sqsdk://wallet")) {
                // 点击绑定钱包
                EventPublisher.instance().publish(1012);
            } else if (url.startsWith("sqsdk://openPay4platformCoin") || url.startsWith("sqsdk://openPay4game")) {
                // 跳转到充值界面
                String settleUrl = AppConfig.buildPaymentUrl(url);
                // 打开充值界面
                AtyMLH5.start(hostActivity, url.startsWith("sqsdk://openPay4game") ? 7 : 8, settleUrl);
                closeUserCenter();
            } else if (url.startsWith("sqsdk://closeUserCenter")){
                // 关闭用户中心
                closeUserCenter();
            } else if (url.startsWith("sqsdk://certification")) {
                // 实名认证
                // 包括两个步骤 1关闭用户中心 2弹出实名认证的层
                Observable.just(1).observeOn(UiSchedulers.mainThread())
                          .doOnNext(new ActionConsumer<Integer>() {
                              @Override
                              public void call(Integer integer) {
                                  closeUserCenter();
                              }
                          })
                          .observeOn(UiSchedulers.mainThread())
                          .doOnNext(new ActionConsumer<Integer>() {
                              @Override
                              public void call(Integer integer) {
                                  new CertificationDialog(ActivityTracker.getGameActivity(), true).show();
                              }
                          })
                          .subscribe(new ApiSubscriber());
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }

            // True tells the WebView the URL has been handled here and must not be loaded by it.
            return true;
        }

        /**
         * 记录加载信息
         * */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            super.onPageStarted(view, url, bitmap);
            DebugLog.logError("onPageStarted wv.canGoBack():" + webView.canGoBack());
            // Marks the load as started, so onPageFinished may hide the error tip unless an HTTP
            // error changes the entry to false.
            loadedUrls.put(url, true); /* 加载中*/
            updateTabVisibility(decodeUrl(url));
        }

        /**
         * 根据当前页面更新返回按钮，加载成功后隐藏错误浮层
         * */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            DebugLog.logDebug("-------------onPageFinished url--------------");
            DebugLog.logDebug("onPageFinished url:" + url);
            DebugLog.logDebug("onPageFinished wv.getUrl:" + view.getUrl());
            DebugLog.logDebug("onPageFinished wv.getOriginalUrl:" + view.getOriginalUrl());

            boolean isCanBack = false;
            // Prefers the WebView's original URL over the callback URL, then decodes it to compare
            // with the stored levels.
            String ourl = !TextUtils.isEmpty(view.getOriginalUrl())?view.getOriginalUrl():url;
            ourl = decodeUrl(ourl);

            // Back is allowed on the original page if canBackByUrl is set or any index exists,
            // always on level-2, never on level-1, and elsewhere only with history. An empty URL
            // gives false.
            if (!TextUtils.isEmpty(ourl)) {
                if (ourl.equals(originalUrl)) {
                    isCanBack = canBackByUrl || !TextUtils.isEmpty(level2IndexUrl)
                            || !TextUtils.isEmpty(level1IndexUrl);
                    DebugLog.logError("url.equals(originalUrl) - isCanBack:" + isCanBack);
                } else if (ourl.equals(level2IndexUrl)) {
                    isCanBack = true;
                    DebugLog.logError("url.equals(lv2IndexUrl) - isCanBack:" + isCanBack);
                } else if (ourl.equals(level1IndexUrl)) {
                    isCanBack = false;
                    DebugLog.logError("url.equals(lv1IndexUrl) - isCanBack:" + isCanBack);
                } else {
                    isCanBack = webView.canGoBack();
                    DebugLog.logError("wv.canGoBack() - isCanBack:" + isCanBack);
                }
            }

            // backVisible forces the button on; for example, level-1 with backVisible false hides
            // it.
            backButton.setVisibility(isCanBack || backVisible ? View.VISIBLE : View.GONE);

            /** 一旦加载成功，需隐藏错误浮层*/
            if (loadedUrls.containsKey(ourl)) {
                if (loadedUrls.get(ourl) && netErrorTip.isTipVisible()) {
                    netErrorTip.hide();
                }
                loadedUrls.remove(ourl);
            }
        }

        /**
         * API 23 以下的加载错误回调，仅记录日志
         * */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Errors reported through this callback are only logged and do not change the UI.
            DebugLog.logDebug("onReceivedError errorCode:" + errorCode);
        }

        /**
         * API 23 及以上：仅主框架的错误转交给旧回调处理
         * */
        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            DebugLog.logInfo("onReceivedError api23+ request.isForMainFrame():" + request.isForMainFrame());
            // Errors for subresources are ignored; main-frame errors go to the older callback,
            // which only logs them.
            if (request.isForMainFrame()) {
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(),
                                            request.getUrl().toString());
            }
        }

        /**
         * 服务器返回的HTTP错误，主框架出错时显示错误浮层
         * */
        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            DebugLog.logDebug("-------------onReceivedHttpError--------------");
            int statusCode = errorResponse.getStatusCode();

            DebugLog.logDebug("onReceivedHttpError (code:" + statusCode + ") resUrl:" + request.getUrl().toString());
            DebugLog.logDebug("onReceivedHttpError request.isForMainFrame():" + request.isForMainFrame());
            // isRedirect exists only from API 24, so it is logged only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                DebugLog.logDebug("onReceivedHttpError request.isRedirect():" + request.isRedirect());
            }

            // Marks the main-frame URL as failed so onPageFinished keeps the tip, then shows the
            // tip built from an ApiError that carries the HTTP status.
            if (request.isForMainFrame()) {
                loadedUrls.put(request.getUrl().toString(), false);
                ApiError apiError = new ApiError();
                apiError.setHttpCode(statusCode);
                netErrorTip.showErrorOptional(apiError, false);
            }
        }
    }
}
