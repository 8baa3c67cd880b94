/*
 * Shows a panel inflated from ml_view_remittance_info, whose three text views get fixed values
 * during construction. Clicking the back area hides the panel and then notifies an optional
 * HideCallback. show and hide only toggle visibility, so the panel can be shown again after being
 * hidden.
 */
package com.talvinix.vvsdk.ui.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvinix.vvsdk.util.ResourceUtil;

public class RemittanceInfoView extends LinearLayout implements View.OnClickListener {

    private View backArea;
    private HideCallback callback;

    public RemittanceInfoView(Context context) {
        this(context, null);
    }

    public RemittanceInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemittanceInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);

        // In the layout editor nothing is inflated, so backArea stays null.
        if (isInEditMode()) {
            return;
        }

        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,
                "ml_view_remittance_info"), this);
        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures exactly as LinearLayout does.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void initViews() {
        // Runs once from the constructor after inflation. A missing id makes findViewById return
        // null, and the following calls then throw.
        backArea = findViewById(ResourceUtil.getIdResource("lyt_backArea"));
        backArea.setOnClickListener(this);

        TextView serviceQQ = ((TextView) findViewById(ResourceUtil.getIdResource("tv_serviceQQ")));
        TextView cardNum = ((TextView) findViewById(ResourceUtil.getIdResource("tv_cardNum")));
        TextView account = ((TextView) findViewById(ResourceUtil.getIdResource("tv_account")));

        account.setText("李华");
        serviceQQ.setText("QQ 12345678");
        cardNum.setText("0000 0000 0000 0000 000");
    }

    // ========================================================
    // =============== hide/show ==============================
    // ========================================================

    @Override
    public void onClick(View v) {
        // The back area is the only view registered here, so any click hides the panel.
        hide();
    }

    public void hide() {
        // Visibility becomes GONE before the callback runs, so the callback sees the panel already
        // hidden; with no callback the panel just hides.
        setVisibility(GONE);

        if (callback != null) {
            callback.onHidden();
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void setCallback(HideCallback callback) {
        // Only one callback is kept: a new one replaces the old, and null turns notification off.
        this.callback = callback;
    }

    // ========================================================
    // ===================== Callback =========================
    // ========================================================

    public interface HideCallback {
        void onHidden();
    }
}
