/*
 * Handles file downloads requested by a WebView. Each request becomes a DownloadManager task that
 * saves the URL's file into the VV directory, and a finished file is opened with an ACTION_VIEW
 * intent. onDownloadStart either opens an existing file, restarts a task whose file has
 * disappeared, reports a running task, or starts a new one, and this object listens to the tasks
 * it starts. A WebView must be set, through the constructor or attach, before bindView or openFile
 * run, since both use it.
 */
package com.talvinix.vvsdk.ui.widget;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.CrashHandler;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.DownloadManager;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ToastUtil;

import java.io.File;

/**
 * 用于Webview的下载处理
 */
public class WebDownloadListener<T extends WebView> implements DownloadListener, DownloadManager.DownloadListener2 {

    private T webView;
    private DownloadManager downloader = DownloadManager.getInstance();
    private View parentView;

    /**
     * Leaves webView null, so attach has to be called before any other use.
     */
    public WebDownloadListener() {

    }

    public WebDownloadListener(T webView) {
        this.webView = webView;
    }

    public void attach(T webView, View parentView) {
        this.webView = webView;
        bindView(parentView);
    }

    ///////////////////////////////////////////////////////////////////////////
    // DownloadManager.DownloadListener2
    ///////////////////////////////////////////////////////////////////////////

    public void bindView(View parentView) {
        // Registers this object as the WebView's download listener, so later download links in
        // that view reach onDownloadStart.
        this.webView.setDownloadListener(this);
        this.parentView = parentView;
    }

    @Override
    public void onFinished(DownloadManager.DownloadTask task, File file) {
        Logger.error("onDownloadSuccess");
        Logger.info("下载完成 保存路径--> " + file.getAbsolutePath());
        openFile(file);
    }

    @Override
    public void onProgress(int progress, String msg) {
        Logger.error("onDownloading: " + progress);
    }

    @Override
    public void onError(String error) {
        ToastUtil.showAnchoredLong(error, parentView);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 下载处理
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 判断是否需要下载,
     * 已下载的文件被删除时重新下载
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        DebugLog.logError("webview download url:" + url);
        // A new task object is built for each request from the URL and the VV directory; its
        // finished and downloading states are looked up through DownloadManager.
        DownloadManager.DownloadTask task = new DownloadManager.DownloadTask(url, AppUtils2.getVvDir().getAbsolutePath());
        if (downloader.isFinished(task)) {
            File file = downloader.getFile(task);
            // A task marked finished whose file is missing or is not a regular file is restarted
            // with true, the same flag the dialog's re-download path passes.
            if (file == null || !file.exists() || !file.isFile()) {
                ToastUtil.showAnchored("文件被删除,开始重新下载...", parentView);
                downloader.startInternal(task, this, true);
            } else {
                openFile(file);
            }
        } else if (downloader.isDownloading(task)) {
            ToastUtil.showAnchored("任务下载中,请稍候!", parentView);
        } else {
            ToastUtil.showAnchored("开始下载,请稍候...", parentView);
            downloader.startInternal(task, this, false);
        }
    }

    private void openFile(final File file) {
        ToastUtil.showAnchored("打开文件:" + file.getName(), parentView);
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Below API 24 a plain file Uri is used. From API 24 on, apps targeting that level
                // cannot pass file Uris in intents, so a FileProvider content Uri is used instead,
                // with the package name as authority and a read grant.
                if (Build.VERSION.SDK_INT < 24) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityTracker.getTopActivity().startActivity(intent);
                } else {
                    Uri uri;
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        uri = FileProvider.getUriForFile(ActivityTracker.getApplication()
                                , ActivityTracker.getApplication().getPackageName(), file);
                        intent.setData(uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        ActivityTracker.getTopActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CrashHandler.getInstance().reportCrash(e);
                    }
                }
            }
        });
    }
}
