/*
 * Shows an account-error prompt whose buttons open the customer-service page or close the dialog,
 * and which doubles as a progress view for one DownloadManager task. The dialog is its own
 * download listener, so onProgress, onFinished and onError drive its layout. showDownloading hides
 * the operation buttons and shows the progress area; the finish and error callbacks switch back
 * and rebind both buttons to new actions. Views are looked up once in initViews, but click
 * handlers are replaced as the state changes, so the same button can mean different things over
 * time.
 */
package com.talvinix.vvsdk.ui.popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api3.ApiService;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.ui.activity.AtyMLH5;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.DownloadManager;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ResourceUtil;

import java.io.File;

public class AccountErrorDialog extends BaseDialog implements DownloadManager.DownloadListener2 {
    private ImageView closeIcon;
    private Button cancelButton;
    private Button actionButton;

    private View operationArea;
    private View progressArea;

    private TextView percentText;
    private TextView speedText;
    private ProgressBar progressBar;

    private TextView tipTitle;
    private TextView tipContent;

    private DownloadManager downloader;
    private DownloadManager.DownloadTask downloadTask;

    /**
     * The task saves the file from ApiService's download URL into the VV directory. setContentView
     * must run before initViews, because the views are found through the window's decor view. The
     * back key closes the dialog, but touches outside it do not.
     */
    public AccountErrorDialog(@NonNull Context context) {
        super(context, ResourceUtil.getResIdFromFullName("R.style.ml_dialogBase"));


        downloader = DownloadManager.getInstance();
        downloadTask = new DownloadManager.DownloadTask(ApiService.getInstance().getDownloadUrl(), AppUtils2.getVvDir().getAbsolutePath());
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        setContentView(ResourceUtil.getLayoutId(context, "ml_dialog_account_error"));
        initViews();
    }

    private void initViews() {
        View view = getWindow().getDecorView();
        cancelButton = view.findViewById(ResourceUtil.getIdResource("btn_cancel"));
        actionButton = view.findViewById(ResourceUtil.getIdResource("btn_dial"));
        tipTitle = view.findViewById(ResourceUtil.getIdResource("tv_tipContent"));
        tipContent = view.findViewById(ResourceUtil.getIdResource("tv_tipContentLv2"));

        percentText = view.findViewById(ResourceUtil.getIdResource("tv_processPercent"));
        speedText = view.findViewById(ResourceUtil.getIdResource("tv_processSpeed"));
        progressBar = view.findViewById(ResourceUtil.getIdResource("pgb_process"));

        closeIcon = view.findViewById(ResourceUtil.getIdResource("iv_cancel"));

        operationArea = view.findViewById(ResourceUtil.getIdResource("lyt_operation"));
        progressArea = view.findViewById(ResourceUtil.getIdResource("lyt_progressArea"));

        // The close icon and the cancel button call dismissSafely, which goes straight to
        // Dialog.dismiss and so skips the FlowController call made by BaseDialog.dismiss.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContactService();

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }
        });
    }

    /**
     * Sets the tip title before delegating, so a dialog shown through BaseDialog.show appears with
     * the account-error text even after a download callback has changed the title.
     */
    @Override
    public boolean canShow() {
        tipTitle.setText(ResourceUtil.getString3("ml_account_error_please_verify"));
        return super.canShow();
    }

    private void openContactService() {
        AtyMLH5.start(ActivityTracker.getGameActivity(), 4, AppConfig.buildDefaultUrl());
    }


    /**
     * Download-in-progress layout: hides the buttons, the second tip line and the close icon, and
     * disables back. While the task runs, the dialog changes state only through the download
     * callbacks.
     */
    private void showDownloading(){
        operationArea.setVisibility(View.GONE);
        progressArea.setVisibility(View.VISIBLE);
        tipTitle.setText("正在下载...");
        tipContent.setVisibility(View.GONE);
        closeIcon.setVisibility(View.GONE);
        setCancelable(false);
    }

    /**
     * Reached from the retry button bound in onError. It passes false to startInternal, while the
     * re-download button bound in onFinished passes true after deleting the file.
     */
    private void retryDownload() {
        showDownloading();
        downloader.startInternal(downloadTask, this, false);
    }

    /**
     * Starts installing the file at once, then restores the button area. Cancel becomes an open
     * button that launches VV login when the app can be opened and otherwise installs the same
     * file again. The action button becomes a re-download.
     */
    @Override
    public void onFinished(DownloadManager.DownloadTask task, final File file) {
        Logger.info("下载完成 保存路径--> " + file.getAbsolutePath());
        AppUtils2.installApk(file.getAbsolutePath());

        progressArea.setVisibility(View.GONE);
        operationArea.setVisibility(View.VISIBLE);

        tipTitle.setText("下载完成");
        tipContent.setText("如安装失败,请重新下载");
        tipContent.setVisibility(View.VISIBLE);

        cancelButton.setText("打开");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils2.canOpenVvApp()) {
                    AppUtils2.launchLogin("login");
                } else {
                    AppUtils2.installApk(file.getAbsolutePath());
                }
            }
        });

        setCancelable(true);
        closeIcon.setVisibility(View.VISIBLE);
        actionButton.setText("重新下载");
        // Re-download deletes the finished file, shows the progress layout and restarts the same
        // task with true, with this dialog listening again. The open handler captured earlier
        // still points at the deleted path until the next onFinished rebinds it.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新下载
                new File(file.getAbsolutePath()).delete();
                showDownloading();
                downloader.startInternal(downloadTask, AccountErrorDialog.this, true);
            }
        });

    }

    /**
     * Progress goes to both the bar and the percent text: for example 42 sets the bar to 42 and
     * the text to "42%". msg is shown unchanged in the speed line.
     */
    @Override
    public void onProgress(int progress, String msg) {
        progressBar.setProgress(progress);
        percentText.setText(progress + "%");
        speedText.setText(msg);
    }

    /**
     * Error state: restores the buttons and the close icon and re-enables back. The action button
     * is rebound to customer service and the cancel button to retryDownload, replacing any
     * handlers left by an earlier onFinished.
     */
    @Override
    public void onError(String error) {

        tipTitle.setText("下载失败");
        tipContent.setText("未知错误或者网络不佳!");
        tipContent.setVisibility(View.VISIBLE);

        operationArea.setVisibility(View.VISIBLE);
        progressArea.setVisibility(View.GONE);

        closeIcon.setVisibility(View.VISIBLE);
        setCancelable(true);

        actionButton.setText(ResourceUtil.getString3("ml_contact_service"));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContactService();
            }
        });

        cancelButton.setText("点击重试");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryDownload();
            }
        });

    }
}
