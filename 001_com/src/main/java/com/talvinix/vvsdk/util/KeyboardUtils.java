/*
 * Hides the soft keyboard for the view that has focus in an activity.
 */
package com.talvinix.vvsdk.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
    /**
     * 隐藏键盘
     * @param activity 隐藏键盘的Activity
     * @return 是否成功
     */
    public static boolean hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to use, so false is returned.
        if (activity.getCurrentFocus() == null) {
            return false;
        } else {
            return imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
