/*
 * Resolves channel attribution info (mcId, scId) for the current app id. It looks in preferences
 * first, then in a hidden per-app file in the SDK info directory, then in the system clipboard,
 * where it expects Base64-encoded JSON. File content whose resVersion is 2 is checked against a
 * signature recomputed by AppUtils2.buildSignedParams. Clipboard JSON whose gameId matches the app
 * id is signed, marked resVersion 2, saved to preferences and the file, and the clipboard is then
 * cleared. Separately, it keeps an encrypted, comma-separated list of device ids in a hidden file
 * under external storage's Android/data, which readAdbConfig decrypts.
 */
package com.talvinix.vvsdk.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api3.CommonParams;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道信息工具
 */
public class ChannelInfoUtil {

    /**
     * 获取从H5渠道拷贝的渠道信息
     */
    public static String getH5ChannelInfo() {
        String h5ChannelInfo = null;
        try {
            // A non-empty preference value is returned as is, without the signature check that the
            // file copy gets.
            h5ChannelInfo = PrefsUtil.getString2("KEY_H5_CHANNEL_INFO", null);
            if (!TextUtils.isEmpty(h5ChannelInfo)) {
                return h5ChannelInfo;
            }
            // 从本地文件获取
            File h5ChannelInfoFile = new File(AppUtils2.getSdkInfoDir(), ".h5.channel." + CommonParams.getAppId());
            // The file name ends with the app id, so each app id has its own copy; the same name
            // is built in saveH5ChannelInfo.
            if (h5ChannelInfoFile.exists()) {
                h5ChannelInfo = FileUtils.readFileToString(h5ChannelInfoFile, "utf-8");
            }
            if (!TextUtils.isEmpty(h5ChannelInfo)) {
                try {
                    DebugLog.logInfo("本地H5渠道信息:" + h5ChannelInfo);
                    JSONObject jsonObject = new JSONObject(h5ChannelInfo);
                    // A missing resVersion defaults to 1, which skips the signature check; only
                    // version 2 content carries a sign field that is compared.
                    int resVersion = jsonObject.optInt("resVersion", 1);

                    boolean isTampered = false;
                    // getString throws JSONException when mcId or scId is absent, which sends
                    // control to the handler that deletes the file.
                    String mcId = jsonObject.getString("mcId");
                    String scId = jsonObject.getString("scId");
                    switch (resVersion) {
                        case 2:
                            String sign = jsonObject.getString("sign");
                            String signParams = AppUtils2.buildSignedParams(mcId, scId);
                            // The stored sign must equal, ignoring case, the one recomputed from
                            // mcId and scId.
                            isTampered = !signParams.equalsIgnoreCase(sign);
                            break;
                    }

                    DebugLog.logInfo("本地H5渠道信息是否被篡改:" + isTampered);
                    if (isTampered) {
                        // Content that fails the check is dropped, so this call returns null, but
                        // the file is left on disk.
                        h5ChannelInfo = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        // Deleting unparseable content means later calls find no file and fall
                        // through to the clipboard.
                        h5ChannelInfoFile.delete();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // 从粘贴板获取
                ClipboardManager clipboardManager = (ClipboardManager) ActivityTracker.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager.hasPrimaryClip()) {
                    ClipData clipData = clipboardManager.getPrimaryClip();
                    clipboardManager.getPrimaryClipDescription();
                    // Only the first clip item is used. A clip without text makes getText return
                    // null, and the resulting exception is caught by the outer handler.
                    String clipText = clipData.getItemAt(0).getText().toString();
                    DebugLog.logDebug("粘贴板 text:" + clipText);
                    // Text that is not valid Base64 makes decode throw, and the outer handler
                    // catches it.
                    String decodeText = new String(Base64.decode(clipText, Base64.NO_WRAP));
                    DebugLog.logDebug("decode后:" + decodeText);
                    JSONObject jsonObject = new JSONObject(decodeText);
                    String gameId = jsonObject.getString("gameId");
                    String mcId = jsonObject.getString("mcId");
                    String scId = jsonObject.getString("scId");
                    DebugLog.logDebug("H5渠道信息 gameId:" + gameId);
                    Logger.error("H5渠道信息 mcId:" + mcId);
                    Logger.error("H5渠道信息 scId:" + scId);
                    // Clipboard data is accepted only for this app id and with both ids non-empty;
                    // otherwise nothing is saved, the clipboard is left alone and null is
                    // returned.
                    if (!TextUtils.isEmpty(gameId)
                            && gameId.equals(CommonParams.getAppId())
                            && !TextUtils.isEmpty(mcId)
                            && !TextUtils.isEmpty(scId)) {
                        // Adding sign and resVersion 2 lets the saved copy pass the version-2
                        // check when it is later read back from the file.
                        jsonObject.put("sign", AppUtils2.buildSignedParams(mcId, scId));
                        jsonObject.put("resVersion", 2);
                        h5ChannelInfo = jsonObject.toString();
                        saveH5ChannelInfo(h5ChannelInfo);
                        // Emptying the clipboard after saving keeps the same text from being
                        // imported again.
                        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, ""));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return h5ChannelInfo;
    }

    private static void saveH5ChannelInfo(String h5ChannelInfo) {
        // Empty input is ignored, so neither store is touched.
        if (TextUtils.isEmpty(h5ChannelInfo)) return;
        PrefsUtil.putString2("KEY_H5_CHANNEL_INFO", h5ChannelInfo);
        try {
            File file = new File(AppUtils2.getSdkInfoDir(), ".h5.channel." + CommonParams.getAppId());
            // An existing file is never overwritten; it is written only when this call creates it,
            // so preferences can hold newer content than the file.
            if (!file.exists()) {
                boolean fileCreated = file.createNewFile();
                if (fileCreated) {
                    FileUtils.writeFile(file.getAbsolutePath(), h5ChannelInfo, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the decrypted content of the device-id file written by storeDeviceId, or null if the
     * file is absent or any step throws.
     */
    public static String readAdbConfig() {
        try {
            File rootDir = Environment.getExternalStorageDirectory();
            File androidDataDir = new File(rootDir, "/Android/data");
            File adbFile = new File(androidDataDir, ".tencent.external.device.adb");
            if (adbFile.exists() && adbFile.isFile()) {
                String content = FileUtils.readFileToString(adbFile, "utf-8");
                String result = new Codec().decrypt(content);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends the current device id to the encrypted list if it is not already there. For example,
     * with stored "a1" and current id "b2", this writes encrypt("a1,b2"); with current id "a1",
     * nothing is written.
     */
    public static void storeDeviceId() {
        try {
            File rootDir = Environment.getExternalStorageDirectory();
            File androidDataDir = new File(rootDir, "/Android/data");
            // If the directory cannot be created, the method returns silently.
            if (!androidDataDir.exists()) {
                if (!androidDataDir.mkdirs()) {
                    return;
                }
            }
            File adbFile = new File(androidDataDir, ".tencent.external.device.adb");
            String deviceId = CommonParams.getDeviceId();
            if (!adbFile.exists()) {
                adbFile.createNewFile();
            }
            if (adbFile.exists() && adbFile.isFile()) {
                String content = FileUtils.readFileToString(adbFile, "utf-8");
                if (!TextUtils.isEmpty(content)) {
                    content = new Codec().decrypt(content);
                }
                // A new or empty file gets just the current id, encrypted.
                if (TextUtils.isEmpty(content)) {
                    FileUtils.writeFileOverwrite(adbFile.getAbsolutePath(), new Codec().encrypt(deviceId));
                } else if (!content.contains(deviceId)) {
                    FileUtils.writeFileOverwrite(adbFile.getAbsolutePath(), new Codec().encrypt(content + "," + deviceId));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
