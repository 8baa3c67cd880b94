package com.talvinix.vvsdk.ui.popup;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.model.PromoConfig;
import com.talvinix.vvsdk.session.InnerApkInstaller;
import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.ui.activity.AtyMLH5;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.ClickGuard;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.Validator;
import com.talvinix.vvsdk.util.image.ImageLoader;
import com.tormevex.sdk.rx.android.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

/**
 * 内部广告弹出窗口
 */

public class InnerAdPopup extends PopupWindow implements View.OnClickListener {
    // 控件
    private ImageView adImage;
    private ImageView cancelButton;

    /**
     * imageUrl holds the jump target (an H5 address for type 1, a room id for types 2–4). content
     * holds the image that is downloaded and displayed.
     */
    private PromoConfig.Banner adInfo;
    private Activity activity;

    public InnerAdPopup(@NonNull Activity activity, PromoConfig.Banner adInfo) {
        this.activity = activity;
        this.adInfo = adInfo;
        initView();
    }

    private void initView() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);

        View view = LayoutInflater.from(ActivityTracker.getApplication()).inflate(ResourceUtil.getLayoutId("ml_dialog_single_img_ad"), null);
        adImage = (ImageView) view.findViewById(ResourceUtil.getIdResource("iv_ad"));
        cancelButton = (ImageView) view.findViewById(ResourceUtil.getIdResource("iv_cancel"));
        adImage.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void onClick(View view) {
        if (view == cancelButton) {
            if (ClickGuard.isFastClick()) {
                return;
            }
            dismiss();
            SdkApi.getInstance().logLabel("13-2");
        } else if (view == adImage) {
            // Type 1 opens imageUrl as an H5 page; show() has already required it to be an http
            // URL.
            if (adInfo.getJumpType() == 1) {
                AtyMLH5.start(ActivityTracker.getGameActivity(), 0, adInfo.getImageUrl());
                dismiss();
            } else {
                String appLink;
                // Types 2–4 place imageUrl in the link's roomId. Any other type falls back to the
                // login page, though show() refuses types outside 1–4.
                if (adInfo.getJumpType() == 3) {
                    appLink = "openapp://app.example?page=sdkEnterLive&roomId=" + adInfo.getImageUrl();
                } else if (adInfo.getJumpType() == 4) {
                    appLink = "openapp://app.example?page=sdkEnterUnionLive&roomId=" + adInfo.getImageUrl();
                } else if (adInfo.getJumpType() == 2) {
                    appLink = "openapp://app.example?page=funRoom&roomId=" + adInfo.getImageUrl();
                } else {
                    appLink = "openapp://app.example?page=login";
                }
                // If the app can be opened, the link goes straight to the installer. Otherwise a
                // confirm dialog is shown first.
                if (AppUtils2.canOpenVvApp()) {
                    InnerApkInstaller.getInstance().installApp(appLink);
                } else {
                    // Copied into a final local so the anonymous listener can capture it.
                    final String url = appLink;
                    CommonTipDialog.Builder builder = new CommonTipDialog.Builder(ActivityTracker.getGameActivity()).
                            setContent("\u793c\u5305\u9700\u8981\u5728\u54c7\u567b\u79c0APP\u5185\u9886\u53d6\uff0c\n\u662f\u5426\u5b89\u88c5\uff1f");
                    // The confirm label differs depending on whether isInnerApkValid2 returns
                    // true.
                    boolean fallbackInstall = InnerApkInstaller.getInstance().isInnerApkValid2();
                    String confirmText = fallbackInstall ? "\u5b89\u88c5\uff080 \u6d41\u91cf\uff09" : "\u5b89\u88c5";
                    builder.setConfirmText(confirmText).setCallback(new CommonTipDialog.ButtonListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            InnerApkInstaller.getInstance().installApp(url);
                            SdkApi.getInstance().logLabel("13-3");
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {
                            dialog.dismiss();
                            SdkApi.getInstance().logLabel("13-4");
                        }
                    }).
                            build().
                            show();
                }
            }

            // Logged on every image click, after whichever branch ran. Only type 1 dismisses the
            // popup; types 2–4 leave it open.
            SdkApi.getInstance().logLabel("13-1");
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void show() {
        // show() refuses a null info, a jump type outside 1–4, and type 1 without an http URL.
        // Each of these logs and returns without showing.
        if (adInfo == null) {
            DebugLog.logError("InnerPopWinInfo\u6570\u636e\u4e3a\u7a7a,\u4e0d\u5f39\u51faInnerWindow");
            return;
        }
        boolean isValidType = false;
        if (adInfo.getJumpType() >= 1 && adInfo.getJumpType() <= 4) {
            isValidType = true;
        }
        if (!isValidType) {
            DebugLog.logError("InnerPopWinInfo\u6570\u636e\u7c7b\u578b\u65e0\u6548,\u4e0d\u5f39\u51faInnerWindow");
            return;
        }
        if (adInfo.getJumpType() == 1 && !Validator.isHttpUrl(adInfo.getImageUrl())) {
            DebugLog.logError("InnerPopWinInfo\u6570\u636e\u7c7b\u578b(H5),H5\u94fe\u63a5\u65e0\u6548,\u4e0d\u5f39\u51faInnerWindow");
            return;
        }
        // The popup appears only after the image downloads. On failure nothing is shown.
        ImageLoader.getInstance().downloadImage(ActivityTracker.getApplication(), adInfo.getContent(), new ImageLoader.ImageLoadCallback() {
            @Override
            public void onSuccess() {
                // Three ordered main-thread steps: finish a top AtyUserCenter, then show over the
                // constructor's activity, then bind the image.
                Observable.
                        just(true).
                        observeOn(Schedulers.mainThread()).
                        doOnNext(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean success) {
                                if (ActivityTracker.getTopActivity() != null && ActivityTracker.getTopActivity() instanceof AtyUserCenter) {
                                    ActivityTracker.getTopActivity().finish();
                                }
                            }
                        }).
                        observeOn(Schedulers.mainThread()).
                        doOnNext(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean success) {
                                showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                            }
                        }).
                        observeOn(Schedulers.mainThread()).
                        doOnNext(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean success) {
                                ImageLoader.getInstance().displayImage(adInfo.getContent(), adImage, null);
                            }
                        }).
                        subscribe(new ApiSubscriber());
            }

            @Override
            public void onFailure() {
                DebugLog.logError("\u4e0b\u8f7d\u56fe\u7247\u5931\u8d25,\u4e0d\u5f39\u51faInnerWindow");
            }
        });
    }


}
