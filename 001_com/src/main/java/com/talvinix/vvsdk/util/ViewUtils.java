package com.talvinix.vvsdk.util;

import android.graphics.Rect;
import android.view.View;

public class ViewUtils {

    /**
     * 两个View在屏幕上的区域是否重叠
     */
    public static boolean isOverlapping(View first, View second) {
        return getScreenRect(first).intersect(getScreenRect(second));
    }

    private static Rect getScreenRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
