/*
 * A full-width, focusable tip popup that displays a message at a chosen gravity on the current
 * game activity's decor view and can close itself after a delay. show uses top gravity and 5000
 * ms, showTipWithDuration keeps top gravity with a chosen delay, and showAtGravity does the actual
 * work. A tap on the close icon dismisses the popup, and a tap anywhere else on the content goes
 * to the TipClickListener.
 */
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

public class TipPopup extends PopupWindow implements View.OnClickListener
{
    
    
    /**
     * Bound to the main looper, so the delayed dismissal runs on the UI thread.
     */
    private  Handler handler = new Handler(Looper.getMainLooper());
    private Runnable dismissRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // The timer does nothing if the popup has already been closed.
            if(isShowing()){
                TipPopup.this.dismiss();
            }
        }
    };
    
    private View rootView;
    private TextView tipText;
    private ImageView cancelIcon;
    
    public TipPopup(){
        super();
        initView();
    }
    
    private void initView(){
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        rootView = LayoutInflater.from(ActivityTracker.getApplication()).inflate(ResourceUtil.getLayoutId("ml_win_tip"), null);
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
    
    
    
    public void show(String tipMessage)
    {
        showTipWithDuration(tipMessage, 5000);
    }
    
    public void showTipWithDuration(String tipMessage, Integer duration)
    {
        showAtGravity(tipMessage, Gravity.TOP, duration);
    }
    
    public void showAtGravity(String tipMessage, int gravity, Integer duration)
    {
        tipText.setText(tipMessage);
        // Requires ActivityTracker to have a game activity with a window. The popup is placed at
        // offset 0,0 from the given gravity.
        showAtLocation(ActivityTracker.getGameActivity().getWindow().getDecorView(), gravity, 0, 0);
        // A null or non-positive duration leaves the tip up until it is closed by hand. For
        // example, 0 schedules nothing, while 5000 closes the tip after five seconds.
        if (duration != null && duration > 0)
        {
            dismissDelayed(duration);
        }
    }
    
    
    @Override
    public void dismiss()
    {
        super.dismiss();
    }
    
    public void dismissDelayed(long duration)
    {
        handler.postDelayed(dismissRunnable, duration);
    }
    
    @Override
    public void onClick(View v)
    {
        // The close icon sits inside rootView but has its own listener, so tapping it dismisses
        // the popup without calling clickListener.
        if(v == cancelIcon){
            this.dismiss();
        }else if(v == rootView){
            if(clickListener != null){
                try{
                    // Listener exceptions are printed and swallowed, so a failing callback does
                    // not propagate out of the tap.
                    clickListener.onTipClick(this);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
    
    public void setClickListener(TipClickListener clickListener)
    {
        this.clickListener = clickListener;
    }
    
    private TipClickListener clickListener;
    public static interface TipClickListener{
        
        void onTipClick(TipPopup tipPopup);
    }
}
