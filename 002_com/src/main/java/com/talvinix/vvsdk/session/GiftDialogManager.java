/*
 * Tracks whether the player has a gift to claim, using a static list of channel sections and two
 * flags. checkGiftPopup fetches the gift list for the current user. When a gift is flagged, it
 * shows a tip popup and yields true if the user taps the tip and false if the popup is dismissed.
 * It also yields false when no gift is flagged or the request fails.
 */
package com.talvinix.vvsdk.session;

import android.widget.PopupWindow;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.h.model.TokenInfo;
import com.talvinix.vvsdk.model.ChannelSectionList;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;
import com.talvinix.vvsdk.ui.popup.TipPopup;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.tormevex.sdk.c.c.c.f;
import com.tormevex.sdk.c.c.f_2;
import com.tormevex.sdk.c.c.g_2;
import com.tormevex.sdk.c.c.h;
import com.tormevex.sdk.c.c.i;

import java.util.List;

public class GiftDialogManager {
    private static boolean hasGift = false;
    private static boolean hasCertificationGift = false;
    private static List<ChannelSectionList.ChannelSection> giftGroups;

    public static boolean hasAvailableGift() {
        return hasGift || hasCertificationGift;
    }

    public static void refreshGiftFlags() {
        // An item with id 1 in any section sets hasGift; hasCertificationGift is only cleared in
        // this method.
        if (giftGroups != null && giftGroups.size() > 0) {
            hasGift = false;
            hasCertificationGift = false;
            for (ChannelSectionList.ChannelSection section : giftGroups) {
                List<ChannelSectionList.ChannelSection.ChannelItem> items = section.getItems();
                if (items != null && items.size() > 0) {
                    for (ChannelSectionList.ChannelSection.ChannelItem item : items) {
                        if (item.getId() == 1) {
                            hasGift = true;
                        }
                    }
                }
            }
        } else {
            hasGift = false;
            hasCertificationGift = false;
        }
    }

    public static void setGiftGroups(List<ChannelSectionList.ChannelSection> giftGroups) {
        GiftDialogManager.giftGroups = giftGroups;
        refreshGiftFlags();
    }

    /**
     * Sets hasGift directly without touching giftGroups; a later setGiftGroups or refreshGiftFlags
     * recomputes it from the stored list.
     */
    public static void setGiftFlag(boolean hasGift) {
        GiftDialogManager.hasGift = hasGift;
    }

    public static f_2<Boolean> checkGiftPopup() {
        TokenInfo tokenInfo = new TokenInfo();
        // Requires a current account; its user id is sent as the token.
        tokenInfo.setToken(AccountManager.getCurrentAccount().getUserId());
        return SdkApi.getInstance().getGiftList(tokenInfo)
                .a(new f<List<ChannelSectionList.ChannelSection>, i<Boolean>>() {
                    @Override
                    public f_2<Boolean> a(List<ChannelSectionList.ChannelSection> channelSections) {
                        // The decision reads the static flags, not the channelSections passed in.
                        if (!hasAvailableGift()) {
                            return f_2.a(Boolean.valueOf(false));
                        }
                        return f_2.a(new h<Boolean>() {
                            @Override
                            public void a(final g_2<Boolean> emitter) {
                                TipPopup tipPopup = new TipPopup();
                                // With the close button hidden, the popup ends either by a tap on
                                // the tip, which yields true, or by another dismissal, which
                                // yields false.
                                tipPopup.hideCloseButton();
                                tipPopup.setClickListener(new TipPopup.TipClickListener() {
                                    @Override
                                    public void onTipClick(TipPopup from) {
                                        // The dismiss listener is removed before dismissing, so
                                        // closing the popup here does not also emit false after
                                        // the true.
                                        from.setOnDismissListener(null);
                                        from.dismiss();
                                        if (ChannelChecks.isThirdPartyChannel()) {
                                            // The user center is opened with argument 8 only for
                                            // third-party channels; true is emitted either way.
                                            AtyUserCenter.start(ActivityTracker.getGameActivity(), Integer.valueOf(8));
                                        }
                                        emitter.onNext(true);
                                    }
                                });
                                tipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        emitter.onNext(false);
                                    }
                                });
                                // The certification flag picks the certification wording;
                                // otherwise the generic new-gift text is shown.
                                if (hasCertificationGift) {
                                    // 检测到实名认证礼包，弹窗提醒用户领取
                                    tipPopup.show(ResourceUtil.getString3("ml_has_certification_gift_can_obtain"));
                                } else {
                                    tipPopup.show(ResourceUtil.getString3("ml_has_new_gift_can_obtain"));
                                }
                            }
                        }).b(com.tormevex.sdk.c.a.b.a.a());
                    }
                }).c(new f<Throwable, i<? extends Boolean>>() {
                    @Override
                    public i<? extends Boolean> a(Throwable throwable) {
                        // Any failure in fetching or showing is reported with an auto-detected
                        // type and turned into false, so callers never receive the error.
                        CrashReporter.reportError(throwable, null, null);
                        return f_2.a(Boolean.valueOf(false));
                    }
                });
    }
}
