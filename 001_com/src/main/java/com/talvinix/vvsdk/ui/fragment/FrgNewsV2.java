/*
 * Shows a news web page as a user-center tab, loading the info page URL with a game id and a tab
 * marker in its query string. The marker pageFlag=tab decides what back does. While the current
 * URL contains it, the back button is hidden and handleBack does nothing; on other pages the
 * button shows and back steps through WebView history. A file-chooser chrome client updates the
 * title and progress bar and receives the activity results forwarded from onActivityResult.
 */
package com.talvinix.vvsdk.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talvinix.vvsdk.api3.CommonParams;
import com.talvinix.vvsdk.config.ChannelConfig;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.i.web.BaseWebViewClient;
import com.talvinix.vvsdk.i.web.FileChooserChromeClient;
import com.talvinix.vvsdk.i.web.WebViewHelper;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ResourceUtil;

public class FrgNewsV2 extends FrgUserCenterTitleBase implements View.OnClickListener {

    private WebView webView;

    private ImageView refreshButton;

    private ProgressBar progressBar;

    /**
     * Kept as a field so onActivityResult can forward file-chooser results to it.
     */
    private FileChooserChromeClient chromeClient;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View flyt = inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_news"), null);
        initViews(flyt);
        return flyt;
    }

    private void initViews(View rootView) {
        initViews(rootView, "ml_news", true);
        backButton.setVisibility(View.GONE);// 当前Fragment显示在主页面中，不应该有返回

        webView = (WebView) rootView.findViewById(ResourceUtil.getIdResource("wv_content"));
        refreshButton = (ImageView) rootView.findViewById(ResourceUtil.getIdResource("iv_refresh"));
        progressBar = (ProgressBar) rootView.findViewById(ResourceUtil.getIdResource("pgb_process"));

        // Color 0 is fully transparent, so the layout behind the WebView shows through.
        webView.setBackgroundColor(0);
        refreshButton.setOnClickListener(this);
        WebViewHelper.setupWebView(webView);
        webView.setWebViewClient(new NewsWebViewClient(activity));
        chromeClient = new FileChooserChromeClient(activity);
        chromeClient.setTitleView(titleView);
        chromeClient.setProgressBar(progressBar);
        webView.setWebChromeClient(chromeClient);
        String userAgent = webView.getSettings().getUserAgentString();
        // Appends ChannelConfig.platformFlags directly after the default user agent, with no
        // separator added here.
        webView.getSettings().setUserAgentString(userAgent + ChannelConfig.platformFlags);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The data is appended as a query string after '?', not posted. For a game id of 123 the
        // URL ends in ?gameId=123&pageFlag=tab, and the pageFlag=tab marker is what isHomeTab and
        // onPageStarted look for.
        String postData = "gameId=" + CommonParams.getAppId() + "&pageFlag=tab";
        DebugLog.logInfo("news url:" + AppConfig.getInfoPageUrl() + "?" + postData);
        webView.loadUrl(AppConfig.getInfoPageUrl() + "?" + postData);
    }

    @Override
    public void onClick(View view) {
        if(view == refreshButton) {
            webView.reload();
        }
    }

    private boolean isHomeTab() {
        Logger.error("getUrl:" + webView.getUrl());
        // A plain substring test, so any page whose URL contains pageFlag=tab counts as the home
        // tab.
        return webView.getUrl().contains("pageFlag=tab");
    }

    @Override
    protected void handleBack() {
        if(isHomeTab()) {// 资讯tab页，返回不处理
            return;
        }
        else if(webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        chromeClient.handleActivityResult(requestCode, resultCode, data);
    }

    private class NewsWebViewClient extends BaseWebViewClient {

        public NewsWebViewClient(Activity activity) {
            super(activity);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Recomputed from each new page URL as it starts loading, so the back button follows
            // navigation inside the WebView.
            backButton.setVisibility(url.contains("pageFlag=tab") ? View.GONE : View.VISIBLE);// 首页中不显示返回
        }
    }
}
