/*
 * Gets the platform app onto the device, preferring an APK bundled in assets over a network
 * download. extractInnerApk reads the asset config, picks a versioned file in the VV directory,
 * and copies the bundled APK there in the background when no valid copy exists. installApp then
 * opens the installed app, hands that bundled file to the download task, or drives DownloadManager
 * to fetch, validate and open the APK. As a DownloadListener2, the singleton receives the finish
 * and error callbacks and reports outcomes through EventPublisher.
 */
package com.talvinix.vvsdk.session;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.api3.ApiService;
import com.talvinix.vvsdk.event.EventPublisher;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.CrashHandler;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.DownloadManager;
import com.talvinix.vvsdk.util.ToastUtil;
import com.tormevex.sdk.channel.SdkConstants;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import com.tormevex.sdk.provider.ServiceProviders;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * 应用内apk安装器
 */

public class InnerApkInstaller implements DownloadManager.DownloadListener2 {

    /**
     * innerApkName is the asset name and innerApkFile the target copy. Both stay unset until
     * extractInnerApk parses the config, so the validity check returns false before that.
     */
    private static InnerApkInstaller instance;
    private DownloadManager.DownloadTask downloadTask;
    private String innerApkName;
    private File innerApkFile = null;

    /**
     * The single download task is created from the download URL once, when the singleton is first
     * built, and is reused for every install.
     */
    private InnerApkInstaller() {
        downloadTask = new DownloadManager.DownloadTask(ApiService.getInstance().getDownloadUrl());
    }

    /**
     * Lazily created; synchronized so that concurrent first calls share one instance.
     */
    public synchronized static InnerApkInstaller getInstance() {
        if (instance == null) {
            instance = new InnerApkInstaller();
        }

        return instance;
    }

    public DownloadManager.DownloadTask getDownloadTask() {
        return downloadTask;
    }

    /**
     * Adds the caller's listener to the shared task before starting, so it receives that task's
     * callbacks.
     */
    public void downloadAndInstall(String tag, DownloadManager.DownloadListener2 listener) {
        downloadTask.addDownloadListener(listener);
        installApp(tag);
    }


    /**
     * 判断内置安装包是否有效，无效时删除
     * 包括判断包是否损坏、版本信息等
     */
    public boolean isInnerApkValid2() {

        // Returns false for the twsdk channel without touching the file.
        if (ChannelChecks.isTwsdk()) {
            return false;
        }

        // A copy is valid when the file exists, passes the APK check, and has a version code no
        // lower than the installed platform app; equal codes pass. For example, bundled code 10
        // against installed 12 is rejected and the file deleted. If either package info is
        // missing, the version check is skipped.
        boolean flag = false;
        if (innerApkFile != null && innerApkFile.exists()) {

            flag = AppUtils2.ApkUtils.isApkValid(ActivityTracker.getApplication(), innerApkFile.getAbsolutePath());

        }
        DebugLog.logInfo("isInnerApkValid:" + flag);
        try {
            //判断版本号
            if (flag) {
                PackageInfo apkAlreadyInstall = AppUtils2.PackageUtils
                        .getPackageInfo2(ActivityTracker.getApplication(), SdkConstants.packageName);
                PackageInfo innerApkPackageInfo = AppUtils2.PackageUtils
                        .getArchiveInfo(ActivityTracker.getApplication(), innerApkFile);
                if (apkAlreadyInstall != null && innerApkPackageInfo != null) {
                    if (innerApkPackageInfo.versionCode < apkAlreadyInstall.versionCode) {
                        DebugLog.logInfo("apkAlreadyInstall versionCode:" + apkAlreadyInstall.versionCode);
                        DebugLog.logInfo("innerApkPackageInfo versionCode:" + innerApkPackageInfo.versionCode);

                        flag = false;
                    }
                }
            }
            DebugLog.logInfo("isInnerApkValid(判断完versionCode是否符合要求):" + flag);

            //如果此次下载的包用不了了，删除之
            if (innerApkFile != null && innerApkFile.exists()) {
                if (!flag) {
                    innerApkFile.delete();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public File getInnerApkFile() {
        return innerApkFile;
    }

    /**
     * Does nothing for twsdk or when sq_app_config.json is absent from assets. The config's
     * platformApp object supplies innerApkName and versionCode; a missing key throws and ends the
     * method.
     */
    public void extractInnerApk() {

        if (ChannelChecks.isTwsdk()) {
            return;
        }

        if (!AppUtils2.AssetUtils.assetExists(ActivityTracker.getApplication(), "sq_app_config.json", null)) {
            return;
        }

        String appConfigStr = AppUtils2.AssetUtils.readAsset(ActivityTracker.getApplication(), "sq_app_config.json");

        if (!TextUtils.isEmpty(appConfigStr)) {
            try {
                JSONObject appConfig = new JSONObject(appConfigStr);
                JSONObject paltformAppConfig = appConfig.optJSONObject("platformApp");
                if (paltformAppConfig == null) {
                    return;
                }
                String assetsInnerApkName = paltformAppConfig.getString("innerApkName");
                int platformAppVersionCodeInConfig = paltformAppConfig.getInt("versionCode");

                innerApkName = assetsInnerApkName + ".apk";
                DebugLog.logInfo("assetsInnerApkName config:" + innerApkName);
                PackageInfo apkAlreadyInstall = AppUtils2.PackageUtils
                        .getPackageInfo2(ActivityTracker.getApplication(), SdkConstants.packageName);
                if (apkAlreadyInstall != null) {
                    // The bundled APK is skipped when its configured version is lower than the
                    // installed app, and innerApkFile is then left unchanged.
                    if (platformAppVersionCodeInConfig < apkAlreadyInstall.versionCode) {
                        DebugLog.logInfo("apkAlreadyInstall versionCode:" + apkAlreadyInstall.versionCode);
                        DebugLog.logInfo("innerApkPackageInfo versionCode:" + platformAppVersionCodeInConfig);

                        return;
                    }
                }

                // The target name joins the asset name and the version. For example, name pf with
                // versionCode 12 reads asset pf.apk and writes pf12.apk, so each bundled version
                // gets its own file.
                innerApkFile = new File(
                        AppUtils2.getVvDir(),
                        assetsInnerApkName + platformAppVersionCodeInConfig + ".apk"
                );

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        // An already valid copy is kept; an invalid one has just been deleted by the check.
        boolean innerApkValid = isInnerApkValid2();
        if (innerApkValid) {
            return;
        }

        // The asset check and copy run on the secondary scheduler. Nothing is copied when the
        // named asset is missing, and the copy result is only logged.
        Observable.defer(
                new Callable<ObservableSource<Boolean>>() {
                    public ObservableSource<Boolean> copyFromAssets() {
                        boolean hasInnerApk = AppUtils2.AssetUtils.assetExists(ActivityTracker.getApplication(),
                                innerApkName,
                                null);
                        return Observable.just(hasInnerApk);
                    }

                    @Override
                    public ObservableSource<Boolean> call() {
                        return copyFromAssets();
                    }
                }).subscribeOn(ServiceProviders.getSecondaryService())
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean value) {
                        DebugLog.logInfo("hasInnerApk:" + value);
                        if (!value) {
                            return;
                        }

                        if (value) {
                            boolean result = AppUtils2.AssetUtils.copyAsset(ActivityTracker.getApplication(),
                                    innerApkName,
                                    innerApkFile.getAbsolutePath());
                            DebugLog.logInfo("copy innerApk to sd card:" + result);
                        }
                    }
                }).subscribe(new ApiSubscriber());
    }


    /**
     * If the platform app can already be opened, it is launched with the tag and nothing else
     * happens. Otherwise a valid bundled APK is first set as the task's file, before the download
     * state is checked.
     */
    public void installApp(String tag) {

        if (AppUtils2.canOpenVvApp()) {
            AppUtils2.launchLogin(tag);
            return;
        }

        installInnerApkIfValid();

        downloadTask.setTag(tag);
        // A finished task whose file is missing or fails validation is restarted with the flag
        // true. A task that is already downloading only publishes 1010, and an idle one starts
        // with false and publishes 1011.
        if (DownloadManager.getInstance().isFinished(downloadTask)) {//下载完成

            File file = DownloadManager.getInstance().getFile(downloadTask);
            if (file != null && file.exists() && file.isFile()) {

                boolean apkValid = AppUtils2.ApkUtils.isApkValid(ActivityTracker.getApplication(), file.getAbsolutePath());
                if (apkValid) {//直接开始安装
                    AppUtils2.openAfterInstall(file.getAbsolutePath(), tag);
                } else {
                    ToastUtil.showShort("安装包损坏,开始重新下载...");
                    try {
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DownloadManager.getInstance().startInternal(downloadTask, this, true);
                }
            } else {
                ToastUtil.showShort("安装文件被删除,开始重新下载...");
                DownloadManager.getInstance().startInternal(downloadTask, this, true);
            }
        } else if (DownloadManager.getInstance().isDownloading(downloadTask)) {
            EventPublisher.instance().publish(1010);
        } else {
            DownloadManager.getInstance().startInternal(downloadTask, this, false);
            EventPublisher.instance().publish(1011);
        }
    }

    /**
     * 内置apk有效时，直接作为下载任务的文件
     */
    public void installInnerApkIfValid() {
        // Sets the bundled file and state 2 on the shared task and starts it. Nothing changes when
        // the bundled copy is invalid, and the check deletes such a copy.
        boolean valid = isInnerApkValid2();
        if (valid) {
            downloadTask.setFile(innerApkFile);
            downloadTask.setState(2);
            DownloadManager.getInstance().start(downloadTask);
        }
    }

    @Override
    public void onProgress(int progress, String tag) {

    }

    @Override
    public void onFinished(DownloadManager.DownloadTask task, File file) {
        try {
            File parent = file;
            DebugLog.logInfo("下载完成 保存路径--> " + parent.getAbsolutePath());

            boolean apkValid = AppUtils2.ApkUtils.isApkValid(ActivityTracker.getApplication(), parent.getAbsolutePath());
            if (apkValid) {//直接开始安装
                String tag = (String) task.getTag();
                AppUtils2.openAfterInstall(parent.getAbsolutePath(), tag);

                EventPublisher.instance().publish(1007);
            } else {
                ToastUtil.showShort("安装包损坏,需要重新下载TvT...");
                try {
                    parent.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventPublisher.instance().publish(1008);
            }
        } catch (Exception e) {
            CrashHandler.getInstance().reportCrash(e);
        }
    }

    @Override
    public void onError(String message) {
        ToastUtil.showShort(message);
        EventPublisher.instance().publish(1009, message);
    }
}
