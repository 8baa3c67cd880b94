/*
 * Full-screen overlay with two panels sharing one window, switched by visibility. One is a close
 * zone (closeFlowRoot with closeFlowLayout). The other is a confirmation panel
 * (closeTipSettingLayout) with cancel, hide and a "no tip" checkbox. showDirectly opens the close
 * zone. checkFlowAtHideArea tests a given view against that zone and stores the result in
 * flowAtHide. dismiss then either closes or switches to the confirmation panel. The cancel and
 * hide buttons close through super.dismiss, which skips that switch, and tell FlowController what
 * to do. showGuide opens the confirmation panel straight away, at most five times per process.
 */
package com.talvinix.vvsdk.ui.popup;

import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.storage.AccountStore;
import com.talvinix.vvsdk.ui.floating.FlowController;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ThreadUtils;
import com.talvinix.vvsdk.util.ViewUtils;

public class FlowClosePopup extends PopupWindow implements View.OnClickListener {
    private Runnable dismissRunnable = new Runnable() {
        @Override public void run() {
            if (isShowing()) {
                dismiss();
            }
        }
    };
    private View contentView;
    private View closeFlowLayout;
    private ImageView flowFlag;
    /**
     * Set only by checkFlowAtHideArea, and read by dismiss to decide whether to close or to ask
     * first.
     */
    private boolean flowAtHide = false;
    private View closeTipSettingLayout;
    private View closeFlowRoot;
    private Button cancelButton;
    private Button hideButton;
    private CheckBox noTipCheckBox;
    private View noTipArea;
    private ImageView guideAnim;

    public FlowClosePopup() {
        initView();
    }

    /**
     * Returns false and leaves flowAtHide unchanged while closeFlowLayout sits at screen position
     * (0, 0), which the code treats as not yet laid out. A zone at (0, 120) counts as placed, and
     * the overlap test runs.
     */
    public boolean checkFlowAtHideArea(View touchView) {
        int[] location = new int[2];
        closeFlowLayout.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        boolean layoutInit = x > 0 || y > 0;
        if (!layoutInit) {
            return false;
        }

        flowAtHide = ViewUtils.isOverlapping(touchView, closeFlowLayout);
        DebugLog.logInfo("isFlowAtHideArea:" + flowAtHide);
        // The flag image's selected state mirrors the overlap, so it switches on while the view is
        // over the zone.
        flowFlag.setSelected(flowAtHide);
        return flowAtHide;
    }

    private void initView() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = LayoutInflater.from(ActivityTracker.getApplication());
        contentView = inflater.inflate(ResourceUtil.getLayoutId("ml_win_flow_close"), null);
        closeFlowLayout = contentView.findViewById(ResourceUtil.getIdResource("lyt_closeFlow"));
        flowFlag = contentView.findViewById(ResourceUtil.getIdResource("iv_flowCloseFlag"));
        closeTipSettingLayout = contentView.findViewById(ResourceUtil.getIdResource("lyt_closeTipSetting"));
        closeFlowRoot = contentView.findViewById(ResourceUtil.getIdResource("lyt_closeFlowRoot"));
        cancelButton = contentView.findViewById(ResourceUtil.getIdResource("btn_cancel"));
        hideButton = contentView.findViewById(ResourceUtil.getIdResource("btn_hide"));
        noTipCheckBox = contentView.findViewById(ResourceUtil.getIdResource("cbox_noTip"));
        noTipArea = contentView.findViewById(ResourceUtil.getIdResource("lyt_noTip"));
        guideAnim = contentView.findViewById(ResourceUtil.getIdResource("iv_guildAnim"));
        // Starts the guide animation one second later. The cast requires the image's drawable to
        // be an AnimationDrawable.
        ThreadUtils.postToMainDelayed(new Runnable() {
            @Override public void run() {
                ((AnimationDrawable) guideAnim.getDrawable()).start();
            }
        }, 1000);

        cancelButton.setOnClickListener(this);
        hideButton.setOnClickListener(this);
        noTipArea.setOnClickListener(this);

        setContentView(contentView);
    }

    /**
     * Static, so the count is shared by all instances for the life of the process. It rises only
     * after a guide has actually been shown in the posted runnable.
     */
    private static int showCount =0;
    public boolean hasShownTooOften() {
        return showCount >= 5;
    }


    public void showGuide() {
        if (isShowing()) {
            return;
        }
        // After 5 guides, further calls do nothing.
        if (hasShownTooOften()) {
            return;
        }
        if(ActivityTracker.getGameActivity().isFinishing()){
            return;
        }
        if(!AppUtils2.hasOverlayPermission()){
            return;
        }
        // The cached floating view is shown before the guide is posted.
        FlowController.getInstance().showCachedFlow(ActivityTracker.getGameActivity());
        ThreadUtils.postToMain(new Runnable() {
            @Override public void run() {
                closeFlowRoot.setVisibility(View.GONE);
                closeTipSettingLayout.setVisibility(View.VISIBLE);
                showAtLocation(ActivityTracker.getGameActivity()
                                              .getWindow()
                                              .getDecorView(), Gravity.NO_GRAVITY, 0, 0);
                showCount++;
            }
        });
    }

    public void showDirectly() {
        if (isShowing()) {
            return;
        }
        closeFlowRoot.setVisibility(View.VISIBLE);
        closeTipSettingLayout.setVisibility(View.GONE);
        showAtLocation(ActivityTracker.getGameActivity()
                                      .getWindow()
                                      .getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void dismiss() {
        // True unless the user has earlier chosen never to be asked again.
        boolean tipHideFlow = !AccountStore.getInstance().isFlowHideNotTipAlways();
        // For example, with the view over the zone and no opt-out, the window stays open and shows
        // the confirmation panel. With the opt-out set, it closes directly.
        if (flowAtHide && tipHideFlow) {
            closeFlowRoot.setVisibility(View.GONE);
            closeTipSettingLayout.setVisibility(View.VISIBLE);
            return;
        }
        super.dismiss();
    }

    private void showMainCloseView() {
        closeFlowRoot.setVisibility(View.VISIBLE);
        closeTipSettingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            // super.dismiss avoids the override, which would otherwise switch back to the
            // confirmation panel. The main panel is restored so the next showDirectly starts from
            // it.
            super.dismiss();
            showMainCloseView();
            FlowController.getInstance().showFlow(ActivityTracker.getGameActivity());
            FlowController.setFlowShowing(false);
        } else if (v == hideButton) {
            // The checkbox is read before closing, and the opt-out is stored only when it is
            // checked.
            boolean noTip = noTipCheckBox.isChecked();
            super.dismiss();

            showMainCloseView();
            if (noTip) {
                AccountStore.getInstance().setFlowHideNotTipAlways();
            }
            FlowController.setFlowShowing(true);
        }else if(v == noTipArea){
            // Tapping anywhere in the row toggles the checkbox.
            noTipCheckBox.setChecked(!noTipCheckBox.isChecked());
        }
    }

}
