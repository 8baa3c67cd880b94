package com.talvinix.vvsdk.ui.popup;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.model.PromoConfig;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.session.SdkEvents;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ThreadUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 下线提示窗口
 */

public class OfflineTipPopup extends PopupWindow implements View.OnClickListener {
    /**
     * forceLevel is used as the countdown and is decremented in place, so this object is changed
     * while the popup runs.
     */
    private PromoConfig.Dialog2 info;

    private View contentView;
    private TextView tipText;
    private TextView countDownText;
    private TextView contactServiceText;
    private Button confirmButton;
    private View contactLayout;
    private View countDownLayout;
    private Handler handler = new Handler(Looper.getMainLooper());

    public OfflineTipPopup(PromoConfig.Dialog2 info) {
        this.info = info;
        initView();
    }

    private void initView() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(false);
        contentView = LayoutInflater.from(ActivityTracker.getApplication()).inflate(ResourceUtil.getLayoutId("ml_win_offline_tip"), null);
        tipText = (TextView) contentView.findViewById(ResourceUtil.getIdResource("tv_tipContent"));
        countDownText = (TextView) contentView.findViewById(ResourceUtil.getIdResource("tv_countDownTime"));
        contactServiceText = (TextView) contentView.findViewById(ResourceUtil.getIdResource("tv_contactService"));
        confirmButton = (Button) contentView.findViewById(ResourceUtil.getIdResource("btn_confirm"));
        contactLayout = contentView.findViewById(ResourceUtil.getIdResource("lyt_contactService"));
        countDownLayout = contentView.findViewById(ResourceUtil.getIdResource("lyt_countDown"));

        contactServiceText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        confirmButton.setOnClickListener(this);
        contactServiceText.setOnClickListener(this);
        // Mode 0 shows the contact row. Mode 1 hides it and show() puts info's content into the
        // tip text. Other modes keep the layout defaults.
        if (info.getMode() == 0) {
            contactLayout.setVisibility(View.VISIBLE);
        } else if (info.getMode() == 1) {
            contactLayout.setVisibility(View.GONE);
        }
        setContentView(contentView);
    }

    public void show() {
        if (info.getMode() == 0) {

        } else if (info.getMode() == 1) {
            tipText.setText(info.getContent());
        }
        showAtLocation(ActivityTracker.getGameActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // First tick after 100 ms, then one every 1000 ms. Each tick shows the value, then
        // decrements it. With forceLevel 3 the display reads 3, 2, 1, 0 and the app exits on the
        // fourth tick, about 3.1 s in.
        Timer countTimer = new Timer();
        countTimer.schedule(countDownTask, 100, 1000);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * A single TimerTask instance can be scheduled only once, so show() must not be called twice
     * on the same popup.
     */
    private TimerTask countDownTask = new TimerTask() {
        @Override
        public void run() {
            ThreadUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (countDownText != null && info != null) {
                            countDownText.setText(String.valueOf(info.getForceLevel()));
                            info.setForceLevel(info.getForceLevel() - 1);
                            if (info.getForceLevel() < 0) {
                                // Runnable has no cancel(), so this resolves to the enclosing
                                // TimerTask and stops any further ticks.
                                cancel();
                                SdkEvents.exitApp();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    @Override
    public void onClick(View view) {
        // Confirm exits at once, without waiting for the countdown.
        if (view == confirmButton) {
            SdkEvents.exitApp();
        } else if (view == contactServiceText) {
            String url = AppConfig.buildDefaultUrl();
            AppUtils2.IntentUtils.openUrl(ActivityTracker.getGameActivity(), url);
        }
    }
}
