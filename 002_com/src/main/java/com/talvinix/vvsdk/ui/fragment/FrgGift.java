/*
 * Shows the gift tab of the user center, or the knapsack view when inKnapsackMode is set. It lists
 * gift channels loaded through ChannelLoader and can open a detail overlay for one gift. Loading
 * starts with channelLoader.onCheckResult, and results come back through onListLoaded,
 * onLoadFailed, onDetailLoaded and onFailed. For an enabled gift, a claim either launches the
 * external app through VvAppLauncher, setting SdkGlobals.FlagHolder.flag so the list reloads on
 * return, or shows a download tip. The event receiver is registered in initViews and unregistered
 * in onDestroy, and it keeps that tip in step with download and install events.
 */
package com.talvinix.vvsdk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.event.SDKEventReceiver;
import com.talvinix.vvsdk.event.Subscribe;
import com.talvinix.vvsdk.mvp.contract.GiftCallbacks;
import com.talvinix.vvsdk.presenter.ChannelLoader;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.model.Notice;
import com.talvinix.vvsdk.model.PayChannelList;
import com.talvinix.vvsdk.session.ActiveItemState;
import com.talvinix.vvsdk.session.InnerApkInstaller;
import com.talvinix.vvsdk.session.SdkGlobals;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;
import com.talvinix.vvsdk.ui.adapter.GiftAdapter;
import com.talvinix.vvsdk.ui.component.GiftDetailView;
import com.talvinix.vvsdk.ui.component.UserCenterNetStateTipView;
import com.talvinix.vvsdk.ui.component.UserCenterTipView;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.DownloadManager;
import com.talvinix.vvsdk.util.InstallUtils;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ToastUtil;
import com.talvinix.vvsdk.util.VvAppLauncher;
import com.tormevex.sdk.open.SQPlatform;

import java.io.File;
import java.util.List;

/**
 * 礼包Tab页
 */
public class FrgGift extends FrgUserCenterTitleBase implements View.OnClickListener, GiftCallbacks.ListCallback, GiftAdapter.GiftClickListener {
    private GiftCallbacks.ConfirmCallback channelLoader = new ChannelLoader(this);
    private GiftAdapter giftAdapter;
    private ListView giftList = null;
    private UserCenterNetStateTipView netErrorTipView;
    private TextView noGiftTip;
    /**
     * True while the detail overlay is showing. onBack, onListLoaded and refreshGiftList all
     * change their behavior on it.
     */
    private boolean inGiftDetail = false;
    private ImageView refreshButton;
    private View rootView;
    private GiftDetailView giftDetailView;
    /**
     * Chooses the title key. It is read when the title is built, so it must be set before the view
     * is created to affect the first title.
     */
    private boolean inKnapsackMode = false;
    private UserCenterTipView downloadTip;

    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {

        // Events 1007 and 1008 both re-check the downloaded package. Any exception is caught and
        // printed, so a failure here does not escape the event dispatch.
        @Subscribe(event = 1007)
        void onDownloadPlatformAppSuccess() {
            try {
                checkAndInstallGift();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Subscribe(event = 1008)
        void onPlatformApkDestroy() {
            try {
                checkAndInstallGift();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Subscribe(event = 1009)
        void onDownloadPlatformAppFail(String reason) {
            ToastUtil.showAnchored(reason, rootView);
        }

        // Events 1010 and 1011 share the same "download in progress" toast.
        @Subscribe(event = {1010, 1011})
        void onDownloadPlatformAppIng() {
            ToastUtil.showAnchored(ResourceUtil.getStringByName("ml_download_app_ing_please_wait"), rootView);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(
                ResourceUtil.getLayoutId(activity, "ml_fragment_gift"),
                null);
        rootView = layout;
        initViews(layout);
        return layout;
    }

    @Override
    public String getTitleKey() {
        return inKnapsackMode ? "ml_my_knapsack" : "ml_tab_gift_title";
    }

    @Override
    protected void onBack() {
        // While the detail overlay is open, the first back press only closes it and restores the
        // list title. Only a later back press reaches the base class.
        if (inGiftDetail) {
            giftDetailView.hide();
            inGiftDetail = false;
            initTitle(rootView, getTitleKey(), inKnapsackMode);
        } else {
            super.onBack();
        }
    }

    private void initViews(View layout) {
        SQPlatform.defaultSdk().registerSDKEventReceiver(eventReceiver);
        initTitle(layout, getTitleKey(), inKnapsackMode);
        netErrorTipView = (UserCenterNetStateTipView) layout.findViewById(ResourceUtil.getIdResource("tipv_netError"));
        giftList = (ListView) layout.findViewById(ResourceUtil.getIdResource("lv_gift"));
        noGiftTip = (TextView) layout.findViewById(ResourceUtil.getIdResource("tv_noGiftTip"));
        refreshButton = (ImageView) layout.findViewById(ResourceUtil.getIdResource("iv_refresh"));
        refreshButton.setOnClickListener(this);
        giftDetailView = (GiftDetailView) layout.findViewById(ResourceUtil.getIdResource("v_giftDetail"));
        giftDetailView.setCallback(this);
        giftAdapter = new GiftAdapter(activity, this);
        giftList.setAdapter(giftAdapter);
        giftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Opening a gift marks the detail as open and switches the title before binding
                // the gift, so onBack and onListLoaded know the overlay is showing.
                inGiftDetail = true;
                initTitle(rootView, "ml_gift_detail", true);
                giftDetailView.bindGift((PayChannelList.PayChannel) giftAdapter.getItem(position));
                SdkApi.getInstance().logLabel("6-1-2");
            }
        });
        netErrorTipView.setCallback(new UserCenterTipView.Callback() {

            @Override
            public void onConfirm(UserCenterTipView v) {
                // 重试
                channelLoader.onCheckResult(false);
            }
        });

        downloadTip = (UserCenterTipView) layout.findViewById(ResourceUtil.getIdResource("tipv_giftDownload"));

        downloadTip.setContent(ResourceUtil.getStringByName("ml_tip_download_hey_app"));
        downloadTip.setCallback(new UserCenterTipView.Callback() {
            @Override
            public void onConfirm(UserCenterTipView v) {
                // The tag holds the gift that onGiftSelected stored before showing this tip, and
                // the cast depends on that order.
                PayChannelList.PayChannel data = (PayChannelList.PayChannel) v.getTag();
                DebugLog.logInfo("gift id:" + data.getName() + " name: " + data.getDescription());
                InnerApkInstaller.getInstance().installApp("giftList");
                v.hide();

            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag decides the first load: onCheckResult receives !flag, and then the flag is
        // cleared. For example, if the flag was true, the call gets false, and the onResume that
        // follows sees false and does not load a second time.
        netErrorTipView.setInvisible();
        channelLoader.onCheckResult(!SdkGlobals.FlagHolder.flag);

        SdkGlobals.FlagHolder.flag = false;
    }

    @Override
    public void onListLoaded(List<PayChannelList.PayChannel> list) {
        // replaceItems swaps in the new list. The "no gifts" tip is shown only when the adapter
        // ends up with zero items.
        giftAdapter.replaceItems(list, true);
        noGiftTip.setVisibility(
                giftAdapter.getCount() > 0 ?
                        View.GONE :
                        View.VISIBLE);
        netErrorTipView.hide();
        refreshUserCenter();

        // The scroll to the top is posted so it runs after the list has laid out the new items,
        // and only when there is at least one item.
        giftList.post(new Runnable() {
            @Override
            public void run() {
                if (giftAdapter.getCount() > 0) {
                    giftList.smoothScrollToPositionFromTop(0, 0);
                }
            }
        });

        // If the detail overlay is open, it is rebound to the refreshed gift with the same name.
        // If no name matches, or a name is null, the overlay keeps its old data.
        if (inGiftDetail) {
            PayChannelList.PayChannel context = giftDetailView.getGift();
            for (PayChannelList.PayChannel i : list) {
                if (context != null && i.getName() != null && i.getName().equals(context.getName())) {
                    giftDetailView.bindGift(i);
                    return;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onGiftSelected sets the flag when it launches the external app. Coming back reloads the
        // list once and clears the flag.
        if (SdkGlobals.FlagHolder.flag) {
            channelLoader.onCheckResult(false);
            SdkGlobals.FlagHolder.flag = false;
        }
    }

    @Override
    public void onLoadFailed(ApiError e) {
        netErrorTipView.showError(e);
    }

    @Override
    public void onDetailLoaded(Notice detail) {
        // The loaded Notice itself is not used; a successful detail call only triggers a refresh
        // of the list.
        refreshGiftList();
    }

    private void refreshUserCenter() {
        ActiveItemState.refreshFlags();
        // The user center is refreshed only while the host activity is still alive. The cast
        // requires the host to be AtyUserCenter.
        if (this.activity != null && !this.activity.isFinishing())
            ((AtyUserCenter) this.activity).initPlaceholder();
    }

    private void refreshGiftList() {
        giftAdapter.notifyDataSetChanged();
        refreshUserCenter();
        if (inGiftDetail)
            giftDetailView.refreshContent();
    }

    @Override
    public void onFailed(String message, Integer type) {
        // Only type 33 also refreshes the list and detail. Every failure shows its message
        // anchored to the root view.
        if (type == 33) {
            refreshGiftList();
        }
        ToastUtil.showAnchored(message, rootView);
    }

    public void checkAndInstallGift() {
        // A finished download whose file is present and passes the APK check offers install. A
        // missing or corrupt file offers a fresh download. A download still running shows progress
        // text. Any other task state leaves the tip unchanged.
        DownloadManager.DownloadTask task = InnerApkInstaller.getInstance().getDownloadTask();
        if (task.isFinished()) {
            File file = DownloadManager.getInstance().getFile(task);
            if (file != null && file.exists() && file.isFile()) {
                if (InstallUtils.ApkUtils.isApkValid(ActivityTracker.getApplication(), file.getAbsolutePath())) {
                    downloadTip.setConfirmText("安装");
                } else {
                    downloadTip.setContent("VV安装包损坏,需要重新下载");
                    downloadTip.setConfirmText("下载");
                }
            } else {
                downloadTip.setContent("VV安装包被删除,需要重新下载");
                downloadTip.setConfirmText("下载");
            }
        } else if (task.isDownloading()) {
            downloadTip.setConfirmText("下载中...");
        }
    }

    @Override
    public void onGiftSelected(PayChannelList.PayChannel gift) {
        // Only gifts with subStatus 1 are handled. An enabled gift goes through the external app
        // or the download tip, and a gift that is not enabled is passed to
        // channelLoader.onItemSelected.
        if (gift.getSubStatus() == 1) {
            if (gift.isEnabled()) {
                if (VvAppLauncher.canOpenVvApp()) {
                    String eventCodeId;
                    eventCodeId = "giftList";

                    VvAppLauncher.launchLogin(eventCodeId);
                    SdkGlobals.FlagHolder.flag = true;
                } else {
                    // The gift is stored on the tip so the tip's confirm handler can read it back
                    // with getTag.
                    downloadTip.setTag(gift);
                    downloadTip.show();
                    checkAndInstallGift();
                }
            } else {
                channelLoader.onItemSelected(gift);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == refreshButton) {
            channelLoader.onCheckResult(false);
            SdkApi.getInstance().logLabel("6-1-4");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initViews, so no more events reach a destroyed fragment.
        SQPlatform.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
    }

    /**
     * Only the title built after this call reflects the new value, whether that is the one from
     * initViews or the one restored by onBack.
     */
    public void setInKnapsackMode(boolean inKnapsackMode) {
        this.inKnapsackMode = inKnapsackMode;
    }

}
