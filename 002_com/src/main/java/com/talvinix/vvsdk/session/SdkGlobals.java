/*
 * Groups process-wide mutable state in nested static holders: a string parameter cache, two
 * boolean flags, exemption keys, login config state and the tab item list. TabConfig works on the
 * shared tabs list. resolveTabUrls rewrites each item's icon field in place, and preloadTabIcons
 * loads http labels on a background thread. buildTabs filters the list and falls back to a
 * built-in set when nothing survives; getSecondaryTabs selects types 2 to 8 from that result.
 * findTabByType searches the unfiltered list.
 */
package com.talvinix.vvsdk.session;

import android.text.TextUtils;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.h.model.LoginParams;
import com.talvinix.vvsdk.model.MainConfig;
import com.talvinix.vvsdk.util.Validator;
import com.talvinix.vvsdk.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SdkGlobals
{
    public static class ParamCache
    {
        public static Map<String, String> cache = new HashMap<String, String>();
    }

    public static class EnabledHolder
    {
        public static boolean enabled = true;
    }
    
    public static class FlagHolder
    {
        public static boolean flag = false;
    }
    
    public static class ExemptionState
    {
        public static boolean exempted = false;
        public static Set<String> exemptedKeys = new HashSet<String>();
    }
    
    /**
     * state starts at 0 and isLoggedIn is true only when it equals 2; the channel fields start as
     * null.
     */
    public static class ConfigState
    {
        public static int state = 0;
        public static LoginParams primaryChannel = null;
        public static LoginParams secondaryChannel = null;
        public static Map<String,String> channelParams = null;
        
        public static boolean isLoggedIn()
        {
            return state == 2;
        }
    }
    
    public static class TabConfig
    {
        public static List<MainConfig.MenuItem> tabs = null;
        
        /**
         * tabs is checked again inside the thread because the static field can be reassigned
         * before the thread runs; only labels that are http URLs are loaded, using the
         * Application.
         */
        public static void preloadTabIcons()
        {
            if (null == tabs) return;
            
            new Thread()
            {
                @Override
                public void run()
                {
                    if (null == tabs) return;
                    
                    for (MainConfig.MenuItem it : tabs)
                    {
                        if ((Validator.isHttpUrl(it.getLabel())))
                        {
                            ImageLoader.getInstance().load(ActivityTracker.getApplication(), it.getLabel());
                        }
                    }
                }
            }.start();
        }
        
        public static void resolveTabUrls()
        {
            if (null == tabs) return;
            
            for (MainConfig.MenuItem it : tabs)
            {
                String tabUrl = it.getIcon();
                
                if (!TextUtils.isEmpty(tabUrl) && Validator.isHttpUrl(tabUrl))
                {
                    tabUrl += "?" + AppConfig.buildCommonQuery();
                    it.setIcon(tabUrl);
                    continue;
                }
                
                // tabs 1 and 8 keep their configured url
                if (it.getTabType() != 1 && it.getTabType() != 8)
                {
                    // Types 2 to 7 take their address from AppConfig; types outside 1 to 8 keep
                    // their icon value, even when it is empty or not http.
                    if (it.getTabType() == 2) tabUrl = AppConfig.getWelfareUrl();
                    else if (it.getTabType() == 3) tabUrl = AppConfig.getSquareUrl();
                    else if (it.getTabType() == 4) tabUrl = AppConfig.getVideoRoomListUrl();
                    else if (it.getTabType() == 5) tabUrl = AppConfig.getInfoPageUrl();
                    else if (it.getTabType() == 6) tabUrl = AppConfig.buildDefaultUrl();
                    else if (it.getTabType() == 7) tabUrl = AppConfig.getMoreUrl();
                }
                
                it.setIcon(tabUrl);
            }
        }
        
        /**
         * Returns a new list of the same item objects as tabs, keeping only types 1 to 8 that have
         * a non-empty title and an http display label.
         */
        public static List<MainConfig.MenuItem> buildTabs()
        {
            List<MainConfig.MenuItem> targetTabs = new ArrayList<MainConfig.MenuItem>();
            
            if (null != tabs)
            {
                // 去除不是vvsdk支持的，或者配置有问题的tab
                for (MainConfig.MenuItem it : tabs)
                {
                    boolean vvTab = false;
                    
                    if ((it.getTabType() >= 1 && it.getTabType() < 9))
                    {
                        vvTab = true;
                    }
                    
                    boolean tabValid = false;
                    
                    if ((!TextUtils.isEmpty(it.getTitle()))
                        && Validator.isHttpUrl(it.getDisplayLabel()))
                    {
                        tabValid = true;
                    }
                    
                    if (vvTab && tabValid)
                    {
                        targetTabs.add(it);
                    }
                }
            }
            
            // When no tab is valid, including when tabs is null, six built-in items of types 1, 8,
            // 5, 4, 6 and 7 are returned in that order. Only types 5, 4 and 6 get an address in
            // icon, and the type 1 item uses the same name for badge and selected icon.
            if (targetTabs.size() < 1)
            {
                MainConfig.MenuItem self = new MainConfig.MenuItem();
                self.setTabType(1);
                self.setBadge("ml_icon_tab_me_checked");
                self.setSelectedIcon("ml_icon_tab_me_checked");
                targetTabs.add(self);
                
                MainConfig.MenuItem gift = new MainConfig.MenuItem();
                gift.setTabType(8);
                gift.setBadge("ml_icon_tab_gift_unchecked");
                gift.setSelectedIcon("ml_icon_tab_gift_checked");
                targetTabs.add(gift);
                
                MainConfig.MenuItem info = new MainConfig.MenuItem();
                info.setTabType(5);
                info.setBadge("ml_icon_tab_news_unchecked");
                info.setSelectedIcon("ml_icon_tab_news_checked");
                info.setIcon(AppConfig.getInfoPageUrl());
                targetTabs.add(info);
                
                MainConfig.MenuItem video = new MainConfig.MenuItem();
                video.setTabType(4);
                video.setBadge("ml_icon_tab_showtime_unchecked");
                video.setSelectedIcon("ml_icon_tab_showtime_checked");
                video.setIcon(AppConfig.getVideoRoomListUrl());
                targetTabs.add(video);
                
                
                MainConfig.MenuItem service2 = new MainConfig.MenuItem();
                service2.setTabType(6);
                service2.setBadge("ml_icon_tab_service_unchecked");
                service2.setSelectedIcon("ml_icon_tab_service_checked");
                service2.setIcon(AppConfig.buildDefaultUrl());
                targetTabs.add(service2);
                
                MainConfig.MenuItem more = new MainConfig.MenuItem();
                more.setTabType(7);
                more.setBadge("ml_icon_tab_more_unchecked");
                more.setSelectedIcon("ml_icon_tab_more_checked");
                targetTabs.add(more);
            }
            
            return targetTabs;
        }
        
        /**
         * Takes types 2 to 8 from buildTabs, so type 1 is dropped; with the built-in fallback this
         * gives types 8, 5, 4, 6 and 7.
         */
        public static List<MainConfig.MenuItem> getSecondaryTabs()
        {
            List<MainConfig.MenuItem> secondaryTabs = new ArrayList<MainConfig.MenuItem>();
            
            List<MainConfig.MenuItem> allTabs = buildTabs();
            
            for (MainConfig.MenuItem it : allTabs)
            {
                if ((it.getTabType() >= 2 && it.getTabType() < 9)) // 2-8为二级
                {
                    secondaryTabs.add(it);
                }
            }
            
            return secondaryTabs;
        }
        
        /**
         * Searches the raw tabs list, not the filtered one, and returns the first item of that
         * type, or null when tabs is null or nothing matches.
         */
        public static MainConfig.MenuItem findTabByType(int tabType)
        {
            if (null == tabs) return null;
            
            for (int i = 0; i < tabs.size(); i++)
            {
                MainConfig.MenuItem it = tabs.get(i);
                
                if (it.getTabType() == tabType) return it;
            }
            
            return null;
        }
    }
}
