package com.talvinix.vvsdk.ui.popup;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.util.ResourceUtil;

/**
 * Wrap-content focusable popup with a message and an underlined contact link. There is no show
 * method, so the caller chooses where it appears.
 */
public class SimulatorDisabledPopupWindow extends PopupWindow implements View.OnClickListener {
    private Handler handler = new Handler(Looper.getMainLooper());
    private View rootView;
    private ContactClickListener contactListener;
    private TextView contentText;
    private TextView contactServiceText;

    public interface ContactClickListener {
        void onContactClick(SimulatorDisabledPopupWindow pop);
    }

    public SimulatorDisabledPopupWindow() {
        initView();
    }

    private void initView() {
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        rootView = LayoutInflater.from(ActivityTracker.getApplication()).inflate(
                ResourceUtil.getLayoutId("ml_simulator_disable_tip"), null);
        contentText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_content"));
        contactServiceText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_contact_service"));
        // setFlags replaces the whole flag set, so afterwards the paint carries only the underline
        // flag.
        contactServiceText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        contactServiceText.setOnClickListener(this);
        setContentView(rootView);
    }

    public void setContent(String value) {
        if (contentText != null) {
            contentText.setText(value);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Posts one shared runnable; the isShowing check makes a late run after a manual dismiss do
     * nothing.
     */
    public void dismissDelayed(long delay) {
        handler.postDelayed(dismissRunnable, delay);
    }

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                dismiss();
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v == contactServiceText) {
            if (contactListener != null) {
                // Listener exceptions are caught and printed so a tap on the link cannot crash the
                // host.
                try {
                    contactListener.onContactClick(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setContactListener(ContactClickListener listener) {
        this.contactListener = listener;
    }
}
