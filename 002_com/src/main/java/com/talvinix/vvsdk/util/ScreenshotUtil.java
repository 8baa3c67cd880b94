package com.talvinix.vvsdk.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截图保存到相册(DCIM)
 */
public class ScreenshotUtil {

    /**
     * 把当前界面画成图片存入相册(开启DecorView的绘制缓存, 之后 getDrawingCache() 可取到这张图)
     *
     * @param name 图片文件名(不含扩展名)
     */
    public static boolean saveScreenshot(Activity activity, String name) {
        FileOutputStream out = null;
        try {
            View root = activity.getWindow().getDecorView();
            root.setDrawingCacheEnabled(true);
            root.buildDrawingCache();
            Bitmap bitmap = root.getDrawingCache();
            if (bitmap == null) {
                return false;
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            File file = new File(dir, name + ".png");
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return false;
            }
            // 通知相册扫描
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            DebugLog.logInfo("截图保存:" + file.getAbsolutePath());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(out);
        }
        return false;
    }
}
