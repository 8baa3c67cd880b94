/*
 * A focusable, wrap-content popup that shows a message and an underlined contact link, both
 * inflated from a resource layout. setContent fills the message, and dismissDelayed schedules a
 * main-thread dismissal that acts only if the popup is still showing. A tap on the link is passed
 * to the registered ContactClickListener.
 */
package com.talvinix.vvsdk.ui.popup;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.util.ResourceUtil;

public class SimulatorDisabledPopupWindow extends PopupWindow implements View.OnClickListener
{
    
    
    /**
     * Bound to the main looper, so dismissRunnable runs on the UI thread whatever thread calls
     * dismissDelayed.
     */
    private  Handler handler = new Handler(Looper.getMainLooper());
    private Runnable dismissRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // The timer does nothing if the popup has already been closed.
            if(isShowing()){
                SimulatorDisabledPopupWindow.this.dismiss();
            }
        }
    };
    
    private View rootView;
    private TextView contentText;
    private TextView contactServiceText;
    
    public SimulatorDisabledPopupWindow(){
        super();
        initView();
    }
    
    private void initView(){
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Inflated from the application context with no parent, since the constructor is given no
        // activity.
        rootView = LayoutInflater.from(ActivityTracker.getApplication()).inflate(ResourceUtil.getLayoutId("ml_simulator_disable_tip"), null);
        contentText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_content"));
        contactServiceText = (TextView) rootView.findViewById(ResourceUtil.getIdResource("tv_contact_service"));
        // setFlags replaces all of the paint's existing flags with the underline flag alone.
        contactServiceText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        contactServiceText.setOnClickListener(this);
        setContentView(rootView);
    }
    
    public void setContent(String content){
        if(contentText != null){
            contentText.setText(content);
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
        // Listener exceptions are printed and swallowed, so a failing callback does not propagate
        // out of the tap.
        if(v == contactServiceText && contactListener != null){
                try{
                    contactListener.onContactClick(this);
                }catch (Exception e){
                    e.printStackTrace();
                }
        }
    }
    
    public void setContactListener(ContactClickListener contactListener)
    {
        this.contactListener = contactListener;
    }
    
    private ContactClickListener contactListener;
    public static interface ContactClickListener{
        void onContactClick(SimulatorDisabledPopupWindow simulatorDisabledPopupWindow);
    }
    
}
