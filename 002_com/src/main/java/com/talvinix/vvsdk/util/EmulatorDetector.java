/*
 * Guesses whether the app runs in an emulator and caches the first answer in a static Boolean for
 * the rest of the process. The checks run in order and stop at the first hit. They are: known
 * package names, a telephony feature with no activity for a dial intent, known Nox folders on
 * external storage, and a missing light sensor together with known BlueStacks files. An exception
 * returns false without caching, so the next call tries again.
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

public class EmulatorDetector {
    private static Boolean cachedResult;

    public static boolean isEmulator() {
        try {
            if (cachedResult != null) {
                return cachedResult;
            }
            Application application = ActivityTracker.getApplication();


            boolean isEmu = hasMumuPackage(application);
            if (isEmu) {
                cachedResult = isEmu;
                return cachedResult;
            }

            // A device that reports telephony but resolves no dialer counts as an emulator;
            // devices without the feature skip this check.
            if (hasTelephony(application)) {
                if (!canCallPhone(application)) {
                    cachedResult = true;
                    return cachedResult;
                }
            }

            isEmu = hasNoxFiles();

            if (isEmu) {
                cachedResult = isEmu;
                return cachedResult;
            }

            isEmu = isSuspectedEmulator(application);
            cachedResult = isEmu;
            return cachedResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean hasTelephony(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean canCallPhone(Context context) {
        // The number only gives the intent a tel: URI to match; nothing is dialled, because the
        // intent is only resolved.
        String cmd = "tel:123456";
        Intent callIntent = new Intent(); //调用打电话的意图

        //获取Url资源
        Uri data = Uri.parse(cmd);
        //设置要拨电话的号码
        callIntent.setData(data);
        //设置要执行的动作
        callIntent.setAction(Intent.ACTION_DIAL);

        // actList is null exactly when an activity resolves, so result is true when some activity
        // accepts ACTION_DIAL for a tel: URI.
        List<ResolveInfo> actList = callIntent.resolveActivity(context.getPackageManager()) != null ? null : new ArrayList<ResolveInfo>();
        boolean result = actList == null;
        Logger.error("canCallPhone:" + result);
        return result;
    }


    private static boolean hasInstalledApp(Context context, List<String> pkgKeyList) {
        PackageManager pkgManager = context.getPackageManager();
        List<PackageInfo> packages = pkgManager.getInstalledPackages(0);
        // Two routes: a match in the installed-package list, and then, for each name, a launch
        // intent that resolves to at least one activity.
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if (pkgKeyList.contains(packageInfo.packageName)) {
                return true;
            }
        }
        for (String pkg : pkgKeyList) {
            Intent intent = pkgManager.getLaunchIntentForPackage(pkg);
            if (intent != null) {
                List<ResolveInfo> list = pkgManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (!list.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean hasMumuPackage(Context context) {
        List<String> pkgKeyList = new ArrayList<>();
        pkgKeyList.add("com.mumu.launcher");
        pkgKeyList.add("com.mumu.audio");
        pkgKeyList.add("com.microvirt.download");
        pkgKeyList.add("com.microvirt.guide");
        return hasInstalledApp(context, pkgKeyList);
    }

    private static boolean isSuspectedEmulator(Context context) {
        boolean ret = false;
        // The assignments inside the conditions make this true only when there is no light sensor
        // and a BlueStacks file exists. With a sensor present, or without the files, ret ends
        // false.
        if (ret = !hasLightSensor(context)) {
            if (ret = hasBlueStacksFiles()) {
                return ret;
            }
        }

        return ret;
    }

    private static boolean hasBlueStacksFiles() {
        String[] path = {
                "/windows/InputMapper/com.bluepotiongames.eosm.cfg",
                "/windows/InputMapper/com.bluestonesoft.soularkglobal.cfg",
                "/DCIM/SharedFolder/bs_avatar.png"};

        File external = Environment.getExternalStorageDirectory();
        //遍历路径是否存在
        for (int i = 0; i < path.length; i++) {
            String pathStr = path[i];
            // File joins the child to the external storage root even though the child starts with
            // a slash, so each path is looked up under that root.
            File externalPath = new File(external, pathStr);
            if (externalPath.exists()) {
                DebugLog.logInfo("Find BlueStacks Files!");
                return true;
            }
        }
        DebugLog.logInfo("Result:Not Find BlueStacks Files!");
        return false;
    }


    private static boolean hasNoxFiles() {
        String[] path = {
                "/Android/data/com.bignox.app.store.hd",
                "/Android/data/com.bignox.app.store.hd/files",
                "/Android/data/com.bignox.app.store.hd/cache"};

        File external = Environment.getExternalStorageDirectory();
        //遍历路径是否存在
        for (int i = 0; i < path.length; i++) {
            String pathStr = path[i];
            File externalPath = new File(external, pathStr);
            if (externalPath.exists()) {
                DebugLog.logInfo("Find Nox Files!");
                return true;
            }
        }
        DebugLog.logInfo("Result:Not Find Nox Files!");
        return false;
    }

    public static Boolean hasLightSensor(Context context) {
        SensorManager sm = (SensorManager)
                context.getSystemService(Context.SENSOR_SERVICE);
        // If getSystemService returns null this throws, and isEmulator then returns false without
        // caching.
        return sm.getDefaultSensor(Sensor.TYPE_LIGHT) != null;
    }
}
