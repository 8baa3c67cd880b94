/*
 * Provides a tip bar with content text and confirm and cancel buttons, built in initView. The
 * constructor calls initView, so a subclass can inflate its own layout instead. Button clicks go
 * through onCancel and onConfirm to an optional Callback2; without one, cancel hides the view and
 * confirm does nothing. onMeasure pins the height to the offered size while the view is visible or
 * invisible, and to zero when it is gone.
 */
package com.talvinix.vvsdk.ui.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvinix.vvsdk.util.ResourceUtil;

public class UserCenterTipView extends LinearLayout implements View.OnClickListener {

    public UserCenterTipView(Context context) {
        this(context, null);
    }

    public UserCenterTipView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserCenterTipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView is overridable and runs during construction, before any subclass field
        // initializers.
        initView(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For a height spec of size 300, a VISIBLE or INVISIBLE view is measured at exactly 300
        // whatever the spec mode; a GONE one is measured at exactly 0.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec,
                getVisibility() == VISIBLE || getVisibility() == INVISIBLE ?
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) :
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
    }

    // =========================================
    // ================ Initing ================
    // =========================================

    protected TextView contentText;
    /**
     * Set only by this class's initView, so a subclass that overrides initView leaves these fields
     * null.
     */
    protected Button confirmButton;
    protected Button cancelButton;
    protected View divider;
    private Callback2 callback;

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    public UserCenterTipView setContent(String content) {
        contentText.setText(content);
        return this;
    }

    public UserCenterTipView setConfirmText(String text) {
        // Null or empty text keeps the button's current label.
        if (!TextUtils.isEmpty(text)) {
            confirmButton.setText(text);
        }

        return this;
    }

    protected void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        if (isInEditMode()) {
            return;
        }
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,
                "ml_view_usercenter_tip"), this);
        contentText = (TextView) findViewById(ResourceUtil.getResIdFromFullName("R.id.tv_tipContent"));
        confirmButton = (Button) findViewById(ResourceUtil.getResIdFromFullName("R.id.btn_confirm_tipView"));
        cancelButton = (Button) findViewById(ResourceUtil.getResIdFromFullName("R.id.btn_cancel_tipView"));
        divider = findViewById(ResourceUtil.getIdResource("v_OptBtnCenterline"));

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    // =========================================
    // ================ Callback ================
    // =========================================

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            onCancel();
        } else if (v == confirmButton) {
            onConfirm();
        }
    }

    protected void onCancel() {
        // Without a callback, cancel hides the view itself; with one, Callback2.onCancel decides,
        // and its default also hides.
        if (callback == null) {
            hide();
        } else {
            callback.onCancel(this);
        }
    }

    protected void onConfirm() {
        // Confirm has no default action, so it does nothing when no callback is set.
        if (callback != null) {
            callback.onConfirm(this);
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * An abstract class rather than an interface so onCancel can carry the hide default; only
     * onConfirm must be implemented.
     */
    public static abstract class Callback2 {
        public abstract void onConfirm(UserCenterTipView self);

        public void onCancel(UserCenterTipView self) {
            self.hide();
        }
    }
}
