/*
 * Full-screen, non-focusable notice that counts down and then calls SdkEvents.exitApp. The confirm
 * button exits the same way. show fills the text in mode 1, displays the popup over the game
 * activity, and starts a Timer whose task posts one tick per second to the main thread. In mode 0
 * a contact link is visible that opens a URL from AppConfig.
 */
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
import com.talvinix.vvsdk.util.MiscUtils;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ThreadUtils;

import java.util.Timer;
import java.util.TimerTask;

public class OfflineTipPopup extends PopupWindow implements View.OnClickListener {
    private View contentView;
    private TextView tipText;
    private TextView contactServiceText;
    private TextView countDownText;
    private Button confirmButton;
    private View contactLayout;
    private View countDownLayout;
    private Handler handler = new Handler(Looper.getMainLooper());
    private PromoConfig.Dialog2 info;
    /**
     * Each tick shows the current value, then decrements it. With countDown 3, the ticks show 3,
     * 2, 1 and 0 at about 100, 1100, 2100 and 3100 ms. After the 0 the value becomes -1, so the
     * task stops and the app exits.
     */
    private TimerTask countDownTask = new TimerTask() {
        @Override
        public void run() {
            // Timer runs the task on its own thread, so the view update is posted to the main
            // thread.
            ThreadUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (countDownText != null && info != null) {
                            countDownText.setText(String.valueOf(info.getCountDown()));
                            info.setCountDown(info.getCountDown() - 1);
                            if (info.getCountDown() < 0) {
                                // Inside the Runnable this resolves to TimerTask.cancel(), which
                                // stops further ticks before the exit.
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

    public OfflineTipPopup(PromoConfig.Dialog2 info) {
        this.info = info;
        initView();
    }

    private void initView() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Not focusable, so key events such as back stay with the game window instead of this
        // popup.
        setFocusable(false);

        LayoutInflater inflater = LayoutInflater.from(ActivityTracker.getApplication());
        contentView = inflater.inflate(ResourceUtil.getLayoutId("ml_win_offline_tip"), null);
        tipText = contentView.findViewById(ResourceUtil.getIdResource("tv_tipContent"));
        countDownText = contentView.findViewById(ResourceUtil.getIdResource("tv_countDownTime"));
        contactServiceText = contentView.findViewById(ResourceUtil.getIdResource("tv_contactService"));
        confirmButton = contentView.findViewById(ResourceUtil.getIdResource("btn_confirm"));
        contactLayout = contentView.findViewById(ResourceUtil.getIdResource("lyt_contactService"));
        countDownLayout = contentView.findViewById(ResourceUtil.getIdResource("lyt_countDown"));

        contactServiceText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        confirmButton.setOnClickListener(this);
        contactServiceText.setOnClickListener(this);
        // Any mode other than 0 or 1 leaves the contact row as the layout defines it.
        if (info.getMode() == 0) {
            contactLayout.setVisibility(View.VISIBLE);
        } else if (info.getMode() == 1) {
            contactLayout.setVisibility(View.GONE);
        }
        setContentView(contentView);
    }

    public void show() {
        // The content text is replaced only in mode 1. Otherwise the layout's own text remains.
        if (info.getMode() != 0 && info.getMode() == 1) {
            tipText.setText(info.getContent());
        }

        showAtLocation(ActivityTracker.getGameActivity()
                                      .getWindow()
                                      .getDecorView(), Gravity.CENTER, 0, 0);
        // First tick after 100 ms, then one every 1000 ms.
        new Timer().schedule(countDownTask, 100, 1000);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            SdkEvents.exitApp();
        } else if (v == contactServiceText) {
            // Opens the default URL from AppConfig in the game activity and leaves the popup open.
            String url = AppConfig.buildDefaultUrl();
            MiscUtils.IntentUtils.openUrl(ActivityTracker.getGameActivity(), url);
        }
    }
}
