package com.talvinix.vvsdk.util;

/**
 * 防止重复点击
 */
public class ClickGuard {

    private static final long MIN_INTERVAL = 500;

    private static long lastClickTime;

    /**
     * 距上次点击不足 MIN_INTERVAL 毫秒时返回true
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
