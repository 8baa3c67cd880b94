/*
 * Holds SDK-wide mutable state in static nested classes and turns the configured tab list into the
 * tabs the UI shows. TabConfig.tabs is the raw list from configuration. resolveTabUrls rewrites
 * each item's icon into a full URL, preloadTabIcons fetches label images on a background thread,
 * and buildTabs filters the list, falling back to six built-in tabs when nothing valid remains.
 * getSecondaryTabs and findTabByType read the same list, so replacing tabs affects all of them.
 */
package com.talvinix.vvsdk.session;

import android.text.TextUtils;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.util.image.ImageLoader;
import com.talvinix.vvsdk.model.MainConfig;
import com.talvinix.vvsdk.h.model.LoginParams;
import com.talvinix.vvsdk.util.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SdkGlobals {

    public static class FlagHolder {
        public static boolean flag;
    }

    /**
     * Login and channel state; isLoggedIn treats state 2 as logged in. The channel fields and
     * channelParams stay null until assigned.
     */
    public static class ConfigState {
        public static int state;

        public static LoginParams primaryChannel;

        public static LoginParams secondaryChannel;

        public static Map<String, String> channelParams;

        public static boolean isLoggedIn() {
            return state == 2;
        }
    }

    public static class EnabledHolder {
        public static boolean enabled = true;
    }

    public static class ExemptionState {
        public static boolean exempted;
        /**
         * Starts as an empty set, so callers can add or query keys without a null check;
         * ParamCache.cache is initialised the same way.
         */
        public static Set<String> exemptedKeys = new HashSet<>();
    }

    public static class ParamCache {
        public static Map<String, String> cache = new HashMap<>();
    }

    public static class TabConfig {
        public static List<MainConfig.MenuItem> tabs;

        /*
         * 加载图标
         */
        public static void preloadTabIcons() {
            if (tabs == null) {
                return;
            }
            new Thread() {
                @Override
                public void run() {
                    // tabs is checked again inside the thread because the static list can be
                    // replaced or cleared between the start call and the thread running.
                    if (tabs == null) {
                        return;
                    } else {
                        for (MainConfig.MenuItem item : tabs) {
                            // Only labels that Validator.isHttpUrl accepts are fetched, and
                            // ImageLoader is given the application context.
                            if (Validator.isHttpUrl(item.getLabel())) {
                                ImageLoader.getInstance().load(ActivityTracker.getApplication(), item.getLabel());
                            }
                        }
                    }
                }
            }.start();
        }

        /*
         * 解析图标对应的url
         */
        public static void resolveTabUrls() {
            if (tabs == null) {
                return;
            }
            for (MainConfig.MenuItem menuItem : tabs) {
                String url = menuItem.getIcon();
                // An icon that is empty or not an http URL is replaced by the built-in page for
                // tab types 2 to 7; for any other type the original value is written back
                // unchanged.
                if (TextUtils.isEmpty(url) || !Validator.isHttpUrl(url)) {
                    if (menuItem.getTabType() == 2) {
                        url = AppConfig.getWelfareUrl();
                    } else if (menuItem.getTabType() == 3) {
                        url = AppConfig.getSquareUrl();
                    } else if (menuItem.getTabType() == 4) {
                        url = AppConfig.getVideoRoomListUrl();
                    } else if (menuItem.getTabType() == 5) {
                        url = AppConfig.getInfoPageUrl();
                    } else if (menuItem.getTabType() == 6) {
                        url = AppConfig.buildDefaultUrl();
                    } else if (menuItem.getTabType() == 7) {
                        url = AppConfig.getMoreUrl();
                    }
                } else {
                    // For example icon X becomes X?q, where q is AppConfig.buildCommonQuery();
                    // each further call appends another query to the already resolved icon.
                    url = url + "?" + AppConfig.buildCommonQuery();
                }
                menuItem.setIcon(url);
            }
        }

        /*
         * 构造有效的tab标签列表
         */
        public static List<MainConfig.MenuItem> buildTabs() {
            List<MainConfig.MenuItem> result = new ArrayList<>();
            if (tabs != null) {
                for (MainConfig.MenuItem tab : tabs) {
                    // A configured tab is kept only when its type is 1 to 8, its title is
                    // non-empty and its display label is an http URL.
                    if (tab.getTabType() >= 1 && tab.getTabType() < 9) {
                        if (!TextUtils.isEmpty(tab.getTitle()) && Validator.isHttpUrl(tab.getDisplayLabel())) {
                            result.add(tab);
                        }
                    }
                }
            }
            // With no valid tab, six built-in tabs with types 1, 8, 5, 4, 6 and 7 are returned;
            // only types 5, 4 and 6 get a page URL as icon.
            if (result.size() < 1) {
                MainConfig.MenuItem tab = new MainConfig.MenuItem();
                tab.setTabType(1);
                tab.setBadge("ml_icon_tab_me_checked");
                tab.setSelectedIcon("ml_icon_tab_me_checked");
                result.add(tab);

                tab = new MainConfig.MenuItem();
                tab.setTabType(8);
                tab.setBadge("ml_icon_tab_gift_unchecked");
                tab.setSelectedIcon("ml_icon_tab_gift_checked");
                result.add(tab);

                tab = new MainConfig.MenuItem();
                tab.setTabType(5);
                tab.setBadge("ml_icon_tab_news_unchecked");
                tab.setSelectedIcon("ml_icon_tab_news_checked");
                tab.setIcon(AppConfig.getInfoPageUrl());
                result.add(tab);

                tab = new MainConfig.MenuItem();
                tab.setTabType(4);
                tab.setBadge("ml_icon_tab_showtime_unchecked");
                tab.setSelectedIcon("ml_icon_tab_showtime_checked");
                tab.setIcon(AppConfig.getVideoRoomListUrl());
                result.add(tab);

                tab = new MainConfig.MenuItem();
                tab.setTabType(6);
                tab.setBadge("ml_icon_tab_service_unchecked");
                tab.setSelectedIcon("ml_icon_tab_service_checked");
                tab.setIcon(AppConfig.buildDefaultUrl());
                result.add(tab);

                tab = new MainConfig.MenuItem();
                tab.setTabType(7);
                tab.setBadge("ml_icon_tab_more_unchecked");
                tab.setSelectedIcon("ml_icon_tab_more_checked");
                result.add(tab);
            }
            return result;
        }

        /*
         * 构造有效的二级tab标签列表
         */
        public static List<MainConfig.MenuItem> getSecondaryTabs() {
            List<MainConfig.MenuItem> result = new ArrayList<>();
            // Builds from buildTabs and drops type 1; with the built-in fallback this leaves five
            // tabs, types 8, 5, 4, 6 and 7.
            for (MainConfig.MenuItem tab : buildTabs()) {
                if (tab.getTabType() >= 2 && tab.getTabType() < 9) {
                    result.add(tab);
                }
            }
            return result;
        }

        /**
         * Searches the raw tabs list, not the filtered one, and returns the first item of that
         * type, or null when tabs is null or nothing matches.
         */
        public static MainConfig.MenuItem findTabByType(int tabType) {
            if (tabs == null) {
                return null;
            }
            MainConfig.MenuItem item;
            for (int i = 0; i < tabs.size(); i++) {
                item = tabs.get(i);
                if (item.getTabType() == tabType) {
                    return item;
                }
            }
            return null;
        }
    }
}
