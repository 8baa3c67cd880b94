/*
 * Shows platform activity banners one after another in a full-screen popup over the given
 * activity. loadAds requests the image of every ad in ActivityListManager's list and records each
 * outcome in handledAds. Once every request has reported, it drops the failures and shows the
 * first remaining ad on the main thread. Each dismiss saves the front ad through
 * ActivityListManager.saveActivity and removes it. It then either loads the next banner into the
 * same open window or really closes it. Tapping the banner opens AtyUserCenter with the front ad's
 * link before moving on.
 */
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

public class ActivityAdPopup extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    private ImageView bannerImage;
    private ImageView cancelButton;
    private ClickSoundPlayer clickSoundPlayer = new ClickSoundPlayer();
    /**
     * Read once, at construction. Its size is the number of results onItemDone waits for.
     */
    private List<ActivityConfig.PlatformActivity> adList = ActivityListManager.getActivityList();
    /**
     * Pairs of ad and image-load success. After filtering, element 0 is the ad currently on
     * screen.
     */
    private List<Pair<ActivityConfig.PlatformActivity, Boolean>> handledAds = new ArrayList<>();

    public ActivityAdPopup(@NonNull Activity context) {
        activity = context;
        initView();
    }

    private void initView() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);

        LayoutInflater inflater = LayoutInflater.from(ActivityTracker.getApplication());
        View contentView = inflater.inflate(ResourceUtil.getLayoutId("ml_dialog_activity_ad"), null);
        bannerImage = contentView.findViewById(ResourceUtil.getIdResource("iv_activityBanner"));
        cancelButton = contentView.findViewById(ResourceUtil.getIdResource("iv_cancel"));

        cancelButton.setOnClickListener(this);
        bannerImage.setOnClickListener(this);

        setContentView(contentView);
        // The sound is loaded up front so that the first cancel tap can play it.
        clickSoundPlayer.loadSound();
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            // The fast-click guard applies only to the cancel button.
            if (ClickGuard.isFastClick()) {
                return;
            }
            clickSoundPlayer.playClickSound();
            dismiss();
            SdkApi.getInstance().logLabel("2-2");
        } else if (v == bannerImage) {
            SdkApi.getInstance().logLabel("2-1");
            // With nothing queued, no page is opened but the popup is still dismissed.
            if (handledAds.size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("H5_URL", handledAds.get(0)
                                                     .getFirst()
                                                     .getLink());
                bundle.putString("H5_LEVEL2_INDEX_URL", AppConfig.getActivityUrl());
                bundle.putString("H5_LEVEL1_INDEX_URL", AppConfig.getMoreUrl());
                // The bundle carries the front ad's link and two index URLs from AppConfig, and 10
                // is passed to AtyUserCenter as given.
                AtyUserCenter.start(activity, 10, bundle);
            }
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Pops the front ad. For example, with ads A and B queued, the first dismiss saves A,
        // removes it and leaves B, and showNextAd swaps in B's image while the window stays up.
        // The second dismiss saves B, empties the list and closes the window.
        if (handledAds.size() > 0) {
            ActivityListManager.saveActivity(handledAds.get(0)
                                                       .getFirst());
            handledAds.remove(0);

        }
        //还有广告则显示下一个
        if (handledAds.size() > 0) {
            showNextAd();
        } else {
            super.dismiss();
        }
    }

    private void showNextAd() {
        if (handledAds.size() > 0) {
            ImageLoader.getInstance()
                       .load(handledAds.get(0)
                                       .getFirst()
                                       .getFullImageUrl(), bannerImage, null);
            // When a previous ad is already on screen, only the image changes, so showAtLocation
            // is not called a second time on a visible window.
            if (!isShowing()) {
                showAtLocation(activity.getWindow()
                                       .getDecorView(), Gravity.CENTER, 0, 0);
            }
        }
    }

    public void loadAds() {
        // A null or empty list only logs an error, and no popup is shown.
        if (adList != null && adList.size() > 0) {
            for (final ActivityConfig.PlatformActivity ad : adList) {
                ImageLoader.getInstance()
                           .load(activity, ad.getFullImageUrl(), new ImageLoader.ImageLoadCallback() {
                               @Override
                               public void onSuccess() {
                                   Pair<ActivityConfig.PlatformActivity, Boolean> pair = new Pair<>();
                                   pair.set(ad, true);
                                   handledAds.add(pair);
                                   onItemDone();
                               }

                               @Override
                               public void onFailure() {
                                   Pair<ActivityConfig.PlatformActivity, Boolean> pair = new Pair<>();
                                   pair.set(ad, false);
                                   handledAds.add(pair);
                                   onItemDone();
                               }

                               private void onItemDone() {
                                   DebugLog.logInfo("下载一张广告结束 已处理数量:" + handledAds.size());
                                   // Both successes and failures count. The filter and show
                                   // therefore run once, when the last callback arrives. With 3
                                   // ads, 2 loaded and 1 failed, the third callback leaves 2
                                   // entries. If all fail, the list ends empty and showNextAd
                                   // shows nothing.
                                   if (adList.size() == handledAds.size()) {
                                       DebugLog.logInfo("下载广告图片结果:" + handledAds.toString());
                                       Iterator<Pair<ActivityConfig.PlatformActivity, Boolean>> iterator = handledAds.iterator();
                                       // Entries are removed through the iterator, because
                                       // removing from the list inside a for-each loop would throw
                                       // ConcurrentModificationException.
                                       while (iterator.hasNext()) {
                                           if (!iterator.next().getSecond()) {
                                               iterator.remove();
                                           }
                                       }
                                       // showNextAd touches views and the window, so it is posted
                                       // to the main thread.
                                       ThreadUtils.postToMain(new Runnable() {
                                           @Override
                                           public void run() {
                                               showNextAd();
                                           }
                                       });
                                   }
                               }
                           });
            }

        } else {
            DebugLog.logError("活动banner数据有问题,不弹出活动banner");
        }
    }

}
