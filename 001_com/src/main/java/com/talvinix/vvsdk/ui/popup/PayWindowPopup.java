package com.talvinix.vvsdk.ui.popup;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.model2.PayChannel;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.model.MainConfig;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.session.InnerApkInstaller;
import com.talvinix.vvsdk.util.ClickGuard;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.image.ImageLoader;

/**
 * 充值弹出窗(3张图片)
 */

public class PayWindowPopup extends PopupWindow implements View.OnClickListener {
    // 控件
    private ImageView icon1;
    private ImageView icon2;
    private ImageView icon3;
    private TextView titleText;
    private ImageView cancelButton;
    private Button optionButton;

    private Activity activity;
    /**
     * Static and shared by every instance, so at most one of these popups is on screen at a time.
     * It is cleared by the dismiss listener.
     */
    private static boolean payWindowShown;

    public PayWindowPopup(@NonNull Activity activity) {
        this.activity = activity;
        initView();
    }

    private void initView() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Resets the shared flag on every dismissal, so a later show() on any instance can run
        // again.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                payWindowShown = false;
            }
        });

        View view = LayoutInflater.from(ActivityTracker.getApplication()).inflate(ResourceUtil.getLayoutId("ml_dialog_third_img_ad"), null);
        icon1 = (ImageView) view.findViewById(ResourceUtil.getIdResource("iv_icon1"));
        icon2 = (ImageView) view.findViewById(ResourceUtil.getIdResource("iv_icon2"));
        icon3 = (ImageView) view.findViewById(ResourceUtil.getIdResource("iv_icon3"));
        titleText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_title"));
        cancelButton = (ImageView) view.findViewById(ResourceUtil.getIdResource("iv_cancel"));
        optionButton = (Button) view.findViewById(ResourceUtil.getIdResource("btn_option"));
        optionButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        setContentView(view);

        // Read only at construction. The address becomes the title, and phone, email and email2
        // are loaded as the three images, with default drawables as placeholders. If info is null
        // here, the views keep the layout defaults even if show() later passes.
        if (AppConfig.getProtocolInfo() != null) {
            MainConfig.ServiceInfo model = AppConfig.getProtocolInfo();
            titleText.setText(model.getAddress());
            ImageLoader.getInstance().displayImage(model.getPhone(), icon1, ResourceUtil.getDrawableId("ml_ic_third_img_ad_default1"));
            ImageLoader.getInstance().displayImage(model.getEmail(), icon2, ResourceUtil.getDrawableId("ml_ic_third_img_ad_default2"));
            ImageLoader.getInstance().displayImage(model.getEmail2(), icon3, ResourceUtil.getDrawableId("ml_ic_third_img_ad_default3"));
        }
    }

    @Override
    public void onClick(View view) {
        if (view == cancelButton) {
            if (ClickGuard.isFastClick()) {
                return;
            }
            dismiss();
            SdkApi.getInstance().logLabel("14-2");
        } else if (view == optionButton) {

            // Always hands the fixed PayChannel.LOGIN_PAGE_URL to the installer, whatever the
            // config says.
            InnerApkInstaller.getInstance().installApp(PayChannel.LOGIN_PAGE_URL);

            dismiss();
            SdkApi.getInstance().logLabel("14-1");
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Refuses to show when another instance is already up, when protocol info is null, or when no
     * account is logged in. The flag is set only once every check passes.
     */
    public void show() {
        if (payWindowShown) {
            return;
        }
        if (AppConfig.getProtocolInfo() == null) {
            DebugLog.logError("PayWindowInfo\u6570\u636e\u6709\u95ee\u9898,\u4e0d\u5f39\u51faPayWindow");
            return;
        }
        if (!AccountManager.hasCurrentAccount()) {
            DebugLog.logError("\u672a\u767b\u5f55,\u4e0d\u5f39\u51faPayWindow");
            return;
        }
        payWindowShown = true;
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
