/*
 * Runs a periodic heartbeat request for the current account on one static timer, tagged with the
 * account's auto-login token. startHeartbeat creates the timer, replaces it when the token has
 * changed, or leaves a timer with the same token running. Each tick first calls isSessionStale and
 * stops the timer when the session no longer matches. Three callbacks attached to the heartBeat()
 * call each take the PromoConfig: one passes it to RealNameManager, one may show a banner popup,
 * and one may show an offline tip or exit the app. stopHeartbeat cancels and clears the shared
 * timer.
 */
package com.talvinix.vvsdk.session;

import android.text.TextUtils;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.model.PromoConfig;
import com.talvinix.vvsdk.ui.popup.InnerAdPopup;
import com.talvinix.vvsdk.ui.popup.OfflineTipPopup;
import com.talvinix.vvsdk.util.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatManager
{
    /**
     * The single shared timer; null means no heartbeat is scheduled.
     */
    private static HeartbeatTimer heartbeatTimer = null;

    /**
     * Returns true when there is no account, when the auto-login token is empty, or when a running
     * timer was started for a different token. Any exception also counts as stale, so the tick
     * stops the timer.
     */
    private static boolean isSessionStale()
    {
        try
        {
            if (! AccountManager.hasCurrentAccount()) return true;
            
            String shouldLoginToken = AccountManager.getCurrentAccount().shouldAutoLogin();
            if (TextUtils.isEmpty(shouldLoginToken)) return true;
            
            if (null != heartbeatTimer)
            {
                if (! heartbeatTimer.getToken().equals(shouldLoginToken))
                {
                    return true;
                }
            }
            
            return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            
            return true;
        }
    }

    public static void startHeartbeat()
    {
        try
        {
            if (! AccountManager.hasCurrentAccount()) return; // 未登录
            // A value below 1 disables the heartbeat.
            if (AppConfig.getPollIntervalMillis() < 1) return; // 不启动定时器

            String shouldLoginToken = AccountManager.getCurrentAccount().shouldAutoLogin();
            
            // There are three cases. With no timer, one is created. A timer with another token is
            // stopped and replaced, so one timer runs at a time. A timer with the same token keeps
            // running and nothing new is scheduled.
            if (null == heartbeatTimer)
            {
                heartbeatTimer = new HeartbeatTimer(shouldLoginToken);
            }
            else if (! heartbeatTimer.getToken().equals(shouldLoginToken))
            {
                stopHeartbeat();
                
                heartbeatTimer = new HeartbeatTimer(shouldLoginToken);
            }
            else
            {
                return;
            }

            // The first run comes after 60 000 ms, then one every getPollIntervalMillis() * 60 000
            // ms; a value of 5 gives a 300 000 ms period, so the value acts as minutes.
            heartbeatTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // Cancelling the Timer from inside its own task lets this run finish and stops
                    // all later runs.
                    if (isSessionStale()) 
                    {
                        stopHeartbeat();
                        return;
                    }

                    DebugLog.logDebug(">>>>>>>heartbeat");

                    SdkApi.getInstance().heartBeat()
                        .a(com.tormevex.sdk.c.a.b.a.a()).c(new com.tormevex.sdk.c.c.c.e<PromoConfig>()
                            {
                                @Override
                                public void a(PromoConfig data)
                                {
                                    RealNameManager.handleNotice(data);
                                }
                            })
                        .c(new com.tormevex.sdk.c.c.c.e<PromoConfig>()
                            {
                                @Override
                                public void a(PromoConfig data)
                                {
                                    // Acts only on the SqSelf channel, and only when the response
                                    // carries a banner.
                                    if (!ChannelChecks.isSqSelf()) return;
                                    if (null != data.getBanner())
                                    {
                                        new InnerAdPopup(ActivityTracker.getGameActivity(), data.getBanner()).show3();
                                    }
                                }
                            })
                        .c(new com.tormevex.sdk.c.c.c.e<PromoConfig>()
                            {
                                @Override
                                public void a(PromoConfig data)
                                {
                                    PromoConfig.Dialog2 dlg = data.getDialog();
                                    if (null != dlg)
                                    {
                                        // A forced dialog exits the app without showing any popup;
                                        // otherwise the dialog is shown as an offline tip.
                                        if (dlg.isForced())
                                        {
                                            SdkEvents.exitApp();
                                            return;
                                        }
                                        
                                        new OfflineTipPopup(dlg).show();
                                    }
                                }
                            })
                        .a(new ApiSubscriber());
                }
            }, 60 * 1000, AppConfig.getPollIntervalMillis() * 60 * 1000); // 心跳接口1分钟后开始心跳
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The field is set to null even if cancel or purge throws, so the next startHeartbeat builds a
     * new timer.
     */
    public static void stopHeartbeat()
    {
        try
        {
            if (null != heartbeatTimer)
            {
                heartbeatTimer.cancel();
                heartbeatTimer.purge();
                heartbeatTimer = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            
            heartbeatTimer = null;
        }
    }
    
    /**
     * A Timer that adds only the token it was started for, which startHeartbeat and isSessionStale
     * compare against the current account.
     */
    public static class HeartbeatTimer extends Timer
    {
        private String token;
        
        public HeartbeatTimer(String shouldLoginToken)
        {
            this.token = shouldLoginToken;
        }
        
        public String getToken()
        {
            return this.token;
        }
    }
}
