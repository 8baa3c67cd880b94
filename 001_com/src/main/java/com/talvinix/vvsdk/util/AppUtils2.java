package com.talvinix.vvsdk.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api3.CommonParams;
import com.talvinix.vvsdk.config.ChannelConfig;
import com.talvinix.vvsdk.h.model.ServerInfo;
import com.talvinix.vvsdk.model2.DeviceInfo;
import com.tormevex.sdk.channel.SdkConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 应用信息工具: 清单meta-data、签名、版本、渠道、设备信息、安装与拉起平台App等
 * 无Context参数的方法使用 ActivityTracker.getApplication()
 */
public class AppUtils2 {

    private static Context app() {
        return ActivityTracker.getApplication();
    }

    ///////////////////////////////////////////////////////////////////////////
    // meta-data
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 读取application节点下的meta-data,
     * 纯数字的值在Bundle中是Integer(或Float/Boolean), 统一转成字符串
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return null;
            }
            Object value = metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMetaDataOrDefault(Context context, String key, String defValue) {
        String value = getMetaData(context, key);
        return TextUtils.isEmpty(value) ? defValue : value;
    }

    /**
     * 是否使用统一的悬浮球/登录资源(meta-data SQ_UNIFORM_RES 为 true)
     */
    public static boolean isUniformResEnabled(Context context) {
        return "true".equalsIgnoreCase(getMetaData(context, "SQ_UNIFORM_RES"));
    }

    ///////////////////////////////////////////////////////////////////////////
    // 应用信息
    ///////////////////////////////////////////////////////////////////////////

    private static PackageInfo getPackageInfo(int flags) {
        try {
            return app().getPackageManager().getPackageInfo(app().getPackageName(), flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getPackageName2() {
        return app().getPackageName();
    }

    public static String getAppName() {
        try {
            return app().getPackageManager().getApplicationLabel(app().getApplicationInfo()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo(0);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo(0);
        return info == null ? 0 : info.versionCode;
    }

    public static int getTargetSdkVersion() {
        return app().getApplicationInfo().targetSdkVersion;
    }

    /**
     * 游戏版本: versionName(versionCode)
     */
    public static String getFullVersion() {
        return getVersionName() + "(" + getVersionCode() + ")";
    }

    public static boolean isPackageInstalled(String packageName) {
        return PackageUtils.getPackageInfo2(app(), packageName) != null;
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == Process.myPid()) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * 应用启动页(MAIN/LAUNCHER)的类名
     */
    public static String getLauncherActivityName(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0).activityInfo.name;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 签名
    ///////////////////////////////////////////////////////////////////////////

    private static byte[] getSignatureBytes(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures != null && signatures.length > 0) {
                return signatures[0].toByteArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String toHex(byte[] bytes, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(String.format("%02x", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * 签名证书的MD5(32位小写, 微信支付)
     */
    public static String getSignatureMd5() {
        byte[] cert = getSignatureBytes(app());
        return cert == null ? null : toHex(digest("MD5", cert), "");
    }

    /**
     * 签名证书SHA1的Base64(Facebook KeyHash)
     */
    public static String getSignatureSha() {
        byte[] cert = getSignatureBytes(app());
        return cert == null ? null : Base64.encodeToString(digest("SHA-1", cert), Base64.NO_WRAP);
    }

    /**
     * 签名证书的SHA1指纹(大写, 冒号分隔, Google登录)
     */
    public static String getSignatureSha1(Context context) {
        byte[] cert = getSignatureBytes(context);
        return cert == null ? null : toHex(digest("SHA-1", cert), ":").toUpperCase();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 渠道
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 打包时写入apk的渠道信息(META-INF/vvchannel): mcId=..;scId=..[;sign=..]
     */
    public static String getChannel(Activity activity) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(activity.getApplicationInfo().sourceDir);
            ZipEntry entry = zipFile.getEntry("META-INF/vvchannel");
            if (entry == null) {
                return null;
            }
            return new String(IoUtils.readAll(zipFile.getInputStream(entry)), "UTF-8").trim();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 渠道信息签名: md5(mcId=..&scId=.. + appKey)
     */
    public static String buildSignedParams(String mcId, String scId) {
        return Md5Util.md5Hex("mcId=" + mcId + "&scId=" + scId + CommonParams.getSecretKey());
    }

    ///////////////////////////////////////////////////////////////////////////
    // 设备信息
    ///////////////////////////////////////////////////////////////////////////

    private static boolean hasPermission(String permission) {
        return app().checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String getImei() {
        try {
            if (hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                return telephony().getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getImsi() {
        try {
            if (hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                return telephony().getSubscriberId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getSimSerialNumber() {
        try {
            if (hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                return telephony().getSimSerialNumber();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static WifiInfo getWifiInfo() {
        try {
            if (hasPermission(Manifest.permission.ACCESS_WIFI_STATE)) {
                WifiManager wifi = (WifiManager) app().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                return wifi.getConnectionInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getMacAddress() {
        WifiInfo info = getWifiInfo();
        return info == null ? null : info.getMacAddress();
    }

    /**
     * 本机号码(devicePhone)
     */
    public static String getChannelCode() {
        try {
            if (hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                return telephony().getLine1Number();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static DeviceInfo buildDeviceInfo() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setImei(getImei());
        deviceInfo.setImsi(getImsi());
        deviceInfo.setAndroidId(Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID));
        deviceInfo.setMacAddress(getMacAddress());
        WifiInfo wifiInfo = getWifiInfo();
        deviceInfo.setWifiSsid(wifiInfo == null ? null : wifiInfo.getSSID());
        deviceInfo.setBrand(Build.BRAND);
        deviceInfo.setModel(Build.MODEL);
        deviceInfo.setProducer(Build.MANUFACTURER);
        deviceInfo.setOperator(telephony() == null ? null : telephony().getNetworkOperatorName());
        deviceInfo.setCardSerialNum(getSimSerialNumber());
        return deviceInfo;
    }

    /**
     * 首次初始化时上报的设备参数: mac, imei, model, release
     */
    public static void collectDeviceInfo(ServerInfo serverInfo) {
        serverInfo.setServerId(getMacAddress());
        serverInfo.setServerName(getImei());
        serverInfo.setRoleId(Build.MODEL);
        serverInfo.setRoleName(Build.VERSION.RELEASE);
    }

    public static Integer getStatusBarHeight() {
        int resId = app().getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? app().getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int getScreenWidth() {
        return app().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return app().getResources().getDisplayMetrics().heightPixels;
    }

    public static String formatTwoDecimals(double value) {
        return new DecimalFormat("0.00").format(value);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 目录
    ///////////////////////////////////////////////////////////////////////////

    private static File mkdirs(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * SDK的外部存储目录(账号文件、下载)
     */
    public static File getVvDir() {
        return mkdirs(new File(Environment.getExternalStorageDirectory(), "vvsdk"));
    }

    /**
     * SDK的隐藏信息目录(设备id、H5渠道信息)
     */
    public static String getSdkInfoDir() {
        return mkdirs(new File(Environment.getExternalStorageDirectory(), "Android/data/.vvsdk")).getAbsolutePath();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 悬浮窗权限
    ///////////////////////////////////////////////////////////////////////////

    public static boolean hasOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(app());
        }
        return checkOverlayOpAllowed(app());
    }

    /**
     * AppOps 中 SYSTEM_ALERT_WINDOW(op 24) 是否允许
     */
    public static boolean checkOverlayOpAllowed(Context context) {
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), context.getPackageName());
            } else {
                mode = (Integer) AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class)
                        .invoke(appOps, 24, Process.myUid(), context.getPackageName());
            }
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 平台App
    ///////////////////////////////////////////////////////////////////////////

    private static Intent buildPlatformIntent(String tag) {
        String uri = tag != null && tag.contains("://")
                ? tag : ChannelConfig.openSchemeAlt + "game-portal.example?page=" + tag;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 平台App已安装且能响应打开协议
     */
    public static boolean canOpenVvApp() {
        if (!isPackageInstalled(SdkConstants.packageName)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ChannelConfig.openScheme + "platform.example"));
        return !app().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * 拉起平台App: 完整的协议地址, 或页面标识(login, giftList...)
     */
    public static void launchLogin(String tag) {
        app().startActivity(buildPlatformIntent(tag));
    }

    /**
     * 安装apk, 平台App装好后再拉起到对应页面
     */
    public static void openAfterInstall(String apkPath, final String tag) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getData() != null
                        && SdkConstants.packageName.equals(intent.getData().getSchemeSpecificPart())) {
                    context.unregisterReceiver(this);
                    launchLogin(tag);
                }
            }
        }, filter);
        installApk(apkPath);
    }

    /**
     * 安装apk, 7.0以上通过FileProvider(authority为包名)
     */
    public static void installApk(String apkPath) {
        File file = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(app(), app().getPackageName(), file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        app().startActivity(intent);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 嵌套工具
    ///////////////////////////////////////////////////////////////////////////

    public static class ApkUtils {

        /**
         * 安装包能被解析(未损坏)
         */
        public static boolean isApkValid(Context context, String apkPath) {
            PackageInfo info = PackageUtils.getArchiveInfo(context, new File(apkPath));
            return info != null && !TextUtils.isEmpty(info.packageName);
        }
    }

    public static class AssetUtils {

        public static boolean assetExists(Context context, String fileName, String dir) {
            try {
                String[] names = context.getAssets().list(dir == null ? "" : dir);
                return names != null && Arrays.asList(names).contains(fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        public static String readAsset(Context context, String fileName) {
            try {
                return new String(IoUtils.readAll(context.getAssets().open(fileName)), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public static boolean copyAsset(Context context, String fileName, String destPath) {
            InputStream in = null;
            OutputStream out = null;
            try {
                FileUtils.ensureParentDir(destPath);
                in = context.getAssets().open(fileName);
                out = new FileOutputStream(destPath);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(out);
            }
        }
    }

    public static class PackageUtils {

        /**
         * 已安装应用的包信息, 未安装时为null
         */
        public static PackageInfo getPackageInfo2(Context context, String packageName) {
            try {
                return context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        /**
         * apk文件的包信息, 无法解析时为null
         */
        public static PackageInfo getArchiveInfo(Context context, File apkFile) {
            if (apkFile == null || !apkFile.isFile()) {
                return null;
            }
            return context.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
        }
    }

    public static class IntentUtils {

        public static void openUrl(Activity activity, String url) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }

        public static void openAppSettings(Activity activity) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        }

        /**
         * 魅族手机管家的应用权限页
         */
        public static void openMeizuSecurity(Activity activity) {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", activity.getPackageName());
            activity.startActivity(intent);
        }
    }

    public static class RomUtils {

        public static boolean isFlyme() {
            return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
        }
    }
}
