/*
 * Shows the user-center gift list, a detail view for one gift, and a prompt to get the VV app when
 * a gift needs it. ChannelLoader, held as giftPresenter, loads the list and answers through
 * onListLoaded, onLoadFailed, onDetailLoaded and onFailed, while an SDK event receiver tracks
 * downloads of the app package. inGiftDetail decides whether the title back arrow closes the
 * detail or leaves the screen, and whether reloaded data is bound again into the detail.
 * SdkGlobals.FlagHolder.flag is raised when a gift hands off to the VV app, and it makes the next
 * onResume reload the list.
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
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.callback.PayCallbacks2;
import com.talvinix.vvsdk.event.SDKEventReceiver;
import com.talvinix.vvsdk.event.Subscribe;
import com.talvinix.vvsdk.model.Notice;
import com.talvinix.vvsdk.model.PayChannelList;
import com.talvinix.vvsdk.presenter.ChannelLoader;
import com.talvinix.vvsdk.session.ActiveItemState;
import com.talvinix.vvsdk.session.InnerApkInstaller;
import com.talvinix.vvsdk.session.SdkGlobals;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;
import com.talvinix.vvsdk.ui.adapter.GiftAdapter;
import com.talvinix.vvsdk.ui.component.GiftDetailView;
import com.talvinix.vvsdk.ui.component.UserCenterNetStateTipView;
import com.talvinix.vvsdk.ui.component.UserCenterTipView;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.DownloadManager;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ToastUtil;
import com.tormevex.sdk.open.SQPlatform;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class FrgGift extends FrgUserCenterTitleBase implements View.OnClickListener, PayCallbacks2.ListCallback, GiftAdapter.GiftClickListener {
    private UserCenterNetStateTipView netErrorTipView;
    private View rootView;

    private PayCallbacks2.ConfirmCallback giftPresenter = new ChannelLoader(this);
    private ListView giftList = null;
    private TextView noGiftTip;
    private GiftAdapter giftAdapter;
    private GiftDetailView giftDetailView;

    /**
     * True while giftDetailView is showing; set by an item click and cleared in onTitleBack.
     */
    private boolean inGiftDetail = false;

    private ImageView refreshButton;

    private UserCenterTipView downloadTip;

    /**
     * Only changes the title key, which initViews reads, so set it before the view is created.
     */
    private boolean inKnapsackMode = false;
    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
        @Subscribe(event = 1007)
        void onDownloadPlatformAppSuccess() {
            // Errors while updating the tip are caught and printed, so they never propagate out of
            // the receiver method.
            try {
                checkAndInstallGift();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Subscribe(event = 1008)
        void onPlatformApkDestroy() {
            try {
                checkAndInstallGift();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Subscribe(event = 1009)
        void onDownloadPlatformAppFail(String reason){
            ToastUtil.showAnchored(reason, rootView);
        }

        // Ids 1010 and 1011 both show the same wait message.
        @Subscribe(event = {1010, 1011})
        void onDownloadPlatformAppIng(){
            ToastUtil.showAnchored(ResourceUtil.getString3("ml_download_app_ing_please_wait"), rootView);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_gift"), null);

        rootView = view;

        initViews(view);

        return view;
    }

    public String getTitleKey() {
        // For example, with inKnapsackMode true the title key is "ml_my_knapsack".
        return inKnapsackMode ? "ml_my_knapsack" : "ml_tab_gift_title";
    }

    @Override
    protected void onTitleBack() {
        // With the detail open, back closes it and restores the list title instead of leaving the
        // fragment.
        if(inGiftDetail) {
            giftDetailView.hide();
            inGiftDetail = false;
            initTitle(rootView, getTitleKey(), inKnapsackMode);
        } else {
            super.onTitleBack();
        }
    }

    private void initViews(View view) {
        // Registration happens on every view creation, while removal waits for onDestroy.
        SQPlatform.defaultSdk().registerSDKEventReceiver(eventReceiver);
        initTitle(view, getTitleKey(), inKnapsackMode);

        netErrorTipView = (UserCenterNetStateTipView)view.findViewById(ResourceUtil.getIdResource("tipv_netError"));
        giftList = (ListView)view.findViewById(ResourceUtil.getIdResource("lv_gift"));
        noGiftTip = (TextView)view.findViewById(ResourceUtil.getIdResource("tv_noGiftTip"));
        refreshButton = (ImageView)view.findViewById(ResourceUtil.getIdResource("iv_refresh"));
        refreshButton.setOnClickListener(this);

        giftDetailView = (GiftDetailView)view.findViewById(ResourceUtil.getIdResource("v_giftDetail"));
        giftDetailView.setCallback(this);

        giftAdapter = new GiftAdapter(activity, this);
        giftList.setAdapter(giftAdapter);
        giftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                inGiftDetail = true;
                // Opening a row swaps in the detail title with its flag set to true and binds that
                // row's channel.
                initTitle(rootView, "ml_gift_detail", true);
                giftDetailView.bindGift((PayChannelList.PayChannel) giftAdapter.getItem(position));
                SdkApi.getInstance().logLabel("6-1-2");
            }
        });

        netErrorTipView.setCallback(new UserCenterTipView.Callback2() {
            @Override
            public void onConfirm(UserCenterTipView view) {
                // The error tip's confirm retries the load with false, the same call the refresh
                // button makes.
                giftPresenter.onCheckResult(false);
            }
        });

        downloadTip = (UserCenterTipView) view.findViewById(ResourceUtil.getIdResource("tipv_giftDownload"));
        downloadTip.setContent(ResourceUtil.getString3("ml_tip_download_hey_app"));
        downloadTip.setCallback(new UserCenterTipView.Callback2() {
            @Override
            public void onConfirm(UserCenterTipView view) {
                // The gift comes from the tag that onGiftSelected sets before showing this tip;
                // confirming hands off to InnerApkInstaller and then hides the tip.
                PayChannelList.PayChannel gift = (PayChannelList.PayChannel) view.getTag();
                DebugLog.logInfo("gift id:" +gift.getName() + " name: " + gift.getDescription());
                InnerApkInstaller.getInstance().installApp("giftList");
                view.hide();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        netErrorTipView.setInvisible();
        // The first load passes the inverse of the global flag, and the flag is then cleared so
        // onResume does not load again right away.
        giftPresenter.onCheckResult(!SdkGlobals.FlagHolder.flag);
        SdkGlobals.FlagHolder.flag = false;
    }


    @Override
    public void onListLoaded(List<PayChannelList.PayChannel> list) {
        giftAdapter.replaceItems(list, true);

        // The empty hint shows only when the new list has no items.
        noGiftTip.setVisibility(giftAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        netErrorTipView.hide();

        refreshUserCenter();

        // Posting delays the scroll until the list has laid out the new rows; an empty list is not
        // scrolled.
        giftList.post(new Runnable() {
            @Override
            public void run() {
                if(giftAdapter.getCount() > 0) {
                    giftList.smoothScrollToPositionFromTop(0, 0);
                }
            }
        });

        // While a detail is open, the entry with the same name in the fresh list is bound into it
        // so it shows current data; if nothing matches, or a name is null, the old binding stays.
        if(inGiftDetail) {
            PayChannelList.PayChannel channel = giftDetailView.getGift();
            for(Iterator<PayChannelList.PayChannel> it = list.iterator(); it.hasNext();) {
                PayChannelList.PayChannel c = it.next();
                if(channel != null && c.getName() != null && c.getName().equals(channel.getName())) {
                    giftDetailView.bindGift(c);
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is raised when onGiftSelected launches the VV app, so coming back reloads the
        // list once.
        if (SdkGlobals.FlagHolder.flag) {
            giftPresenter.onCheckResult(false);
            SdkGlobals.FlagHolder.flag = false;
        }
    }

    @Override
    public void onLoadFailed(ApiError error) {
        netErrorTipView.showError(error);
    }

    @Override
    public void onDetailLoaded(Notice notice) {
        refreshGiftList();
    }

    private void refreshUserCenter() {
        ActiveItemState.refreshFlags();
        // The cast requires the host to be AtyUserCenter; a null or finishing activity is skipped.
        if(activity != null && !activity.isFinishing()) {
            ((AtyUserCenter) activity).updateGiftTip();
        }
    }

    private void refreshGiftList() {
        // Redraws the existing rows without fetching again, then refreshes the user-center flags
        // and any open detail.
        giftAdapter.notifyDataSetChanged();

        refreshUserCenter();

        if(inGiftDetail) {
            giftDetailView.refreshContent();
        }
    }

    @Override
    public void onFailed(String reason, Integer errorCode) {
        // Error code 33 also redraws the list before the reason is shown; any other code only
        // shows the message.
        if(errorCode == 33) {
            refreshGiftList();
        }

        ToastUtil.showAnchored(reason, rootView);
    }

    public void checkAndInstallGift() {
        // Sets the tip from the download task state: a finished task whose file is missing, not a
        // regular file, or fails isApkValid asks for a new download; a valid file offers install;
        // a running task shows progress; other states leave the tip unchanged.
        DownloadManager.DownloadTask task = InnerApkInstaller.getInstance().getDownloadTask();
        if (task.isFinished()) {
            File apkFile = DownloadManager.getInstance().getFile(task);
            if (apkFile == null || !apkFile.exists() || !apkFile.isFile()) {
                //下载的apk被删除了,需要更新
                downloadTip.setContent("VV安装包被删除,需要重新下载");
                downloadTip.setConfirmText("下载");
            } else {
                if (AppUtils2.ApkUtils.isApkValid(ActivityTracker.getApplication(), apkFile.getAbsolutePath())) {
                    downloadTip.setConfirmText("安装");
                } else {
                    //下载的apk 文件损坏了,需要更新
                    downloadTip.setContent("VV安装包损坏,需要重新下载");
                    downloadTip.setConfirmText("下载");
                }
            }
        } else if (task.isDownloading()) {
            downloadTip.setConfirmText( "下载中...");
        }
    }

    @Override
    public void onGiftSelected(PayChannelList.PayChannel gift) {
        // Only gifts with sub-status 1 react; all others are ignored.
        if (gift.getSubStatus() == 1) {
            if(gift.isEnabled()) {
                // For an enabled gift, an openable VV app is launched and the flag is raised for
                // onResume; otherwise the download tip is shown for this gift, with its text set
                // from the current task.
                if (AppUtils2.canOpenVvApp()) {
                    AppUtils2.launchLogin("giftList");
                    SdkGlobals.FlagHolder.flag = true;
                    return;
                } else {
                    downloadTip.setTag(gift);
                    downloadTip.show();
                    checkAndInstallGift();
                }
            } else {
                // A disabled gift with this sub-status goes to the presenter instead.
                giftPresenter.onItemSelected(gift);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v == refreshButton) {
            giftPresenter.onCheckResult(false);
            SdkApi.getInstance().logLabel("6-1-4");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SQPlatform.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
    }

    public void setInKnapsackMode(boolean inKnapsackMode) {
        this.inKnapsackMode = inKnapsackMode;
    }
}
