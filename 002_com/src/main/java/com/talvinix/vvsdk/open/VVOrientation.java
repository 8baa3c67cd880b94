/*
 * Screen orientation with an int mapping: 1 gives LANDSCAPE, and every other value, including 0,
 * gives PORTRAIT.
 */
package com.talvinix.vvsdk.open;

/**
 * 屏幕方向
 *
 */
public enum VVOrientation {
    PORTRAIT, LANDSCAPE;// 横屏竖屏

    public static VVOrientation valueOf(int orientation) {
        switch (orientation) {
            case 1:
                return LANDSCAPE;

            default:
                return PORTRAIT;
        }
    }
}
