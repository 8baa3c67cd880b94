/*
 * Keeps a static list of pay channels and derives two flags from it: an item with sub-status 1
 * sets the active flag, except type 7, which sets the special-notice flag unless the account is
 * trusteeship. setItems stores the list and recomputes both flags at once, and hasPendingItems
 * reports whether either is set.
 */
package com.talvinix.vvsdk.session;

import com.talvinix.vvsdk.model.PayChannelList;

import java.util.List;

public class ActiveItemState {
    private static boolean hasActiveItem = false;
    private static boolean hasSpecialNotice = false;

    public static List<PayChannelList.PayChannel> getItems() {
        return items;
    }

    private static List<PayChannelList.PayChannel> items;

    public static boolean hasPendingItems() {
        return hasActiveItem || hasSpecialNotice;
    }

    /**
     * 根据items刷新标志位
     */

    public static void refreshFlags() {
        // A null or empty list clears both flags; otherwise they are reset before the scan so true
        // values left by an earlier list do not survive.
        if (items != null && items.size() > 0) {
            hasActiveItem = false;
            hasSpecialNotice = false;

            for (PayChannelList.PayChannel item : items) {
                if (item.getSubStatus() == 1) {
                    if (item.getType()!= 7) {
                        hasActiveItem = true;
                    }else{

                        if(!AccountManager.isTrusteeship()){ // 托管账号不提示
                            hasSpecialNotice = true;
                        }
                    }

                }
            }
        } else {
            hasActiveItem = false;
            hasSpecialNotice = false;
        }
    }

    public static void setItems(List<PayChannelList.PayChannel> items) {
        ActiveItemState.items = items;
        refreshFlags();
    }
}
