/*
 * Shows toasts from any thread, either as a plain toast or positioned just below the middle of an
 * anchor view. Two static Toast objects are reused, so a new message replaces the one on screen
 * instead of queuing behind it. Calls made off the main thread are posted through a main-looper
 * Handler. Anchored requests fall back to the plain toast when the anchor or the toast view cannot
 * be measured.
 */
package com.talvinix.vvsdk.util;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talvinix.vvsdk.api.ActivityTracker;

public class ToastUtil {
    public static boolean enabled = false;

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread calls in.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Toast customToast;
    private static Toast positionedToast;

    public static void showLong(CharSequence str) {
        showToast(str, Toast.LENGTH_LONG);
    }

    public static void showShort(CharSequence str) {
        showToast(str, Toast.LENGTH_SHORT);
    }

    /**
     * A failed resource lookup, such as an unknown id, is reported through CrashHandler instead of
     * thrown.
     */
    public static void showShort(int resId) {
        try {
            String text = ActivityTracker.getApplication().getResources().getString(resId);
            showToast(text, Toast.LENGTH_SHORT);
        } catch (Exception e) {
            CrashHandler.getInstance().reportCrash(e);
        }

    }

    private static void showToast(final CharSequence text, final int duration) {
        Logger.error("showToast: " + text);
        try {
            // On the main thread the toast is shown at once. Otherwise the same steps are posted
            // to the main looper, so the shared toast is only created and changed there.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (customToast == null) {
                    customToast = Toast.makeText(ActivityTracker.getApplication(), text, duration);
                } else {
                    customToast.setText(text);
                    customToast.setDuration(duration);
                }
                customToast.show();
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (customToast == null) {
                            customToast = Toast.makeText(ActivityTracker.getApplication(), text, duration);
                        } else {
                            customToast.setText(text);
                            customToast.setDuration(duration);
                        }
                        customToast.show();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showAnchored(int resId, View anchor) {
        showAnchored(resId, 0, anchor);
    }

    public static void showAnchored(String text, View anchor) {
        showAnchoredAt(text, 0, anchor);
    }

    /**
     * Passes 1, the value of Toast.LENGTH_LONG. The shorter showAnchored overloads pass 0, which
     * is Toast.LENGTH_SHORT.
     */
    public static void showAnchoredLong(String text, View anchor) {
        showAnchoredAt(text, 1, anchor);
    }

    public static void showAnchored(int resId, int duration, View anchor) {
        try {
            String text = ActivityTracker.getApplication().getResources().getString(resId);
            showAnchoredAt(text, duration, anchor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showAnchoredAt(final CharSequence text, final int duration, final View anchor) {
        // Always posted, even from the main thread, so the anchor is measured on the UI thread
        // after the current message finishes.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 已用普通toast提示过时为true，出错后不再重复提示
                boolean shown = false;
                int width = 0;
                try {
                    Logger.info("showToast: " + text);
                    if (anchor == null) {
                        showToast(text, duration);
                        return;
                    }

                    int x = 0;
                    int y = 0;

                    // An anchor with zero width or height has not been laid out yet, so its screen
                    // position is meaningless and the plain toast is used instead.
                    if (anchor.getWidth() > 0 && anchor.getHeight() > 0) {
                        int[] location = new int[2];
                        anchor.getLocationOnScreen(location);
                        x = location[0];
                        y = location[1];
                    } else {
                        //已经在UI线程执行，直接显示toast
                        showToast(text, duration);
                        return;
                    }

                    if (positionedToast == null) {
                        positionedToast = Toast.makeText(ActivityTracker.getApplication(), text, duration);
                    } else {
                        positionedToast.setText(text);
                        positionedToast.setDuration(duration);
                    }

                    //计算显示位置
                    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(anchor.getWidth(), View.MeasureSpec.AT_MOST);
                    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(anchor.getHeight(), View.MeasureSpec.AT_MOST);
                    // The toast view is measured with the anchor's size as an upper bound, to
                    // learn how wide it will draw.
                    positionedToast.getView().measure(widthMeasureSpec, heightMeasureSpec);
                    width = positionedToast.getView().getMeasuredWidth();

                    if (width <= 0) {
                        //没有获取到控件大小,使用正常的toast提示信息
                        showToast(text, duration);
                        return;
                    }

                    // Example: with a 300-pixel anchor and a 400-pixel toast, the width becomes
                    // 320. That is still wider than the anchor, so the x offset below moves 10 to
                    // the left of the anchor's edge.
                    if (width >= anchor.getWidth()) {
                        // toast不窄于anchor时，缩小到自身宽度的0.8倍
                        ViewGroup.LayoutParams params = positionedToast.getView().getLayoutParams();
                        if (params == null) {
                            // Setting shown stops the catch block from showing the plain toast a
                            // second time.
                            showToast(text, duration);
                            shown = true;
                        } else {
                            width = (int) (width * 0.8);
                            params.width = width;
                            positionedToast.getView().setLayoutParams(params);
                        }
                    }

                    // Example: an anchor at (100, 200) sized 300 by 80 with a toast 200 wide gives
                    // x = 100 + 50 = 150 and y = 200 + 60 = 260.
                    x = x + (anchor.getWidth() - width) / 2;
                    y = y + anchor.getHeight() * 3 / 4;

                    // TOP|LEFT gravity makes x and y offsets from the top-left corner, matching
                    // the screen coordinates that getLocationOnScreen returned.
                    positionedToast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);
                    positionedToast.show();
                } catch (Exception e) {
                    // Any failure while positioning is reported, then the plain toast is tried
                    // once, unless it was already shown.
                    e.printStackTrace();
                    CrashHandler.getInstance().reportCrash(e);
                    if (!shown) {
                        try {
                            showToast(text, duration);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
