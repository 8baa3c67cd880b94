/*
 * Decides once per process whether the app runs in an emulator and caches the answer. isEmulator
 * combines four checks: a fixed list of installed package names, telephony support without a dial
 * handler, fixed files under external storage, and fixed files combined with a missing light
 * sensor. A check that returns true stops the remaining ones from running.
 */
package com.talvinix.vvsdk.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;

import com.talvinix.vvsdk.api.ActivityTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Android模拟器检测工具类
 */

public class EmulatorDetector {
    /**
     * Null until a computation finishes without an exception; after that every call returns the
     * stored value.
     */
    private static Boolean cachedResult;

    //检测是否为模拟器
    public static boolean isEmulator() {
        try {
            if (null != cachedResult) {
                return cachedResult;
            }
            // If this or any check throws, false is returned and nothing is cached, so the next
            // call computes again.
            Application application = ActivityTracker.getApplication();
            // && binds tighter than ||, so this reads: package match, or (telephony and no dial
            // handler), or file match, or the light-sensor test; evaluation stops at the first
            // true.
            boolean result = hasMumuPackage(application)||hasTelephony(application) && !canCallPhone(application) || hasNoxFiles() || isSuspectedEmulator(application);
            cachedResult = result;
            return cachedResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检测是否有电话的功能(平板电脑一般不含有通话功能)
     */
    private static boolean hasTelephony(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // True when the device declares the telephony system feature.
        boolean isSupportTelephony = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        return isSupportTelephony;
    }

    /**
     * 检测是否具备拨打电话功能
     */
    public static boolean canCallPhone(Context applicationContext) {
        // True when some activity can handle ACTION_DIAL with a tel: URI; the number itself is
        // only needed to build the URI.
        Intent intent = new Intent();
        intent.setData(Uri.parse("tel:123456"));
        intent.setAction(Intent.ACTION_DIAL);
        boolean canCallPhone = intent.resolveActivity(applicationContext.getPackageManager()) != null;
        DebugLog.logInfo("canCallPhone:" + canCallPhone);
        return canCallPhone;
    }

    /**
     * Checks the installed package list first, then for each name looks for a launch intent that
     * resolves to an activity; either match returns true.
     */
    private static boolean hasInstalledApp(Context context, List<String> packageName) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        for (int i = 0; i < packageInfoList.size(); i++) {
            String packageNameTemp = packageInfoList.get(i).packageName;
            if (packageName.contains(packageNameTemp)) {
                return true;
            }
        }
        for (String packageNameTemp : packageName) {
            // 检测app的安装
            Intent appIntent = packageManager.getLaunchIntentForPackage(packageNameTemp);
            if (appIntent != null) {
                List<ResolveInfo> list = packageManager.queryIntentActivities(appIntent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (!list.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检测MuMu模拟器的包名
     */
    private static boolean hasMumuPackage(Context context) {
        // The fixed package names that count as an emulator match if any one of them is installed.
        List<String> muMuPackages = new ArrayList<>();
        muMuPackages.add("com.mumu.launcher");
        muMuPackages.add("com.mumu.audio");
        muMuPackages.add("com.microvirt.download");
        muMuPackages.add("com.microvirt.guide");
        return hasInstalledApp(context,muMuPackages);
    }

    /**
     * 传感器硬件隐藏或删除,照成特殊太阳光传感器不存在
     * 检测BlueStack模拟器内外存储卡的文件
     */
    private static boolean isSuspectedEmulator(Context applicationContext) {
        //如果没有光线传感器，&& 且检测到BlueStack文件夹 判定为模拟器
        if(!hasLightSensor(applicationContext) && (hasBlueStacksFiles())) {
            return true;
        }
        return false;
    }

    /**
     * Each path is resolved against the external storage root, and the first one that exists
     * returns true.
     */
    private static boolean hasBlueStacksFiles() {
        String blueStackPaths[] = {
                "/windows/InputMapper/com.bluepotiongames.eosm.cfg",
                "/windows/InputMapper/com.bluestonesoft.soularkglobal.cfg",
                "/DCIM/SharedFolder/bs_avatar.png",
        };
        for (int i = 0; i < blueStackPaths.length; i++) {
            String path = blueStackPaths[i];
            File file = new File(Environment.getExternalStorageDirectory(), path);
            if (file.exists()) {
                DebugLog.logInfo("Find BlueStacks Files!");
                return true;
            }
        }
        DebugLog.logInfo("Result:Not Find BlueStacks Files!");
        return false;
    }

    /**
     * 检测夜神模拟器的文件
     */
    private static boolean hasNoxFiles() {
        // Any one of these directories existing under external storage is enough for a match.
        String noxStackPaths[] = {
                "/Android/data/com.bignox.app.store.hd",
                "/Android/data/com.bignox.app.store.hd/files",
                "/Android/data/com.bignox.app.store.hd/cache",
        };
        for (int i = 0; i < noxStackPaths.length; i++) {
            String path = noxStackPaths[i];
            File file = new File(Environment.getExternalStorageDirectory(), path);
            if (file.exists()) {
                DebugLog.logInfo("Find Nox Files!");
                return true;
            }
        }
        DebugLog.logInfo("Result:Not Find Nox Files!");
        return false;

    }

    /**
     * 光线传感器检测
     *
     * @param context
     * @return
     */
    public static Boolean hasLightSensor(Context context) {
        // Returns a boxed Boolean that is true when a default light sensor exists;
        // isSuspectedEmulator negates it after unboxing.
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor defaultSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (null != defaultSensor) {
            return true;
        }
        return false;
    }

}
