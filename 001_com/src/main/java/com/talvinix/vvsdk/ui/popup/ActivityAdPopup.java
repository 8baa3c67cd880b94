package com.talvinix.vvsdk.ui.popup;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.model.ActivityConfig;
import com.talvinix.vvsdk.session.ActivityListManager;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;
import com.talvinix.vvsdk.ui.widget.ClickSoundPlayer;
import com.talvinix.vvsdk.util.ClickGuard;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.Pair;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ThreadUtils;
import com.talvinix.vvsdk.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 活动Banner PopuWindow
 */

public class ActivityAdPopup extends PopupWindow implements View.OnClickListener {

    /**
     * 播放点击声音类
     */
    private ClickSoundPlayer adManager;
    /**
     * Read once in the constructor. loadAds waits until handledAds is as long as this list, so
     * later changes to the source list are not seen.
     */
    private List<ActivityConfig.PlatformActivity> adList;
    /**
     * 已处理的广告列表
     */
    private List<Pair<ActivityConfig.PlatformActivity, Boolean>> handledAds;
    // 控件
    private ImageView bannerImage;
    private ImageView cancelButton;

    private Activity activity;

    public ActivityAdPopup(@NonNull Activity activity) {
        this.activity = activity;
        adList = ActivityListManager.getActivityList();
        adManager = new ClickSoundPlayer();
        handledAds = new ArrayList<>();
        initView();
    }

    private void initView() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);

        View view = LayoutInflater.from(ActivityTracker.getApplication()).inflate(ResourceUtil.getLayoutId("ml_dialog_activity_ad"), null);
        bannerImage = (ImageView) view.findViewById(ResourceUtil.getIdResource("iv_activityBanner"));
        cancelButton = (ImageView) view.findViewById(ResourceUtil.getIdResource("iv_cancel"));
        cancelButton.setOnClickListener(this);
        bannerImage.setOnClickListener(this);
        setContentView(view);
        adManager.loadSound();
    }

    @Override
    public void onClick(View view) {
        if (view == cancelButton) {
            if (ClickGuard.isFastClick()) {
                return;
            }
            adManager.playClickSound();
            dismiss();
            SdkApi.getInstance().logLabel("2-2");
        } else if (view == bannerImage) {
            SdkApi.getInstance().logLabel("2-1");

            // The head of handledAds is the banner on screen. If no image has loaded, the list is
            // empty and a click only logs and closes.
            if (handledAds.size() > 0) {
                Bundle extra = new Bundle();
                extra.putString("H5_URL", handledAds.get(0).getFirst().getLink());

                extra.putString("H5_LEVEL2_INDEX_URL", AppConfig.getActivityUrl());
                extra.putString("H5_LEVEL1_INDEX_URL", AppConfig.getMoreUrl());

                AtyUserCenter.start(activity, 10, extra);
            }
            // This goes through the overridden dismiss(), so the next queued banner may show in
            // place of closing the window.
            dismiss();
        }
    }

    /**
     * dismiss() works as "next": it saves the current head, drops it and shows the following
     * banner. The window only closes once the queue is empty, so three banners take three cancels
     * or clicks.
     */
    @Override
    public void dismiss() {
        if (handledAds.size() > 0) {
            ActivityListManager.saveActivity(handledAds.get(0).getFirst());
            handledAds.remove(0);
        }

        if (handledAds.size() > 0) {
            showNextAd();
        } else {
            super.dismiss();
        }
    }

    /**
     * 显示下一张广告
     */
    private void showNextAd() {
        if (handledAds.size() > 0) {
            ImageLoader.getInstance().displayImage(handledAds.get(0).getFirst().getFullImageUrl(), bannerImage, null);
            // Only the first banner opens the window. Later ones just swap the image in the same
            // window.
            if (!isShowing()) {
                showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * 下载所有广告
     */
    public void loadAds() {
        // With a null or empty list nothing is downloaded and the popup never appears.
        if (adList == null || adList.size() <= 0) {
            DebugLog.logError("\u6d3b\u52a8banner\u6570\u636e\u6709\u95ee\u9898,\u4e0d\u5f39\u51fa\u6d3b\u52a8banner");
            return;
        }
        // Each ad adds exactly one entry to handledAds, whether its download succeeds or fails, so
        // completions can be counted.
        for (final ActivityConfig.PlatformActivity platformActivity : adList) {
            ImageLoader.getInstance().downloadImage(activity, platformActivity.getFullImageUrl(), new ImageLoader.ImageLoadCallback() {
                @Override
                public void onSuccess() {
                    Pair<ActivityConfig.PlatformActivity, Boolean> result = new Pair<>();
                    result.set(platformActivity, true);
                    handledAds.add(result);
                    onAdProcessed();
                }

                @Override
                public void onFailure() {
                    Pair<ActivityConfig.PlatformActivity, Boolean> result = new Pair<>();
                    result.set(platformActivity, false);
                    handledAds.add(result);
                    onAdProcessed();
                }

                private void onAdProcessed() {
                    DebugLog.logInfo("\u4e0b\u8f7d\u4e00\u5f20\u5e7f\u544a\u7ed3\u675f \u5df2\u5904\u7406\u6570\u91cf:" + handledAds.size());
                    // Only the callback that brings the count up to adList's size goes on. With 3
                    // ads, the first two callbacks return here and the third filters and shows. If
                    // a download never calls back, nothing is shown.
                    if (adList.size() != handledAds.size()) {
                        return;
                    }
                    // 过滤无效的广告
                    DebugLog.logInfo("\u4e0b\u8f7d\u5e7f\u544a\u56fe\u7247\u7ed3\u679c:" + handledAds.toString());
                    // Failed downloads are dropped, so the queue holds only loaded images, kept in
                    // completion order. If every download failed, showNextAd finds nothing to
                    // show.
                    Iterator<Pair<ActivityConfig.PlatformActivity, Boolean>> iterator = handledAds.iterator();
                    while (iterator.hasNext()) {
                        if (!iterator.next().getSecond()) {
                            iterator.remove();
                        }
                    }
                    // Showing touches views and the window, so it is posted to the main thread.
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            showNextAd();
                        }
                    });
                }
            });
        }
    }


}
