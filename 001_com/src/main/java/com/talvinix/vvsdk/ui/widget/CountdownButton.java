/*
 * Turns a text view into a resend button with a 60-second countdown driven by a main-looper
 * Handler. bind must come first: it stores the button and an optional phone field whose text
 * watcher enables the button only for a strictly valid number. tick schedules one-second steps,
 * each of which decrements and shows the remaining seconds; reset stops them and restores the
 * label and enabled state.
 */
package com.talvinix.vvsdk.ui.widget;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.talvinix.vvsdk.session.ChannelChecks;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.Validator;

public class CountdownButton<T extends TextView> {

    private T button;
    private EditText input;
    /**
     * Seconds remaining: 60 when idle, and decremented once per posted step.
     */
    private int second = 60;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable countdownTask = null;

    public void bind(T button, EditText input) {
        this.button = button;
        this.button.setEnabled(false);

        this.input = input;
        if (this.input != null) {
            this.input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (CountdownButton.this.button != null) {
                        CountdownButton.this.button.setEnabled(Validator.isPhoneNumberStrict(s.toString()));
                    }
                }
            });
        }
    }

    public void reset() {
        cancelTick();
        second = 60;
        if (input == null) {
            button.setEnabled(true);
        } else {
            button.setEnabled(Validator.isPhoneNumberStrict(input.getText().toString()));
        }
        button.setText(ResourceUtil.getResources2(null).getString(ResourceUtil.getStringId("ml_send_verify_code")));
    }

    public void cancelTick() {
        // Removes only the most recently scheduled step and leaves the second counter as it is, so
        // a later tick continues from that value unless reset runs.
        if (null != countdownTask) {
            handler.removeCallbacks(countdownTask);
        }
    }

    public void tick() {
        // Trace from 60: each step runs 1000 ms after it is posted and shows 59, 58 and so on. The
        // step that shows 0 calls tick again, which sees 0 and resets at once, so the normal label
        // returns after about 60 seconds.
        if (second == 0) {
            reset();
        } else {
            //countdown
            countdownTask = new Runnable() {
                @Override
                public void run() {
                    // Disabling on every step overrides any enable the text watcher made since the
                    // previous step.
                    button.setEnabled(false);
                    String strTips = "s后重发";
                    if (ChannelChecks.isTwsdk()) {
                        strTips = "s後重發";
                    }
                    button.setText(--second + strTips);
                    tick();
                }
            };
            handler.postDelayed(countdownTask, 1000);
        }
    }
}
