/*
 * Non-cancellable dialog that offers an app update, downloads the package through DownloadManager
 * and hands the file to the installer. As its own DownloadListener2 it receives progress,
 * completion and errors, and rewires its two buttons at each stage. The stages are update or enter
 * game, then a progress view, then install or re-download, or retry or cancel after an error. When
 * the update is forced, the enter-game path is hidden and checked again in its handler. Otherwise
 * leaving dismisses the dialog and calls AppConfig.finishInit.
 */
package com.talvinix.vvsdk.ui.popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvinix.vvsdk.model.MainConfig;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.DownloadManager;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ResourceUtil;

import java.io.File;

public class UpdateDialog extends BaseDialog implements DownloadManager.DownloadListener2 {
    private MainConfig.VersionInfo updateInfo;
    private TextView tipText1;
    private TextView tipText2;
    private TextView percentText;
    private TextView speedText;
    private ProgressBar progressBar;
    private Button btnUpdate;
    private Button btnEnterGame;
    private View layoutOperation;
    private View layoutProgress;
    private View lineSplit;
    private DownloadManager downloader = DownloadManager.getInstance();
    /**
     * Created once in the constructor and reused by every start, retry and re-download, saving
     * into the directory from AppUtils2.getVvDir().
     */
    private DownloadManager.DownloadTask downloadTask;

    public UpdateDialog(@NonNull Context context, MainConfig.VersionInfo updateInfo) {
        super(context, ResourceUtil.getResIdFromFullName("R.style.ml_dialogBase"));
        setCanceledOnTouchOutside(false);
        // Back and outside touches cannot close the dialog, so only its buttons can.
        setCancelable(false);
        setContentView(ResourceUtil.getLayoutId(context, "ml_dialog_update"));
        this.updateInfo = updateInfo;
        downloadTask = new DownloadManager.DownloadTask(updateInfo.getDownloadUrl(), AppUtils2.getVvDir().getAbsolutePath());
        initView();
    }

    private void initView() {
        // Views are looked up from the window's decor view, which requires setContentView to have
        // run first, as the constructor does.
        final View view = getWindow().getDecorView();
        btnUpdate = view.findViewById(ResourceUtil.getIdResource("btn_update"));
        btnEnterGame = view.findViewById(ResourceUtil.getIdResource("btn_enterGame"));
        layoutOperation = view.findViewById(ResourceUtil.getIdResource("lyt_operation"));
        layoutProgress = view.findViewById(ResourceUtil.getIdResource("lyt_progressArea"));
        tipText1 = view.findViewById(ResourceUtil.getIdResource("tv_updateTipLv1"));
        tipText2 = view.findViewById(ResourceUtil.getIdResource("tv_updateTipLv2"));
        percentText = view.findViewById(ResourceUtil.getIdResource("tv_processPercent"));
        speedText = view.findViewById(ResourceUtil.getIdResource("tv_processSpeed"));
        progressBar = view.findViewById(ResourceUtil.getIdResource("pgb_process"));
        lineSplit = view.findViewById(ResourceUtil.getIdResource("v_line_btn_split"));

        if (updateInfo.isForceUpdate()) {
            btnEnterGame.setVisibility(View.GONE);
        }

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });

        btnEnterGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The forced-update check is repeated here, so the tap does nothing even if the
                // button were visible.
                if (!updateInfo.isForceUpdate()) {
                    dismiss();
                    AppConfig.finishInit();
                }
            }
        });
    }

    private void showDownloading() {
        layoutOperation.setVisibility(View.GONE);
        layoutProgress.setVisibility(View.VISIBLE);
        tipText2.setVisibility(View.GONE);
        tipText1.setText("正在下载...");
    }

    private void startDownload() {
        showDownloading();
        // A first download passes false as the third argument, and a re-download after completion
        // passes true.
        downloader.startInternal(downloadTask, this, false);
    }

    private void hideEnterGameButton() {
        btnEnterGame.setVisibility(View.GONE);
        lineSplit.setVisibility(View.GONE);
    }

    private void showEnterGameButton() {
        btnEnterGame.setVisibility(View.VISIBLE);
        lineSplit.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinished(DownloadManager.DownloadTask task, final File file) {
        Logger.info("下载完成 保存路径--> " + file.getAbsolutePath());
        // Installation starts as soon as the file arrives, and the views then switch to an install
        // button and a re-download option.
        AppUtils2.installApk(file.getAbsolutePath());
        layoutProgress.setVisibility(View.GONE);
        layoutOperation.setVisibility(View.VISIBLE);
        tipText1.setText("下载完成");
        tipText2.setVisibility(View.VISIBLE);
        tipText2.setText("如安装失败,请点击重新下载");
        btnUpdate.setText("点击安装");
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils2.installApk(file.getAbsolutePath());
            }
        });
        btnEnterGame.setText("重新下载");
        btnEnterGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the downloaded file, then restarts the same task with this dialog as
                // listener.
                new File(file.getAbsolutePath()).delete();
                showDownloading();
                downloader.startInternal(downloadTask, UpdateDialog.this, true);
            }
        });
    }

    @Override
    public void onProgress(int percent, String speed) {
        // The same value drives the bar and the text, so 42 shows as "42%".
        progressBar.setProgress(percent);
        percentText.setText(percent + "%");
        speedText.setText(speed);
    }

    @Override
    public void onError(String message) {
        tipText1.setText("下载失败");
        tipText2.setVisibility(View.VISIBLE);
        tipText2.setText("未知错误或者网络不佳");
        layoutOperation.setVisibility(View.VISIBLE);
        layoutProgress.setVisibility(View.GONE);
        // With a forced update the error view offers only retry. Otherwise the enter-game button
        // returns labelled as a cancel.
        if (updateInfo.isForceUpdate()) {
            hideEnterGameButton();
        } else {
            showEnterGameButton();
            btnEnterGame.setText("取消");
        }
        btnUpdate.setText("点击重试");
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });

        // Replaced again because onFinished may have turned this button into re-download. Here it
        // goes back to leaving the dialog when the update is not forced.
        btnEnterGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!updateInfo.isForceUpdate()) {
                    dismiss();
                    AppConfig.finishInit();
                }
            }
        });
    }

}
