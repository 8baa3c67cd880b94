/*
 * Shows the info page in a WebView inside the user center, opening it with the app id and a
 * pageFlag=tab marker. That marker drives the screen: NewsWebViewClient hides the title bar on any
 * URL containing it and shows the bar elsewhere. The back button only steps back in WebView
 * history when the current URL lacks the marker. Results arriving in onActivityResult are
 * forwarded to the FileChooserChromeClient, which also updates the title text and the progress
 * bar.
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
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.i.web.BaseWebViewClient;
import com.talvinix.vvsdk.i.web.FileChooserChromeClient;
import com.talvinix.vvsdk.i.web.WebViewHelper;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.util.ResourceUtil;

public class FrgNewsV2 extends FrgUserCenterTitleBase implements View.OnClickListener {
    private ImageView refreshButton;
    private WebView webView;
    private ProgressBar progressBar;
    private FileChooserChromeClient chromeClient;

    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_news"), null);
        initViews(view);
        return view;
    }

    private void initViews(View rootView) {
        initTitle(rootView,"ml_news",true);
        // Hidden from the start because the first page loaded carries pageFlag=tab.
        titleBar.setVisibility(View.GONE);
        webView = (WebView) rootView.findViewById(ResourceUtil.getIdResource("wv_content"));
        refreshButton = (ImageView) rootView.findViewById(ResourceUtil.getIdResource("iv_refresh"));
        progressBar = (ProgressBar) rootView.findViewById(ResourceUtil.getIdResource("pgb_process"));

        // Color 0 is fully transparent, so the fragment background shows through the page.
        webView.setBackgroundColor(0);
        refreshButton.setOnClickListener(this);
        WebViewHelper.setup(webView);
        webView.setWebViewClient(new NewsWebViewClient(activity));
        // Kept in a field so onActivityResult can hand results back to it.
        chromeClient = new FileChooserChromeClient(activity);
        chromeClient.setTitleView(titleView);
        chromeClient.setProgressBar(progressBar);
        webView.setWebChromeClient(chromeClient);
        //追加useragent标识
        String ua = webView.getSettings().getUserAgentString();
        // The platform flags are appended to the default user agent rather than replacing it.
        webView.getSettings().setUserAgentString(ua + ChannelConfig.platformFlags);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // For an app id of 123, the loaded address is the info page URL followed by
        // ?gameId=123&pageFlag=tab.
        String params = "gameId=" + CommonParams.getAppId() + "&" + "pageFlag=" + "tab";
        DebugLog.logInfo("news url:" + AppConfig.getInfoPageUrl() + "?" + params);
        webView.loadUrl(AppConfig.getInfoPageUrl() + "?" + params);
    }

    @Override
    public void onClick(View v) {
        if (v == refreshButton) {
            webView.reload();
        }
    }

    private boolean isHomeTab() {
        Logger.error("getUrl:" + webView.getUrl());
        return webView.getUrl().contains("pageFlag=tab");
    }

    @Override
    protected void onBackButtonClicked() {
        // On the tab page, or when there is no history, back does nothing here.
        if (!isHomeTab() && webView.canGoBack()) {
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
            // Decided when the page starts loading, so the title bar changes before the new
            // content is drawn.
            titleBar.setVisibility(url.contains("pageFlag=tab") ? View.GONE : View.VISIBLE);
        }
    }
}
