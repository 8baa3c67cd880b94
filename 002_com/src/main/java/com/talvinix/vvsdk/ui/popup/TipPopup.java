package com.talvinix.vvsdk.ui.popup;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.util.ResourceUtil;

/**
 * Tip banner: tapping the close icon dismisses it, and tapping anywhere else on the root notifies
 * clickListener.
 */
public class TipPopup extends PopupWindow implements View.OnClickListener {
    private Handler handler = new Handler(Looper.getMainLooper());
    private ImageView cancelIcon;
    private View rootView;
    private TipClickListener clickListener;
    private TextView tipText;

    public interface TipClickListener{
        void onTipClick(TipPopup pop);
    }
    public TipPopup() {
        initView();
    }

    private void initView() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        rootView = LayoutInflater.from(ActivityTracker.getApplication()).inflate(
                ResourceUtil.getLayoutId("ml_win_tip"), null);
        tipText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_tipContent"));
        cancelIcon = (ImageView) rootView.findViewById(ResourceUtil.getIdResource("iv_cancel"));
        cancelIcon.setOnClickListener(this);
        rootView.setOnClickListener(this);
        setContentView(rootView);
    }

    public void hideCloseButton(){
        if(cancelIcon != null){
            cancelIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Defaults to the top of the screen with a 5000 ms auto-dismiss.
     */
    public void show(String text) {
        showTipWithDuration(text, 5000);
    }

    public void showTipWithDuration(final String text, final Integer duration) {
        showAtGravity(text, Gravity.TOP, duration);
    }

    public void showAtGravity(final String text, int gravity, final Integer duration) {
        tipText.setText(text);
        showAtLocation(ActivityTracker.getGameActivity().getWindow().getDecorView(), gravity, 0, 0);
        // A null or non-positive duration keeps the tip open until dismissed by hand.
        if (duration != null && duration > 0) {
            dismissDelayed(duration);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void dismissDelayed(long delay) {
        // Each call posts the same runnable again without removing earlier posts, so the earliest
        // pending one decides when the tip closes.
        handler.postDelayed(dismissRunnable, delay);
    }

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            // Guards against a delayed run after the tip was already closed by the cancel icon.
            if (isShowing()) {
                dismiss();
            }
        }
    };

    @Override
    public void onClick(View v) {
        if(v == cancelIcon){
            dismiss();
        }else if(v == rootView){
            if(clickListener != null){
                try {
                    clickListener.onTipClick(this);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    public void setClickListener(TipClickListener clickListener){
        this.clickListener = clickListener;
    }
}
