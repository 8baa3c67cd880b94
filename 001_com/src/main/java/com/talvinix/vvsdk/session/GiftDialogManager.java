/*
 * Tracks whether the current account has gifts to claim and shows a one-tap tip popup about them.
 * setGiftGroups stores gift sections and recomputes the flags, and setGiftFlag overrides hasGift
 * directly. checkGiftPopup fetches the gift list and shows the popup on the main thread when a
 * flag is set. It emits true on a tap and false otherwise.
 */
package com.talvinix.vvsdk.session;

import android.widget.PopupWindow;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.model.ChannelSectionList.ChannelSection;
import com.talvinix.vvsdk.h.model.TokenInfo;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;
import com.talvinix.vvsdk.ui.popup.TipPopup;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.tormevex.sdk.rx.android.schedulers.Schedulers;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * 礼包弹框状态Manager
 */

public class GiftDialogManager {

    /**
     * Static state shared by every caller; hasAvailableGift is true when either flag is set.
     */
    private static List<ChannelSection> giftGroups;
    private static boolean hasGift;
    private static boolean hasCertificationGift;

    public static boolean hasAvailableGift(){
        return hasGift||hasCertificationGift;
    }


    /**
     * Sets hasGift when any entry in any section has id 1. Both flags are reset before the scan,
     * so values from a previous list do not carry over, and this scan never sets
     * hasCertificationGift to true. A null or empty group list clears both flags.
     */
    public static void refreshGiftFlags(){
        if (giftGroups != null && giftGroups.size()>0) {
            hasGift = false;
            hasCertificationGift = false;
            for (ChannelSection item : giftGroups) {
                List<ChannelSection.ChannelItem> entries = item.getItems();
                // Sections with a null or empty entry list are skipped.
                if(entries!=null&&entries.size()>0){
                    for(ChannelSection.ChannelItem entryItem:entries){
                        if(entryItem.getId()==1) {
                            hasGift = true;
                        }
                    }
                }
            }
        }else {
            hasGift = false;
            hasCertificationGift = false;
        }
    }

    public static void setGiftGroups(List<ChannelSection> groups) {
        giftGroups = groups;
        refreshGiftFlags();
    }

    public static void setGiftFlag(boolean flag){
        hasGift = flag;
    }

    /**
     * Needs a current account, whose user id is sent as the token. The flatMap does not read the
     * list emitted by getGiftList; the choice rests on the static flags as they stand when the
     * response arrives.
     */
    public static Observable<Boolean> checkGiftPopup() {
        TokenInfo tokenInfo = new TokenInfo();
        tokenInfo.setToken(AccountManager.getCurrentAccount().getUserId());
        return SdkApi.getInstance().getGiftList(tokenInfo)
                .flatMap(new Function<List<ChannelSection>, ObservableSource<Boolean>>() {
                    @Override
                    public Observable<Boolean> apply(List<ChannelSection> channelSections){
                        if (!hasAvailableGift()) {
                            return Observable.just(false);
                        }

                        // The popup is built and shown on the main thread through subscribeOn. The
                        // stream emits exactly once, from either the tap or the dismiss listener,
                        // and never completes.
                        return Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> emitter) {
                                final TipPopup tipPopup = new TipPopup();
                                tipPopup.hideCloseButton();
                                tipPopup.setClickListener(new TipPopup.TipClickListener() {
                                    @Override
                                    public void onTipClick(TipPopup popup) {
                                        // The dismiss listener is cleared before dismissing, so a
                                        // tap emits only true and not true followed by false.
                                        popup.setOnDismissListener(null);
                                        popup.dismiss();
                                        //特殊渠道打开用户中心
                                        if(ChannelChecks.isThirdPartyChannel()) {
                                            AtyUserCenter.start( ActivityTracker.getGameActivity(), 8);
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
                                // Picks the certification text when that flag is set, otherwise
                                // the general new-gift text.
                                if(hasCertificationGift){
                                    tipPopup.show(ResourceUtil.getString3("ml_has_certification_gift_can_obtain"));
                                }else {
                                    tipPopup.show(ResourceUtil.getString3("ml_has_new_gift_can_obtain"));
                                }
                            }
                        }).subscribeOn(Schedulers.mainThread());
                    }
                })
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends Boolean>>() {
                    @Override
                    public ObservableSource<? extends Boolean> apply(Throwable throwable) {
                        // Any failure is reported with no type, so CrashReporter classifies it,
                        // and the check resolves to false instead of erroring.
                        CrashReporter.reportError(throwable, null, null);
                        return Observable.just(false);
                    }
                });
    }
}
