/*
 * Gets the platform app onto the device so that login can be launched through it. A bundled APK
 * named in the sq_app_config.json asset can be copied into the SDK info directory. That copy is
 * reused while it is a valid APK not older than the installed package; otherwise the app is
 * downloaded through one shared DownloadTask built from the ApiService download URL. The launch
 * token rides on the task tag so onFinished can open the app after installing. Progress is
 * announced as EventPublisher codes 1007 to 1011.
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
import com.talvinix.vvsdk.util.MiscUtils;
import com.talvinix.vvsdk.util.ToastUtil;
import com.tormevex.sdk.c.c.c.e;
import com.tormevex.sdk.c.c.f_2;
import com.tormevex.sdk.c.c.i;
import com.tormevex.sdk.channel.SdkConstants;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * 下载并安装TvT</br>
 * 点击下载，则开始下载tvt，然后安装之，并订阅tvt的下载事件</br>
 */
public class InnerApkInstaller implements DownloadManager.DownloadListener2{

    /**
     * Created lazily under the class lock, so the download task below is built only once, with the
     * URL ApiService returns on first access.
     */
    private static InnerApkInstaller instance;

    private InnerApkInstaller(){}

    public static synchronized InnerApkInstaller getInstance(){
        if (instance == null){
            instance = new InnerApkInstaller();
        }
        return instance;
    }

    private DownloadManager.DownloadTask downloadTask = new DownloadManager.DownloadTask(ApiService.getInstance().getDownloadUrl());

    /**
     * Stays null until extractInnerApk reads a usable config; while null, isInnerApkValid2 returns
     * false.
     */
    private File innerApkFile = null;
    private String innerApkName;

    public DownloadManager.DownloadTask getDownloadTask(){
        return downloadTask;
    }
    /**
     * 下载并安装TvT
     */

    public void downloadAndInstall(String mlToken, DownloadManager.DownloadListener2 listener) {
        // The caller's listener is attached to the shared task before installApp runs, so it hears
        // the outcome of this attempt.
        downloadTask.addDownloadListener(listener);
        installApp(mlToken);
    }

    /**
     *  判断是否存在TvT安装文件
     *
     * @return
     */
    public boolean isInnerApkValid2() {
        // When ChannelChecks.isTwsdk() is true, no bundled APK is ever used.
        if (ChannelChecks.isTwsdk()){
            return false;
        }
        // Valid means the file exists and parses as an APK. It is then rejected if its versionCode
        // is lower than the installed package's: bundled 5 against installed 7 gives false, and
        // equal codes still pass.
        boolean result = innerApkFile!=null&&innerApkFile.exists()&& MiscUtils.ApkUtils.isApkValid(ActivityTracker.getApplication(), innerApkFile.getAbsolutePath());
        DebugLog.logInfo("isInnerApkValid:" + result);
        try {
            if (result) {
                PackageInfo ph = MiscUtils.PackageUtils.getPackageInfo2(ActivityTracker.getApplication(), SdkConstants.packageName);
                PackageInfo pi = MiscUtils.PackageUtils.getArchiveInfo(ActivityTracker.getApplication(), innerApkFile);
                if (ph!=null&&pi!=null) {
                    if (pi.versionCode < ph.versionCode) {
                        DebugLog.logInfo("apkAlreadyInstall versionCode:"+ph.versionCode);
                        DebugLog.logInfo("innerApkPackageInfo versionCode:" + pi.versionCode);
                        result = false;
                    }
                }
            }
            DebugLog.logInfo("isInnerApkValid(判断完versionCode是否符合要求):" + result);
            // A rejected file is deleted, so later checks see it as missing rather than invalid.
            if (innerApkFile!=null&&innerApkFile.exists()&&!result)
                innerApkFile.delete();
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public File getInnerApkFile() {
        return innerApkFile;
    }

    public void extractInnerApk() {

        if (ChannelChecks.isTwsdk()){
            return;
        }

        // 判断assets目录是否存在配置文件
        if(!( MiscUtils.AssetUtils.assetExists(ActivityTracker.getApplication(),"sq_app_config.json", null))){
            return;
        }
        // 读sq_app_config.json
        String config = MiscUtils.AssetUtils.readAsset(ActivityTracker.getApplication(), "sq_app_config.json");
        // An empty config skips the parsing and goes straight to the validity check with whatever
        // file was set before.
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject obj = new JSONObject(config);
                JSONObject sdkApp = obj.optJSONObject("platformApp");
                if (sdkApp == null) return;
                String svName = sdkApp.getString("innerApkName");
                int svCode = sdkApp.getInt("versionCode");
                // Example: innerApkName "x" with versionCode 12 reads asset "x.apk" and targets
                // file "x12.apk" in the SDK info directory.
                innerApkName = svName + ".apk";
                DebugLog.logInfo("assetsInnerApkName config:" + innerApkName);
                // 获取已安装应用的PackageInfo
                PackageInfo pa = MiscUtils.PackageUtils.getPackageInfo2(ActivityTracker.getApplication(), SdkConstants.packageName);
                if(pa!=null){
                    // If the installed package already has a higher versionCode, innerApkFile is
                    // not assigned and nothing is copied.
                    if( svCode< pa.versionCode){
                        DebugLog.logInfo("apkAlreadyInstall versionCode:"+pa.versionCode);
                        DebugLog.logInfo("innerApkPackageInfo versionCode:"+svCode);
                        return;
                    }
                }
                innerApkFile = new File(AppUtils2.getSdkInfoDir(), svName + svCode + ".apk");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        // 本地是否已经存在TvT
        if(isInnerApkValid2()){
            return;
        }

        // 拷贝到本地
        f_2.a(new Callable<i<Boolean>>() {
            @Override
            public i<Boolean> call() {
                // The asset looked up is the unversioned name, while the copy target is the
                // versioned file.
                return f_2.a(Boolean.valueOf(MiscUtils.AssetUtils.assetExists(ActivityTracker.getApplication(), innerApkName, null)));
            }
        }).a(com.tormevex.sdk.c.c.g.a.b()).c(new e<Boolean>() {
            @Override
            public void a(Boolean hasInnerApk) {
                DebugLog.logInfo("hasInnerApk:" + hasInnerApk);
                if (!hasInnerApk){
                    return;
                }
                if (hasInnerApk) {
                    // The copy result is only logged; a failed copy is noticed later by
                    // isInnerApkValid2.
                    boolean result = MiscUtils.AssetUtils.copyAsset(ActivityTracker.getApplication(), innerApkName,
                            innerApkFile.getAbsolutePath());
                    DebugLog.logInfo("copy innerApk to sd card:"+result);
                }
            }
        }).a(new ApiSubscriber());
    }


    /**
     * 在没有tvt存在的情况下，则下载，并安装tvt</br>
     * 如果已经下载，则校验下载文件，校验失败则删除重新下载，校验成功直接安装</br>
     *
     * @param mlToken 启动参数
     */

    public void installApp(String mlToken) {
        // If the platform app can already be opened, login is launched with the token and nothing
        // is installed or downloaded.
        if (AppUtils2.canOpenVvApp()) {
            AppUtils2.launchLogin(mlToken);
            return;
        }
        // 如果本地文件夹存在安装文件，则安装
        installInnerApkIfValid();
        // The token is stored as the task tag so onFinished can pass it to openAfterInstall.
        downloadTask.setTag(mlToken);
        if (DownloadManager.getInstance().isFinished(downloadTask)) {
            File file = DownloadManager.getInstance().getFile(downloadTask);

            //判断file是否存在
            if (file == null||!file.exists() || !file.isFile()) {
                ToastUtil.showShort("安装文件被删除,开始重新下载...");
                DownloadManager.getInstance().startInternal(downloadTask, this, true);
                return;
            }
            if (!MiscUtils.ApkUtils.isApkValid(ActivityTracker.getApplication(), file.getAbsolutePath())) {
                ToastUtil.showShort("安装包损坏,开始重新下载...");
                try {
                    file.delete();
                }catch (Exception e){
                    e.printStackTrace();
                }
                DownloadManager.getInstance().startInternal(downloadTask, this, true);
                return;
            }
            AppUtils2.openAfterInstall(file.getAbsolutePath(),mlToken);
        } else if(DownloadManager.getInstance().isDownloading(downloadTask)){
            // Event 1010 is published when a download is already running; otherwise a new download
            // starts with false and 1011 is published.
            EventPublisher.instance().publish(1010);
        } else {
            DownloadManager.getInstance().startInternal(downloadTask, this, false);
            EventPublisher.instance().publish(1011);
        }
    }


    /**
     * 如果启动游戏的过程中，检测到有TvT安装文件,则安装之
     */

    public void installInnerApkIfValid() {
        if (isInnerApkValid2()) {
            downloadTask.setFile(innerApkFile);
            downloadTask.setState(2);
            DownloadManager.getInstance().start(downloadTask);
        }
    }


    @Override
    public void onFinished(DownloadManager.DownloadTask task, File saveLocation) {
        try {
            DebugLog.logInfo("下载完成 保存路径--> " + saveLocation.getAbsolutePath());
            //开始校验文件
            if (MiscUtils.ApkUtils.isApkValid(ActivityTracker.getApplication(), saveLocation.getAbsolutePath())){
                // 安装，获取tag
                String mlToken = (String)task.getTag();
                AppUtils2.openAfterInstall(saveLocation.getAbsolutePath(), mlToken);
                // EventPublisher进行事件广播
                EventPublisher.instance().publish(1007);
            } else {
                ToastUtil.showShort("安装包损坏,需要重新下载TvT...");
                try {
                    saveLocation.delete();
                }catch (Exception e){
                    e.printStackTrace();
                }
                EventPublisher.instance().publish(1008);
            }
        } catch (Exception e) {
            CrashHandler.getInstance().reportCrash(e);
        }
    }

    @Override
    public void onProgress(int progress, String currentSpeed) {
    }

    @Override
    public void onError(String reasonDetail) {
        ToastUtil.showShort(reasonDetail);
        EventPublisher.instance().publish(1009,reasonDetail);
    }
}
