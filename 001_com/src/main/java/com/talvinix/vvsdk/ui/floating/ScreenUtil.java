/*
 * Display helpers for the floating button: a cached screen size and dp-to-pixel conversion.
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
    /**
     * Every caller gets this same mutable object. It stays (0,0) until a measurement succeeds.
     */
    private final static Point screenSize = new Point();
    private static int cachedFlag;
    private static int cachedWidth = -1;
    private static int cachedHeight = -1;

    public static Point getScreenSize(Activity act) {
        if (act == null)
            return screenSize;

        WindowManager windowManager = (WindowManager) act.getSystemService(
                Context.WINDOW_SERVICE);
        if (windowManager != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = windowManager.getDefaultDisplay();
            if (display != null) {
                display.getMetrics(metrics);

                int windowWidth = metrics.widthPixels;
                int windowHeight = metrics.heightPixels;
                // Both values are replaced when either new one is larger, so rotation swaps them.
                // 1080x2340 followed by 2340x1080 stores 2340x1080, while a reading no larger in
                // either direction keeps the old pair.
                if (windowWidth * windowHeight > 0
                        && (windowWidth > screenSize.x || windowHeight > screenSize.y))
                    screenSize.set(windowWidth, windowHeight);
            }
        }
        return screenSize;
    }

    public static int dp2px(float dp) {
        float densityDpi = ActivityTracker.getApplication().getResources()
                .getDisplayMetrics().density;
        float pxValue = dp * densityDpi;
        // Rounds half up: 38 dp at density 2.75 is 104.5, giving 105.
        return (int) (pxValue + 0.5f);
    }
}
