package com.talvinix.vvsdk.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

/**
 * 截图保存到相册
 */
public class ScreenshotUtil {

    /**
     * 把当前界面画成图片存入相册(开启DecorView的绘制缓存, 之后 getDrawingCache() 可取到这张图)
     *
     * @param name 图片标题
     */
    public static boolean saveScreenshot(Activity activity, String name) {
        try {
            View root = activity.getWindow().getDecorView();
            root.setDrawingCacheEnabled(true);
            root.buildDrawingCache();
            Bitmap bitmap = root.getDrawingCache();
            if (bitmap == null) {
                return false;
            }
            String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, name, name);
            DebugLog.logInfo("截图保存:" + url);
            return url != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
