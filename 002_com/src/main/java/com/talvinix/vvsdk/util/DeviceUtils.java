/*
 * Produces a device ID that stays the same across calls by keeping it in a hidden file under the
 * SDK info directory. getDeviceId reads that file and also computes a fresh UUID-style ID from
 * build properties and the hardware serial. It keeps the stored value unless it is missing or
 * differs in length, and otherwise writes the fresh one.
 */
package com.talvinix.vvsdk.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.UUID;

public class DeviceUtils {

    //获取设备ID
    public static String getDeviceId() {
        try {
            String persistDeviceId = null;
            File persistDeviceIdFile = new File(AppUtils2.getSdkInfoDir(), ".vv.device");
            if (persistDeviceIdFile.exists()) {
                persistDeviceId = FileUtils.readFileToString(persistDeviceIdFile, "utf-8");
                DebugLog.logInfo("持久化deviceId:" + persistDeviceId);
            }
            // Computed on every call, even when a stored ID exists, because its length is the
            // yardstick for judging the stored one.
            String systemDeviceId = buildDeviceId();
            DebugLog.logInfo("非持久化deviceId:" + systemDeviceId);

            if (TextUtils.isEmpty(persistDeviceId)) {
                //如果没有持久化id，就使用系统deviceId然后保存
                if (!persistDeviceIdFile.exists()) {
                    if (persistDeviceIdFile.createNewFile()) {
                        FileUtils.writeFileOverwrite(persistDeviceIdFile.getAbsolutePath(), systemDeviceId);
                    }
                } else {
                    FileUtils.writeFileOverwrite(persistDeviceIdFile.getAbsolutePath(), systemDeviceId);
                }
                return systemDeviceId;
            }

            //如果持久化id和系统deviceId的字符串长度相同，就使用持久化id，否则就覆盖持久化id重新保存系统deviceId
            if (systemDeviceId.length() != persistDeviceId.length()) {
                FileUtils.writeFileOverwrite(persistDeviceIdFile.getAbsolutePath(), systemDeviceId);
                return systemDeviceId;
            }
            return persistDeviceId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception above. The value is not stored and can differ between
        // calls when the serial is unusable.
        return buildDeviceId();
    }

    private static String buildDeviceId() {
        String m_szAndroidID = null;
        // "35" followed by twelve digits, each the length of one build field modulo 10; a BOARD of
        // length 7 adds the digit 7.
        String m_szDevIDShort = "35" +
                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10 +
                Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10;
        try {
            Field serial = Build.class.getField("SERIAL");
            m_szAndroidID = serial.get(null).toString();
            Logger.error("serial:" + m_szAndroidID);
            // Unusable serials are replaced by a random UUID, which makes this result change on
            // every call; the persisted file is what keeps getDeviceId stable.
            if ("unknown".equalsIgnoreCase(m_szAndroidID) || "null".equalsIgnoreCase(m_szAndroidID)) {
                m_szAndroidID = UUID.randomUUID().toString();
                Logger.error("随机的uuid格式的serial:" + m_szAndroidID);
            }
            // Both halves of the UUID come from 32-bit String hash codes widened to long.
            UUID uuid = new UUID(m_szDevIDShort.hashCode(), m_szAndroidID.hashCode());
            return uuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
            m_szAndroidID = UUID.randomUUID().toString();
            Logger.error("随机的uuid格式的serial:" + m_szAndroidID);
            UUID uuid = new UUID(m_szDevIDShort.hashCode(), m_szAndroidID.hashCode());
            return uuid.toString();
        }
    }
}
