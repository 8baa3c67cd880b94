/*
 * A confirmation panel with a message and confirm and cancel buttons. Clicks go through onClick to
 * onCancel or onConfirm, which forward to a Callback2 when one is set. Without a callback, cancel
 * hides the panel and confirm does nothing. onMeasure makes the panel take no height when it is
 * GONE. The setters return this so calls can be chained.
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


    protected TextView contentText;
    protected Button confirmButton;
    protected Button cancelButton;
    protected View divider;                       // 分割线


    /**
     * This may stay null. Cancel then falls back to hide() and confirm has no effect.
     */
    private Callback2 callback;

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }



    /**
     * The default onCancel hides the panel, so subclasses must supply only onConfirm.
     */
    public static abstract class Callback2 {
        public void onCancel(UserCenterTipView tipView) {
            tipView.hide();
        }

        public abstract void onConfirm(UserCenterTipView tipView);

    }




    /*
                 *****************************************
                 *
                 *                构造方法
                 *
                 *****************************************
     */

    public UserCenterTipView(Context context) {
        this(context, null);
    }

    public UserCenterTipView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserCenterTipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When VISIBLE or INVISIBLE, the height is fixed at the size the parent offers, whatever
        // its mode. For example, AT_MOST 600 becomes EXACTLY 600. Otherwise the height is EXACTLY
        // 0.
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int specHeight;

        if (getVisibility() == View.VISIBLE || getVisibility() == View.INVISIBLE) {
            specHeight = MeasureSpec.makeMeasureSpec(sizeHeight, MeasureSpec.EXACTLY);
        } else {
            specHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, specHeight);
    }

    /*
                 *****************************************
                 *
                 *               对外暴露的属性方法
                 *
                 *
                 *****************************************
     */

    public UserCenterTipView setContent(String content) {
        contentText.setText(content);
        return this;
    }

    public UserCenterTipView setConfirmText(String confirmText) {
        // A null or empty text keeps the button label from the layout.
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }

        return this;
    }




    /*
     ********************************************************************************************
     *
     *                            视图初始化绑定事件监听器
     *
     ********************************************************************************************
     */
    protected void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // In edit mode no layout is inflated, so the child fields stay null.
        if (isInEditMode()) return;

        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ml_view_usercenter_tip"), this);

        // Ids are resolved through two helpers: getResId with the full "R.id." string here, and
        // getViewId with a bare name for the divider.
        contentText = (TextView) findViewById(ResourceUtil.getResId("R.id.tv_tipContent"));
        confirmButton = (Button) findViewById(ResourceUtil.getResId("R.id.btn_confirm_tipView"));
        cancelButton = (Button) findViewById(ResourceUtil.getResId("R.id.btn_cancel_tipView"));

        // The divider is only looked up here. Subclasses and the same package can reach it through
        // the protected field.
        divider = findViewById(ResourceUtil.getViewId("v_OptBtnCenterline"));


        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /*
     ********************************************************************************************
     *
     *                                        事件处理
     *
     ********************************************************************************************
     */
    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            onCancel();
        } else if (v == confirmButton) {
            onConfirm();
        }
    }

    /**
     * Without a callback, cancel still hides the panel. With one, hiding depends on
     * Callback2.onCancel.
     */
    protected void onCancel() {
        if (callback == null) {
            hide();
        } else {
            callback.onCancel(this);
        }
    }

    protected void onConfirm() {
        if (callback != null) {
            callback.onConfirm(this);
        }
    }



    /*
                 *************************************************************
                 *
                 *                 接下来是统一的通用处理
                 *
                 *
                 *************************************************************
     */

    public void hide() {
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }
}
