/*
 * Resolves an H5 channel record (a JSON object holding gameId, mcId and scId, plus sign and
 * resVersion once accepted) and keeps a growing list of device IDs in shared external storage.
 * getH5ChannelInfo looks in preferences first, then in a hidden per-app-id file under the SDK info
 * directory, and reads a Base64 JSON payload from the clipboard only when both are empty. An
 * accepted clipboard payload is signed and stored through saveH5ChannelInfo, and the clipboard is
 * then cleared. readAdbConfig and storeDeviceId share one Codec-encoded file under external
 * Android/data: storeDeviceId appends to it and readAdbConfig decodes it.
 */
package com.talvinix.vvsdk.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api3.CommonParams;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelInfoUtil {
    private static final String KEY_H5_CHANNEL_INFO = "KEY_H5_CHANNEL_INFO";

    /**
     * Returns the stored or clipboard-supplied channel JSON. Every exception is caught, and the
     * method returns whatever h5CacheString holds at that point, which is null, empty text or the
     * record.
     */
    public static String getH5ChannelInfo() {
        String h5CacheString = null;
        try {
            h5CacheString = PrefsUtil.getString2(KEY_H5_CHANNEL_INFO, null); //尝试去SP中读取本地的数据
            // A preference hit is returned as is, without the signature check that the file copy
            // gets below.
            if (!TextUtils.isEmpty(h5CacheString)) { //sp中有保存时候直接返回
                return h5CacheString;
            }
            //不存在的时候去读文件
            File channelFile = new File(AppUtils2.getSdkInfoDir(), ".h5.channel." + CommonParams.getAppId());
            if (channelFile.exists()) {
                h5CacheString = FileUtils.readFileToString(channelFile, "utf-8");
            }
            // The clipboard is read only when neither preferences nor the file gave any content.
            if (TextUtils.isEmpty(h5CacheString)) {
                ClipboardManager clipboard = (ClipboardManager) ActivityTracker.getApplication().getSystemService(Activity.CLIPBOARD_SERVICE);

                if (clipboard.hasPrimaryClip()) {
                    ClipData cd = clipboard.getPrimaryClip();
                    clipboard.getPrimaryClipDescription();

                    // Only the first clip item is read. For a non-text item getText returns null,
                    // and the exception that follows ends the lookup through the outer catch.
                    String text = cd.getItemAt(0).getText().toString();
                    DebugLog.logDebug("粘贴板 text:" + text);
                    // Invalid Base64 or JSON throws into the outer catch, so no record is stored.
                    String decodeString = new String(Base64.decode(text, Base64.NO_WRAP));
                    DebugLog.logDebug("decode后:" + decodeString);
                    JSONObject result = new JSONObject(decodeString);
                    // getString throws when a key is missing, so all three fields are required.
                    String gameId = result.getString("gameId");
                    String mcId = result.getString("mcId");
                    String scId = result.getString("scId");

                    DebugLog.logDebug("H5渠道信息 gameId:" + gameId);
                    Logger.error("H5渠道信息 mcId:" + mcId);
                    Logger.error("H5渠道信息 scId:" + scId);

                    // The payload is accepted only when gameId equals this app's id and both other
                    // ids are non-empty. Otherwise nothing is saved, the clipboard is left alone,
                    // and the still-empty h5CacheString is returned.
                    if (!TextUtils.isEmpty(gameId) && gameId.equals(CommonParams.getAppId()) && !TextUtils.isEmpty(mcId) && !TextUtils.isEmpty(scId)) {
                        // The sign is derived from mcId and scId. resVersion 2 marks the record as
                        // signed, so a later read from the file re-verifies it in the switch
                        // below.
                        String signNew = AppUtils2.buildSignedParams(mcId, scId);
                        result.put("sign", signNew);
                        result.put("resVersion", 2);
                        h5CacheString = result.toString();
                        saveH5ChannelInfo(h5CacheString);
                        //清空粘贴板信息
                        clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
                    }
                }
            } else {
                // File content is present, so it is validated instead of the clipboard being read.
                try {
                    DebugLog.logInfo("本地H5渠道信息:" + h5CacheString);
                    JSONObject resultJsonLocal = new JSONObject(h5CacheString);
                    boolean isTampered = false;

                    // A record without resVersion defaults to 1, which the switch lets through
                    // unchecked. Only version 2 recomputes the sign and compares it
                    // case-insensitively.
                    int resVersion = resultJsonLocal.optInt("resVersion", 1);
                    String mcId = resultJsonLocal.getString("mcId");
                    String scId = resultJsonLocal.getString("scId");
                    switch (resVersion) {
                        case 2:
                            String signLocal = resultJsonLocal.getString("sign");
                            String signNew = AppUtils2.buildSignedParams(mcId, scId);
                            if (!signNew.equalsIgnoreCase(signLocal)) {
                                isTampered = true;
                            }
                            break;
                    }
                    DebugLog.logInfo("本地H5渠道信息是否被篡改:" + isTampered);
                    if (isTampered) { //被串改了,视为没有的情况进行下处理
                        // The method then returns null, but the file stays on disk, so every later
                        // call repeats this check.
                        h5CacheString = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    //本地内容格式有问题时删除掉这个文件
                    try {
                        // A missing mcId, scId or sign also raises JSONException, so such records
                        // are deleted too. h5CacheString still holds the unparsed text and is
                        // returned.
                        channelFile.delete();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return h5CacheString;
    }

    /**
     * Preferences are always overwritten. The file is written only when it did not exist and
     * createNewFile succeeds, so an existing file keeps its old content.
     */
    private static void saveH5ChannelInfo(String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        PrefsUtil.putString2(KEY_H5_CHANNEL_INFO, value);
        try {
            File channelFile = new File(AppUtils2.getSdkInfoDir(), ".h5.channel." + CommonParams.getAppId());
            if (!channelFile.exists()) {
                if (channelFile.createNewFile()) {
                    FileUtils.writeFile(channelFile.getAbsolutePath(), value, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the decoded file content, a comma-separated list as written by storeDeviceId. It
     * returns null when the file is missing or any step throws.
     */
    public static String readAdbConfig() {
        try {
            File externalDir = new File(Environment.getExternalStorageDirectory(), "/Android/data");
            File adbFile = new File(externalDir, ".tencent.external.device.adb");
            if (adbFile.exists() && adbFile.isFile()) {
                String adbDevice = FileUtils.readFileToString(adbFile, "utf-8");
                Codec codec = new Codec();
                return codec.decode(adbDevice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates the directory and file if needed, then decodes the stored list. It writes the
     * current device ID alone when the list is empty, or appends it with a comma when it is
     * absent. Example: stored "A" with ID "B" becomes the encoded "A,B", and a second call with
     * "B" writes nothing.
     */
    public static void storeDeviceId() {
        try {
            File externalDir = new File(Environment.getExternalStorageDirectory(), "/Android/data");
            boolean isDirExists = externalDir.exists();
            if (!isDirExists) {
                isDirExists = externalDir.mkdirs();
            }
            // Without the directory no file can be created, so the method stops here.
            if (!isDirExists) {
                return;
            }
            Codec codec = new Codec();
            File adbFile = new File(externalDir, ".tencent.external.device.adb");
            String deviceId = CommonParams.getDeviceId();
            //第一次运行 文件不存在
            if (!adbFile.exists()) {
                adbFile.createNewFile();
            }
            if (adbFile.exists() && adbFile.isFile()) {
                String adbDevice = FileUtils.readFileToString(adbFile, "utf-8");
                if (!TextUtils.isEmpty(adbDevice)) {
                    adbDevice = codec.decode(adbDevice);
                }
                if (TextUtils.isEmpty(adbDevice)) {
                    //新增
                    FileUtils.writeFileOverwrite(adbFile.getAbsolutePath(), codec.encode(deviceId));
                } else if (!adbDevice.contains(deviceId)) {
                    FileUtils.writeFileOverwrite(adbFile.getAbsolutePath(), codec.encode(adbDevice + "," + deviceId));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
