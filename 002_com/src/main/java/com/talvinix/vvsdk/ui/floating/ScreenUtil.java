/*
 * Screen size and dp conversion for the floating button. getScreenSize keeps one shared Point that
 * is replaced only by a non-zero reading wider or taller than the stored one, so a null activity
 * or failed reading returns the last stored size, which is (0,0) before any success.
 */
package com.talvinix.vvsdk.ui.floating;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.talvinix.vvsdk.api.ActivityTracker;

public class ScreenUtil {
    
    private static final Point screenSize = new Point();
    
    @SuppressWarnings("deprecation")
    public static Point getScreenSize(Activity a) {
        WindowManager windowManager;
        DisplayMetrics displayMetrics;
        if (a == null) {
            return screenSize;
        }
        windowManager = (WindowManager) a.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            displayMetrics = new DisplayMetrics();
            Display display = windowManager.getDefaultDisplay();
            if (display != null) {
                display.getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;
                int newVal = width * height;
                if (newVal > 0) {
                    if (width > screenSize.x || height > screenSize.y) {
                        screenSize.set(width, height);
                    }
                }
            }
        }
        return screenSize;
    }
    
    private static int cachedFlag;
    
    private static int cachedWidth = -1;
    
    private static int cachedHeight = -1;
    
    public static int dp2px(float dp) {
        // Adds 0.5 before truncating to round to the nearest pixel: 5 dp at density 1.5 gives 7.5
        // + 0.5, so 8.
        return (int) (dp * ActivityTracker.getApplication().getResources().getDisplayMetrics().density + 0.5f);
    }
    
}
