/*
 * Keeps one shared, static list of pay channels and two flags derived from it. setItems stores the
 * list and recomputes the flags, and hasPendingItems reports whether either flag is set.
 */
package com.talvinix.vvsdk.session;

import com.talvinix.vvsdk.model.PayChannelList.PayChannel;

import java.util.List;

/**
 * 缓存活动列表，并据此计算提示标记
 */
public class ActiveItemState {

    private static List<PayChannel> items;
    private static boolean hasActiveItem;
    private static boolean hasSpecialNotice;

    public static List<PayChannel> getItems() {
        return items;
    }

    public static boolean hasPendingItems(){
        return hasActiveItem||hasSpecialNotice;
    }


    /**
     * Only entries with sub-status 1 count. Type 7 sets the special-notice flag unless the account
     * is in trusteeship, and any other type sets the active flag. Both flags are reset before the
     * scan, so a previous list leaves nothing behind, and a null or empty list clears both.
     */
    public static void refreshFlags(){
        if (items != null && items.size()>0) {
            hasActiveItem = false;
            hasSpecialNotice = false;
            for (PayChannel item : items) {
                if(item.getSubStatus()!=1) {
                    continue;
                }
                if (item.getType() != 7) {
                    hasActiveItem = true;
                } else {
                    if (!AccountManager.isTrusteeship()) {
                        hasSpecialNotice = true;
                    }
                }
            }
        }else {
            hasActiveItem = false;
            hasSpecialNotice = false;
        }
    }

    public static void setItems(List<PayChannel> items) {
        ActiveItemState.items = items;
        refreshFlags();
    }
}
