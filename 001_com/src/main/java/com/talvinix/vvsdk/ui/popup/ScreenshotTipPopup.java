/*
 * Shows a captured screenshot with a tip in a full-width strip at the bottom-left of the game
 * activity, and closes it automatically after three seconds. A main-looper handler runs the
 * delayed close.
 */
package com.talvinix.vvsdk.ui.popup;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.util.ResourceUtil;

public class ScreenshotTipPopup extends PopupWindow {

    private View contentView;
    private TextView tipText;
    private ImageView screenshotView;

    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            // The check keeps the timed close harmless if the popup was already closed another
            // way.
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public ScreenshotTipPopup() {
        initView();
    }

    private void initView() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        LayoutInflater inflater = LayoutInflater.from(ActivityTracker.getApplication());
        contentView = inflater.inflate(ResourceUtil.getLayoutId("ml_win_register_screenshot_tip"), null);
        tipText = contentView.findViewById(ResourceUtil.getIdResource("tv_tipContent"));
        screenshotView = contentView.findViewById(ResourceUtil.getIdResource("iv_screenshot"));

        setContentView(contentView);
    }

    /**
     * Shows first and then schedules the close, so the 3000 ms delay counts from display.
     */
    public void showScreenshot(Bitmap bitmap) {
        screenshotView.setImageBitmap(bitmap);
        showAtLocation(ActivityTracker.getGameActivity().getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        scheduleDismiss(3000);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void scheduleDismiss(long delay) {
        // Posted on the main looper, so the close runs on the main thread whatever thread
        // scheduled it.
        handler.postDelayed(dismissTask, delay);
    }
}
