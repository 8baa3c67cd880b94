/*
 * A non-cancellable loading dialog whose appearance can be delayed. scheduleShow queues a show one
 * second later on the main looper, and dismiss cancels that pending show before closing, so work
 * that ends within the second never flashes the dialog.
 */
package com.talvinix.vvsdk.ui.popup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.talvinix.vvsdk.util.ResourceUtil;

public class LoadingDialog extends BaseDialog {

    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    public LoadingDialog(@NonNull Context context) {
        super(context, ResourceUtil.getResIdFromFullName("R.style.ml_dialogBase"));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(ResourceUtil.getResIdFromFullName("R.layout.ml_dialog_loading"));
        initView();
    }

    private void initView() {
        getWindow().getDecorView();
    }

    public void scheduleShow() {
        handler.postDelayed(showRunnable, 1000);
    }

    @Override
    public void show() {
        // Display goes through BaseDialog's canShow rather than Dialog.show.
        canShow();
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(showRunnable);
        dismissSafely();
    }

}
