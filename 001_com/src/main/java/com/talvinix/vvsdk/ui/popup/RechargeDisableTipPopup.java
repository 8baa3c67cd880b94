package com.talvinix.vvsdk.ui.popup;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.model.OffsetLabel;
import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.tormevex.sdk.rx.android.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

/**
 * 充值受限和实名认证提示窗
 */

public class RechargeDisableTipPopup extends PopupWindow {
    private OffsetLabel info;
    private ImageView closeButton;
    private TextView tipText;
    private View rootView;
    private Button certificationButton;

    public RechargeDisableTipPopup(OffsetLabel info) {
        this.info = info;
        initView();
    }

    private void initView() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Not focusable.
        setFocusable(false);
        rootView = LayoutInflater.from(ActivityTracker.getApplication()).inflate(ResourceUtil.getLayoutId("ml_win_recharge_disable_tip"), null);
        tipText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_tipContent"));
        certificationButton = (Button) rootView.findViewById(ResourceUtil.getIdResource("btn_certification"));
        closeButton = (ImageView) rootView.findViewById(ResourceUtil.getIdResource("iv_close"));
        // The certification button appears only when offsetY is 1; label supplies the tip text.
        certificationButton.setVisibility(info.getOffsetY() == 1 ? View.VISIBLE : View.GONE);
        tipText.setText(info.getLabel());
        certificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both steps run on the main thread in order: this popup closes first, then the
                // certification dialog opens over the game activity.
                Observable.just(1).
                        observeOn(Schedulers.mainThread()).
                        doOnNext(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer o) {
                                dismiss();
                            }
                        }).
                        observeOn(Schedulers.mainThread()).
                        doOnNext(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer o) {
                                new CertificationDialog(ActivityTracker.getGameActivity(), true).show();
                            }
                        }).
                        subscribe(new ApiSubscriber());
            }
        });
        // Close only dismisses; unlike the certification path, it opens nothing else.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setContentView(rootView);
    }

    public void show() {
        showAtLocation(ActivityTracker.getGameActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
