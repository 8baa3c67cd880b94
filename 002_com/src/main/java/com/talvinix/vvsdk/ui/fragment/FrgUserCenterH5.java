/*
 * Shows a web page in a WebView inside a titled fragment and connects that page to the host SDK.
 * loadArguments stores a target URL, two optional fallback index URLs and a numeric page type, and
 * onActivityCreated then loads the target. The inner WebViewClient intercepts custom-scheme links
 * to launch an app, open the external browser, publish SDK events, start payment pages or close
 * the screen. On page finish and on back presses, the URL-decoded current URL is compared with the
 * stored URLs to decide whether back is shown and where it leads. A JavaScript interface lets the
 * page read and change SDK state, and an SDK event receiver keeps the app-download tip current.
 */
package com.talvinix.vvsdk.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.api3.ApiClient;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.CommonParams;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.config.ChannelConfig;
import com.talvinix.vvsdk.event.EventPublisher;
import com.talvinix.vvsdk.event.SDKEventReceiver;
import com.talvinix.vvsdk.event.Subscribe;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.session.GiftDialogManager;
import com.talvinix.vvsdk.session.InnerApkInstaller;
import com.talvinix.vvsdk.session.SdkGlobals;
import com.talvinix.vvsdk.ui.activity.AtyMLH5;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;
import com.talvinix.vvsdk.ui.component.UserCenterNetStateTipView;
import com.talvinix.vvsdk.ui.component.UserCenterTipView;
import com.talvinix.vvsdk.ui.popup.CertificationDialog;
import com.talvinix.vvsdk.ui.widget.WebDownloadListener;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.DownloadManager;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.Md5Util;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ThreadUtils;
import com.talvinix.vvsdk.util.ToastUtil;
import com.talvinix.vvsdk.util.UrlUtil;
import com.talvinix.vvsdk.i.web.BaseWebViewClient;
import com.talvinix.vvsdk.i.web.FileChooserChromeClient;
import com.talvinix.vvsdk.i.web.WebViewHelper;
import com.tormevex.sdk.open.SQPlatform;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import com.tormevex.sdk.rx.android.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class FrgUserCenterH5 extends FrgUserCenterTitleBase implements View.OnClickListener {
    /**
     * originalUrl is the page the fragment was opened with. The two index URLs are back targets
     * for that page, tried level2 first and then level1.
     */
    private String originalUrl, level1IndexUrl, level2IndexUrl;
    private ViewGroup webContainer;
    private WebView webView;
    private ProgressBar progressBar;
    private UserCenterWebViewClient webViewClient;
    private UserCenterChromeClient webChromeClient;
    private TextView rightTitleView;
    private ImageView refreshButton;
    private UserCenterNetStateTipView netErrorTip;
    /**
     * Read from H5_TYPE, default 0. Type 1 disables the cache, 5 adds a Referer and routes http(s)
     * links through loadUrl, 6 toggles the activity's tabs, and 10 makes the right title open the
     * gift view.
     */
    private int h5Type;
    /**
     * When true, the back button is shown once originalUrl finishes loading, even if no index URL
     * is set.
     */
    private boolean canBackByUrl;
    private UserCenterTipView appDownloadTip;
    private String initialUrl;
    /**
     * Read by initViews, so it must be set before onCreateView. It is also ORed into every
     * back-visibility decision in onPageFinished.
     */
    private boolean backVisible = false;
    private View rootView;
    private EditText urlEditText;
    private Button loadUrlButton;

    public void setBackVisible(boolean val) {
        this.backVisible = val;
    }

    /**
     * Read only in initViews, so calling hideTitle after the view exists has no effect until the
     * view is recreated.
     */
    private boolean titleHidden = false;

    public void hideTitle() {
        this.titleHidden = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root.
        View rootView = inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_usercenter_h5"), null);
        this.rootView = rootView;
        initViews(rootView);
        initWebView();
        // On recreation this is a fresh instance whose originalUrl is empty, so loadArguments only
        // stores values and the load happens in onActivityCreated.
        if (savedInstanceState != null) {
            loadArguments(savedInstanceState);
        }
        return rootView;
    }

    /**
     * Created once and reattached to every WebView that initWebView builds.
     */
    private WebDownloadListener<WebView> webViewHolder;
    /**
     * The last bundle accepted by loadArguments; onSaveInstanceState copies it so that a restore
     * can replay it.
     */
    private Bundle arguments;

    private void initViews(View rootView) {
        // Paired with the unregister call in onDestroyView, so each created view registers exactly
        // once.
        SQPlatform.defaultSdk().registerSDKEventReceiver(eventReceiver);
        initTitle(rootView, initialUrl, true);
        backButton.setVisibility(backVisible ? View.VISIBLE : View.GONE);
        rootView.findViewById(ResourceUtil.getIdResource("lyt_title")).setVisibility(titleHidden ? View.GONE : View.VISIBLE);
        rightTitleView = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_titleRight"));
        webContainer = (ViewGroup) rootView.findViewById(ResourceUtil.getIdResource("lyt_wvParent"));
        rightTitleView.setOnClickListener(this);

        refreshButton = (ImageView) rootView.findViewById(ResourceUtil.getIdResource("iv_refresh"));
        urlEditText = (EditText) rootView.findViewById(ResourceUtil.getIdResource("edit_url"));
        loadUrlButton = (Button) rootView.findViewById(ResourceUtil.getIdResource("btn_loadUrl"));

        loadUrlButton.setOnClickListener(this);
        refreshButton.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) rootView.findViewById(ResourceUtil.getIdResource("pgb_process"));
        netErrorTip = (UserCenterNetStateTipView) rootView.findViewById(ResourceUtil.getIdResource("tipv_netError"));
        // Retry reloads whatever page is current, not originalUrl.
        netErrorTip.setCallback(new UserCenterTipView.Callback2() {
            @Override
            public void onConfirm(UserCenterTipView popup) {
                webView.reload();
            }
        });
        refreshButton.setOnClickListener(this);
        // Both clients are built once per view and shared by every rebuilt WebView, so state kept
        // in webViewClient, such as loadedUrls, survives a rebuild.
        webViewClient = new UserCenterWebViewClient(activity);
        webChromeClient = new UserCenterChromeClient(activity);
        webChromeClient.setTitleView(titleView);
        webChromeClient.setProgressBar(progressBar);
        appDownloadTip = (UserCenterTipView) rootView.findViewById(ResourceUtil.getIdResource("tipv_appDownload"));
        appDownloadTip.setContent(ResourceUtil.getString3("ml_tip_need_download_vv_app"));
        // Chosen from the installer state at view creation; updateAppDownloadTip may overwrite
        // this text later.
        appDownloadTip.setConfirmText(InnerApkInstaller.getInstance().isInnerApkValid2() ? "安装（0 流量）" : "确定");
        appDownloadTip.setCallback(new UserCenterTipView.Callback2() {
            @Override
            public void onConfirm(UserCenterTipView popup) {
                // The tag holds the scheme URL that shouldOverrideUrlLoading stored before showing
                // this tip.
                String uri = (String) appDownloadTip.getTag();
                InnerApkInstaller.getInstance().installApp(uri);
                popup.hide();
            }
        });
    }

    /**
     * After the first call, each call destroys and detaches the previous WebView, which discards
     * its back history. onBackButtonClicked2 relies on this so that an index page opens with an
     * empty history.
     */
    private void initWebView() {
        if (webView != null) {
            DebugLog.logError("===================重置WebView===============");
            webView.removeAllViews();
            webView.destroy();
            webContainer.removeView(webView);
        }
        webView = new WebView(activity);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebViewHelper.setup(webView);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        if (webViewHolder == null) {
            webViewHolder = new WebDownloadListener<WebView>();
        }
        webViewHolder.attach(webView, null);
        String oldUa = webView.getSettings().getUserAgentString();
        // Builds on the default agent of a brand-new WebView, so the flags are appended once per
        // instance rather than piling up.
        webView.getSettings().setUserAgentString(oldUa + ChannelConfig.platformFlags);
        Logger.error(webView.getSettings().getUserAgentString());
        webView.getSettings().setDomStorageEnabled(true);
        // The bridge is added only on API 17 and above, where only @JavascriptInterface methods
        // are exposed. On older versions the page has no sqJavaObject.
        if (Build.VERSION.SDK_INT >= 17) {
            webView.addJavascriptInterface(new JsBridge(), "sqJavaObject");
        }
        // Index 0 puts the WebView behind any sibling views already in the container.
        webContainer.addView(webView, 0);
        // h5Type is read when the WebView is built, so a later loadArguments does not change the
        // cache mode of the existing instance.
        if (h5Type == 1) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These values come back through onCreateView, which passes them to loadArguments.
        if (arguments != null) {
            outState.putAll(arguments);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            DebugLog.logError("释放WebView资源===============");
            webView.removeAllViews();
            webView.destroy();
            webContainer.removeView(webView);
        }
        SQPlatform.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadUrl ignores an empty URL, so nothing loads if no valid arguments arrived before this
        // point.
        loadUrl(originalUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        // stopped stays null until the first onStop, so it is reset here only after the fragment
        // has been stopped at least once.
        if (stopped != null) {
            stopped = false;
        }
    }

    public void loadArguments(Bundle arguments) {
        // A null bundle or an empty H5_URL is ignored entirely, and the previous URLs and type
        // stay in place.
        if (arguments == null || TextUtils.isEmpty(arguments.getString("H5_URL"))) {
            return;
        }
        // True only when a URL was already set. The first call only stores values, while a second
        // call, for example with a new H5_URL on a reused fragment, also reloads.
        boolean urlChangeFlag = !TextUtils.isEmpty(originalUrl);
        originalUrl = (arguments.getString("H5_URL"));
        level1IndexUrl = (arguments.getString("H5_LEVEL1_INDEX_URL"));
        level2IndexUrl = (arguments.getString("H5_LEVEL2_INDEX_URL"));
        canBackByUrl = arguments.getBoolean("H5_URL_CAN_BACK", false);
        h5Type = arguments.getInt("H5_TYPE", 0);
        this.arguments = arguments;
        DebugLog.logInfo("originalUrl:" + originalUrl);
        DebugLog.logInfo("lv1IndexUrl:" + level1IndexUrl);
        DebugLog.logInfo("lv2IndexUrl:" + level2IndexUrl);
        DebugLog.logInfo("urlChangeFlag:" + urlChangeFlag);
        if (urlChangeFlag) {
            // Posting keeps the WebView call on the main thread, whichever thread calls
            // loadArguments.
            ThreadUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    loadUrl(originalUrl);
                }
            });
        }
    }

    /**
     * Acts only for type 6. Tabs are shown when the started page equals originalUrl exactly and
     * hidden for any other page. The host must be an AtyUserCenter.
     */
    private void updateTabVisibility(String finishedUrl) {
        if (h5Type == 6) {
            if (!TextUtils.isEmpty(originalUrl) && originalUrl.equals(finishedUrl)) {
                ((AtyUserCenter) activity).showTabs();
            } else {
                ((AtyUserCenter) activity).hideTabGroup();
            }
        }
    }

    /**
     * Empty URLs are ignored. The transparent background is reapplied after the load is posted to
     * the main queue.
     */
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // For type 5, every load goes out with a Referer set to the configured base host.
        if (h5Type == 5) {
            String baseHost = AppConfig.getBaseHost();
            Map<String, String> headers = new HashMap<>();
            headers.put("Referer", baseHost);
            DebugLog.logDebug("---附加Referer url:" + url);
            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                webView.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The text check on the right title runs before the type-10 check, so the gift branch
        // fires only when the title text differs.
        if (v == refreshButton) {
            webView.reload();
        } else if (v == rightTitleView && "客服记录".equals(rightTitleView.getText())) {
            webView.loadUrl(AppConfig.getQuestionsUrl());
        } else if ((v == rightTitleView && h5Type == 10)) {
            ((FrgPrerogative) getParentFragment()).getNavigator().showGift();
            // Logged after the parent fragment's navigator opens the gift view; the parent must be
            // a FrgPrerogative.
            SdkApi.getInstance().logLabel("9-10");
        } else if (v == loadUrlButton) {
            // Manual URL loader. It disables the cache before loading the typed URL, and that mode
            // persists on this WebView until it is rebuilt.
            final String url = urlEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(url)) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                loadUrl(url);
                // Runs after the load is queued and only logs the clipboard's primary clip, if one
                // exists.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (cmb.hasPrimaryClip()) {
                            String clipContent = cmb.getPrimaryClip().toString();
                            Log.e("VV_SDK", "clipContent:" + clipContent);
                        }
                    }
                });
            }
        }
    }

    private class UserCenterWebViewClient extends BaseWebViewClient {
        /**
         * Maps a URL to whether its main-frame load is still clean. Entries are set true on start,
         * set false on a main-frame HTTP error, and removed in onPageFinished. Lookups match only
         * identical strings.
         */
        private Map<String, Boolean> loadedUrls = new HashMap<>();

        public UserCenterWebViewClient(Activity activity) {
            super(activity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DebugLog.logInfo("shouldOverrideUrlLoading url: " + url);
            // For type 5, any link starting with "http" (which includes "https") is cancelled and
            // reissued through loadUrl so that it carries the Referer header.
            if (h5Type == 5 && (url.startsWith("https") || url.startsWith("http"))) {
                loadUrl(url);
                return true;
            }
            if (url.startsWith("openbrowserifnoapp://")) {
                if (AppUtils2.canOpenVvApp()) {
                    String uri = ChannelConfig.openScheme + "platform.example?" + UrlUtil.getQuery(url);
                    DebugLog.logInfo("uri:" + uri);
                    AppUtils2.launchLogin(uri);
                } else {
                    String targetUrl = url.replace("openbrowserifnoapp://", "");
                    DebugLog.logInfo("targetUrl:" + targetUrl);
                    Uri courseUrl = Uri.parse(targetUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, courseUrl);
                    startActivity(intent);
                }
                return true;
            } else if (url.startsWith("openbrowser://")) {
                // Same prefix removal as above, but always opens the external browser without
                // checking for the app.
                String targetUrl = url.replace("openbrowser://", "");
                DebugLog.logInfo("targetUrl:" + targetUrl);
                Uri courseUrl = Uri.parse(targetUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, courseUrl);
                startActivity(intent);
                return true;
            } else if (url.startsWith(ChannelConfig.openScheme) || url.startsWith(ChannelConfig.openSchemeAlt)) {
                // When the app cannot be opened, the scheme URL is kept as the tip's tag for the
                // install callback, and the tip text is refreshed from the current download state.
                if (AppUtils2.canOpenVvApp()) {
                    AppUtils2.launchLogin(url);
                } else {
                    appDownloadTip.setTag(url);
                    appDownloadTip.show();
                    updateAppDownloadTip();
                }
                return true;
            } else if (url.startsWith("sqsdk://pay")) {
                // Every pay URL is forwarded to an AtyMLH5 host first. Only the four known
                // outcomes below reload originalUrl; any other pay URL falls through to the
                // superclass.
                if (hostActivity instanceof AtyMLH5) {
                    ((AtyMLH5) hostActivity).onPayResult(url);
                }
                if (url.startsWith("sqsdk://pay/success")) {
                    loadUrl(originalUrl);
                    return true;
                } else if (url.startsWith("sqsdk://pay/cancel")) {
                    loadUrl(originalUrl);
                    return true;
                } else if (url.startsWith("sqsdk://pay/failure")) {
                    loadUrl(originalUrl);
                    return true;
                } else if (url.startsWith("sqsdk://pay/error")) {
                    loadUrl(originalUrl);
                    return true;
                }
            } else if (url.startsWith("sqsdk://gift")) {
                // Publishes an SDK event number instead of navigating, and the WebView stays on
                // the current page.
                EventPublisher.instance().publish(1013);
                return true;
            } else if (url.startsWith("sqsdk://wallet")) {
                EventPublisher.instance().publish(1012);
                return true;
            } else if (url.startsWith("sqsdk://openPay4platformCoin") || url.startsWith("sqsdk://openPay4game")) {
                // Starts the payment page with type 7 for openPay4game and 8 for
                // openPay4platformCoin, then closes this screen.
                String placeHolders = AppConfig.buildPaymentUrl(url);
                AtyMLH5.start(hostActivity, url.startsWith("sqsdk://openPay4game") ? 7 : 8, placeHolders);
                close();
                return true;
            } else if (url.startsWith("sqsdk://closeUserCenter")) {
                close();
                return true;
            } else if (url.startsWith("sqsdk://certification")) {
                // Emits a single item that first closes this screen and then, still on the main
                // thread, shows the certification dialog on the game activity.
                Observable.just(1)
                        .observeOn(Schedulers.mainThread())
                        .doOnNext(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) {
                                close();
                            }
                        })
                        .observeOn(Schedulers.mainThread())
                        .doOnNext(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) {
                                CertificationDialog certificationDialog = new CertificationDialog(ActivityTracker.getGameActivity(), true);
                                certificationDialog.show();
                            }
                        })
                        .subscribe(new ApiSubscriber());
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            DebugLog.logError("onPageStarted wv.canGoBack():" + webView.canGoBack());
            // Assumes success at start; onReceivedHttpError may turn the entry to false before the
            // page finishes.
            loadedUrls.put(url, true);
            updateTabVisibility(decodeUrl(url));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            DebugLog.logDebug("-------------onPageFinished url--------------");
            DebugLog.logDebug("onPageFinished url:" + url);
            DebugLog.logDebug("onPageFinished wv.getUrl:" + view.getUrl());
            DebugLog.logDebug("onPageFinished wv.getOriginalUrl:" + view.getOriginalUrl());
            boolean isCanBack = false;
            // Prefers the URL before redirects and decodes it, so it can be compared with the
            // stored URLs.
            url = TextUtils.isEmpty(view.getOriginalUrl()) ? url : view.getOriginalUrl();
            url = decodeUrl(url);
            // Back rules: originalUrl shows back if canBackByUrl is set or an index URL exists,
            // level2 shows back, level1 hides it, and any other page follows the WebView history.
            if (TextUtils.isEmpty(url)) {
                isCanBack = false;
            } else if (url.equals(originalUrl)) {
                isCanBack = canBackByUrl ||
                        !TextUtils.isEmpty(level2IndexUrl)
                        || !TextUtils.isEmpty(level1IndexUrl);
                DebugLog.logError("url.equals(originalUrl) - isCanBack:" + isCanBack);
            } else if (url.equals(level2IndexUrl)) {
                isCanBack = true;
                DebugLog.logError("url.equals(lv2IndexUrl) - isCanBack:" + isCanBack);
            } else if (url.equals(level1IndexUrl)) {
                isCanBack = false;
                DebugLog.logError("url.equals(lv1IndexUrl) - isCanBack:" + isCanBack);
            } else {
                isCanBack = webView.canGoBack();
                DebugLog.logError("wv.canGoBack() - isCanBack:" + isCanBack);
            }
            // backVisible overrides the computed value, so it can only add the button, never hide
            // it.
            backButton.setVisibility(isCanBack || backVisible ? View.VISIBLE : View.GONE);
            // The error tip is hidden only if no main-frame HTTP error was recorded since the page
            // started. The entry is removed either way.
            if (loadedUrls.containsKey(url)) {
                if (loadedUrls.get(url).booleanValue()) {
                    if (netErrorTip.isTipVisible()) {
                        netErrorTip.hide();
                    }
                }
                loadedUrls.remove(url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only logs. The API 23 overload forwards main-frame errors here, so subresource
            // errors are dropped there.
            DebugLog.logDebug("onReceivedError errorCode:" + errorCode);
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            DebugLog.logInfo("onReceivedError api23+ request.isForMainFrame():" + request.isForMainFrame());
            if (request.isForMainFrame()) {
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        }

        @TargetApi(23)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            DebugLog.logDebug("-------------onReceivedHttpError--------------");
            // Status and URL are logged for every resource, but only main-frame failures change
            // any state.
            int statusCode = errorResponse.getStatusCode();
            String resUrl = request.getUrl().toString();
            DebugLog.logDebug("onReceivedHttpError (code:" + statusCode + ")" + " resUrl:" + resUrl);
            DebugLog.logDebug("onReceivedHttpError request.isForMainFrame():" + request.isForMainFrame());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                DebugLog.logDebug("onReceivedHttpError request.isRedirect():" + request.isRedirect());
            }
            if (request.isForMainFrame()) {
                // Marks the main-frame load as failed so onPageFinished keeps the error tip
                loadedUrls.put(request.getUrl().toString(), false);
                ApiError apiError = new ApiError();
                apiError.setHttpCode(statusCode);
                netErrorTip.showErrorOptional(apiError, false);
            }
        }
    }

    private class UserCenterChromeClient extends FileChooserChromeClient {

        public UserCenterChromeClient(Activity activity) {
            super(activity);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            DebugLog.logError("onReceivedTitle wv.canGoBack():" + webView.canGoBack());
            // Rechecks history 50 ms after the title arrives. It can only show the back button,
            // never hide it.
            ThreadUtils.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webView.canGoBack()) {
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }, 50L);
        }
    }


    @Override
    protected void onBackButtonClicked2() {
        // With no current original URL there is nothing to compare, so the base class handles
        // back.
        if (TextUtils.isEmpty(getDecodedOriginalUrl())) {
            super.onBackButtonClicked2();
            return;
        }
        DebugLog.logInfo("--------onBackButtonClicked()----------");
        DebugLog.logInfo("wv.getOriginalUrl()[未解码]:" + webView.getOriginalUrl());
        DebugLog.logInfo("wv.getUrl():" + webView.getUrl());
        DebugLog.logInfo("wv.canGoBack():" + webView.canGoBack());
        // On originalUrl with an index URL set, opens level2 if present, else level1, in a fresh
        // WebView. For example, with level2 empty and level1 set, back from originalUrl loads
        // level1 with no history.
        if (getDecodedOriginalUrl().equals(originalUrl)
                && (!TextUtils.isEmpty(level2IndexUrl)
                || !TextUtils.isEmpty(level1IndexUrl))) {
            if (!TextUtils.isEmpty(level2IndexUrl)) {
                initWebView();
                loadUrl(level2IndexUrl);
            } else if (!TextUtils.isEmpty(level1IndexUrl)) {
                initWebView();
                loadUrl(level1IndexUrl);
            }
        } else if (getDecodedOriginalUrl().equals(level2IndexUrl)
                && !TextUtils.isEmpty(level1IndexUrl)) {
            // From level2, back goes to level1 in a rebuilt WebView, so pressing back again on
            // level1 leaves through the base class.
            initWebView();
            loadUrl(level1IndexUrl);
        } else if (getDecodedOriginalUrl().equals(level1IndexUrl)) {
            super.onBackButtonClicked2();
        } else {
            // Any other page goes back through the WebView's own history, or leaves when the
            // history is empty.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackButtonClicked2();
            }
        }
    }

    private String getDecodedOriginalUrl() {
        // Decodes the WebView's URL before redirects; the result is compared with the URLs stored
        // in loadArguments.
        return decodeUrl(webView.getOriginalUrl());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwarded so the chrome client can deliver file-chooser results to the page.
        webChromeClient.handleActivityResult(requestCode, resultCode, intent);
    }

    public void setInitialUrl(String initialUrl) {
        // Read only once, by initViews during onCreateView, so it must be set before the view is
        // created.
        this.initialUrl = initialUrl;
    }

    private void updateAppDownloadTip() {
        // Sets the tip text from the download task. A finished file is checked to exist and to be
        // a valid APK. If no state matches, the text is left unchanged.
        DownloadManager.DownloadTask downloadTask = InnerApkInstaller.getInstance().getDownloadTask();
        if (downloadTask.isFinished()) {
            File file = DownloadManager.getInstance().getFile(downloadTask);
            if (file != null && file.exists() && file.isFile()) {
                if (AppUtils2.ApkUtils.isApkValid(ActivityTracker.getApplication(), file.getAbsolutePath())) {
                    appDownloadTip.setConfirmText("安装");
                } else {
                    appDownloadTip.setContent("安装包损坏,需要重新下载");
                    appDownloadTip.setConfirmText("下载");
                }
            } else {
                appDownloadTip.setContent("安装包被删除,需要重新下载");
                appDownloadTip.setConfirmText("下载");
            }
        } else if (downloadTask.isDownloading()) {
            // While downloading, only the button text changes, and the content keeps its earlier
            // message.
            appDownloadTip.setConfirmText("下载中...");
        } else if (downloadTask.isFailed()) {
            appDownloadTip.setConfirmText("下载");
        }
    }

    private String decodeUrl(String url) {
        try {
            // UTF-8 is a charset every Java platform must support, so the fallback return is
            // effectively unreachable. Note that "+" decodes to a space.
            return URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Three states: null before any stop, true after onStop, and false after a resume that follows
     * a stop. isResume reads null as false.
     */
    private Boolean stopped = null;

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Set after each stop and cleared again by the next onResume.
        stopped = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after onDestroyView, which has already destroyed and detached this same WebView.
        webView.destroy();
    }

    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
        // Handlers are matched to published event numbers through @Subscribe. Exceptions from
        // updating the tip are printed and swallowed.
        @Subscribe(event = 1007)
        void onDownloadPlatformAppSuccess() {
            try {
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

        // The message comes with the event and is shown as a toast anchored to this fragment's
        // root view.
        @Subscribe(event = 1009)
        void onDownloadPlatformAppFail(String error) {
            ToastUtil.showAnchored(error, rootView);
        }

        @Subscribe(event = {1010, 1011})
        void onDownloadPlatformAppIng() {
            ToastUtil.showAnchored(ResourceUtil.getString3("ml_download_app_ing_please_wait"), rootView);
        }
    };

    // Exposed to page scripts as "sqJavaObject"
    public final class JsBridge {
        /**
         * The WebView calls these methods on its own background thread, which is why toSdkService
         * posts its work to the main thread.
         */
        @JavascriptInterface
        public void showGiftAtPrerogative() {
            DebugLog.logError("showGiftAtPrerogative");
            Fragment parent = getParentFragment();
            if (parent instanceof FrgPrerogative) {
                ((FrgPrerogative) parent).getNavigator().showGift();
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
        public void onOpenApp(String uri) {
            DebugLog.logInfo("h5 openApp extraData:" + uri);
            InnerApkInstaller.getInstance().installApp(uri);
        }

        @JavascriptInterface
        public void toSdkService(String phoneNum) {
            // Builds the remark URL from the phone number, then opens it as an AtyMLH5 page of
            // type 4.
            final String result = AppConfig.buildAccountRemarkUrl(phoneNum, null);
            ThreadUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    AtyMLH5.start(activity, 4, result);
                }
            });
        }

        @JavascriptInterface
        public void refreshGift() {
            DebugLog.logError("refreshGift");
            // Only sets a shared flag; code elsewhere decides when the gift data is refreshed.
            SdkGlobals.FlagHolder.flag = true;
        }

        @JavascriptInterface
        public boolean hasGetableGift() {
            boolean hasGift = GiftDialogManager.hasAvailableGift();
            return hasGift;
        }

        @JavascriptInterface
        public void showTab() {
            if (activity instanceof AtyUserCenter) {
                ((AtyUserCenter) activity).showTabs();
            }
        }

        @JavascriptInterface
        public void hideTab() {
            if (activity instanceof AtyUserCenter) {
                ((AtyUserCenter) activity).hideTabGroup();
            }
        }

        @JavascriptInterface
        public boolean isResume() {
            // Reports false until the first onStop has happened, then true after each later
            // onResume.
            boolean resume = stopped != null ? !stopped : false;
            DebugLog.logError("isResume:" + resume);
            return resume;
        }

        @JavascriptInterface
        public boolean hasDiamondProvide() {
            return AccountManager.getCurrentAccount().isAccountStateZero();
        }

        @JavascriptInterface
        public void clearDiamondProvide() {
            AccountManager.getCurrentAccount().setAccountState(1);
        }

        @JavascriptInterface
        public String getApiParamSign(String rawQuery) {
            DebugLog.logInfo("param:" + rawQuery);
            // Parses the page's query into parameters and joins them with ApiClient's joiner. The
            // secret key is appended to the joined string, and the MD5 hex of the result is
            // returned.
            String h5SignStr = ApiClient.joinParams(UrlUtil.parseParams(rawQuery));
            DebugLog.logInfo("h5SignStr:" + h5SignStr);
            return Md5Util.md5Hex(h5SignStr + CommonParams.getSecretKey());
        }

        @JavascriptInterface
        public void notifyGiftReceiveState(boolean success) {
            DebugLog.logInfo("notifyGiftReceiveState:" + success);
            GiftDialogManager.setGiftFlag(success);
        }

        @JavascriptInterface
        public void test(String msg) {
            ToastUtil.showLong(msg);
        }
    }
}
