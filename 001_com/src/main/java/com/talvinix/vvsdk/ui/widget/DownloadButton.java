/*
 * Ties a text view to the download state of the VV app and labels it open, install, corrupted
 * package, downloading with a percentage, or download. Status is read from one DownloadManager
 * task built from ApiService's download URL. A click hands the URL given to bind to
 * InnerApkInstaller, with this object as the listener. The listener callbacks post label changes
 * through the button, and onResume2 reads the state again so callers can refresh the label.
 */
package com.talvinix.vvsdk.ui.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api3.ApiService;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.session.InnerApkInstaller;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.CrashHandler;
import com.talvinix.vvsdk.util.DownloadManager;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ToastUtil;
import com.talvinix.vvsdk.util.AppUtils2.ApkUtils;

import java.io.File;

/**
 * 根据VV应用的下载状态显示文字并处理点击的按钮
 */
public class DownloadButton<T extends TextView> implements View.OnClickListener, DownloadManager.DownloadListener2 {
    private T button;
    private DownloadManager downloader = DownloadManager.getInstance();
    private DownloadManager.DownloadTask downloadTask;
    /**
     * Optional tracking URL; when it is non-empty, each click also logs it through SdkApi.
     */
    private String clickUrl;
    private String downloadUrl;
    private View parentView;

    public DownloadButton(T button) {
        downloadTask = new DownloadManager.DownloadTask(ApiService.getInstance().getDownloadUrl(), AppUtils2.getVvDir().getAbsolutePath());
        this.button = button;
    }

    public DownloadButton(T button, String clickUrl) {
        downloadTask = new DownloadManager.DownloadTask(ApiService.getInstance().getDownloadUrl(), AppUtils2.getVvDir().getAbsolutePath());
        this.button = button;
        this.clickUrl = clickUrl;
    }


    /**
     * Must run before clicks are handled: it installs the click listener and stores the APK URL
     * used on click and the view that error toasts anchor to.
     */
    public void bind(String apkUrl, View parentView) {
        button.setOnClickListener(this);
        downloadUrl = apkUrl;
        this.parentView = parentView;
    }

    public void onResume2() {
        Logger.info(DownloadButton.class.getSimpleName() + "--onResume()");
        updateButtonText();
    }

    @Override
    public void onClick(View v) {
        // Every click starts through InnerApkInstaller, whatever the label shows, and the tracking
        // call follows.
        InnerApkInstaller.getInstance().downloadAndInstall(downloadUrl, this);

        //打点
        if (!TextUtils.isEmpty(clickUrl)) {
            SdkApi.getInstance().logLabel(clickUrl);
        }
    }

    /**
     * Checks in priority order: an openable VV app comes first, then a finished task whose file is
     * validated as an APK, then a running download, then the default download label.
     */
    private void updateButtonText() {

        if (AppUtils2.canOpenVvApp()) {
            button.setText("打开" + ResourceUtil.getString3("ml_vv_voice"));
        } else {
            if (downloader.isFinished(downloadTask)) {
                File file = downloader.getFile(downloadTask);
                if (ApkUtils.isApkValid(ActivityTracker.getApplication(), file.getAbsolutePath())) {
                    button.setText("点击安装");
                } else {
                    button.setText("安装包损坏,点击重新下载");
                }
            } else if (downloader.isDownloading(downloadTask)) {
                // For a running download the label is not changed here; this object is added as a
                // listener, so the next onProgress sets the percent text.
                downloader.addListener(downloadTask, this);
            } else {
                button.setText(ResourceUtil.getString3("ml_download_vv_app"));
            }
        }
    }


    @Override
    public void onFinished(DownloadManager.DownloadTask task, File file) {
        Logger.info("下载完成 保存路径--> " + file.getAbsolutePath());
        button.post(new Runnable() {
            @Override
            public void run() {
                button.setText("点击安装");
            }
        });
    }

    @Override
    public void onProgress(final int progress, String msg) {
        // progress is shown unchanged, so 37 gives a label ending in 37%. A failure to post is
        // reported to CrashHandler instead of being thrown.
        Logger.error("onDownloading: " + progress);

        try {
            button.post(new Runnable() {
                @Override
                public void run() {
                    button.setText("下载中..." + progress + "%");
                }
            });
        } catch (Exception e) {
            CrashHandler.getInstance().reportCrash(e);
        }
    }

    @Override
    public void onError(String error) {
        // The toast anchors to the parentView passed to bind, and the label invites a new
        // download; the next click goes through InnerApkInstaller again.
        ToastUtil.showAnchoredLong(error, parentView);

        button.post(new Runnable() {
            @Override
            public void run() {
                button.setText("重新下载");
            }
        });
    }
}
