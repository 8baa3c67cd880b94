/*
 * Lists the secondary tabs from the global tab configuration. Each row gets its icon from a
 * background task that builds a two-state drawable and applies it on the main thread. Because row
 * views are reused, the result is applied only if the icon view is still tagged with the same
 * item. Tab types 7 and 8 show a tip dot based on account or gift state. setSelectedIndex and
 * findIndexByType let callers mark a tab by position or by type.
 */
package com.talvinix.vvsdk.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.model.MainConfig;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.GiftDialogManager;
import com.talvinix.vvsdk.session.SdkGlobals;
import com.talvinix.vvsdk.ui.floating.ScreenUtil;
import com.talvinix.vvsdk.util.Pair;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.Validator;
import com.talvinix.vvsdk.util.image.ImageLoader;
import com.tormevex.sdk.rx.android.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import com.tormevex.sdk.provider.ServiceProviders;

public class UserCenterTabAdapter extends BaseListAdapter<MainConfig.MenuItem> {

    /**
     * Converts 28 dp to pixels once per adapter; this is the width and height used to load remote
     * icons.
     */
    private int iconSize = ScreenUtil.dp2px(28.0F);

    public UserCenterTabAdapter() {
        super(SdkGlobals.TabConfig.getSecondaryTabs(), ResourceUtil.getLayoutId("ml_item_usercenter_tab"));
    }

    @Override
    protected void bindView(View convertView, MainConfig.MenuItem item, int position) {
        final ImageView ivIcon = findCachedView(convertView, ResourceUtil.getIdResource("iv_icon"));
        final ImageView ivTip = findCachedView(convertView, ResourceUtil.getIdResource("iv_tip"));
        final TextView tvDesc = findCachedView(convertView, ResourceUtil.getIdResource("tv_desc"));
        // The item is tagged before the async load starts, so the later check can tell whether the
        // view has been rebound to another item in the meantime.
        ivIcon.setTag(item);
        Observable.just(item).subscribeOn(ServiceProviders.getSecondaryService()).map(new Function<MainConfig.MenuItem, Pair<MainConfig.MenuItem, StateListDrawable>>() {
                    @Override
                    public Pair<MainConfig.MenuItem, StateListDrawable> apply(MainConfig.MenuItem menuItem) {
                        final Pair<MainConfig.MenuItem, StateListDrawable> pair = new Pair<>();
                        Drawable normalDrawable;
                        Drawable selectedDrawable;
                        // When the display label is an http URL, both states come from images
                        // loaded at iconSize, with the question-mark drawable id passed to the
                        // loader. The label gives the normal image and the display label gives the
                        // selected image.
                        if (Validator.isHttpUrl(menuItem.getDisplayLabel())) {
                            final Bitmap normal = ImageLoader.getInstance().load(ActivityTracker.getApplication(), menuItem.getLabel(), iconSize, iconSize, ResourceUtil.getDrawableId("ml_ic_question"));
                            final Bitmap selected = ImageLoader.getInstance().load(ActivityTracker.getApplication(), menuItem.getDisplayLabel(), iconSize, iconSize, ResourceUtil.getDrawableId("ml_ic_question"));
                            normalDrawable = new BitmapDrawable(ResourceUtil.getResources2((Context) null), normal);
                            selectedDrawable = new BitmapDrawable(ResourceUtil.getResources2((Context) null), selected);
                        } else if (TextUtils.isEmpty(menuItem.getSelectedIcon()) || TextUtils.isEmpty(menuItem.getBadge())) {
                            normalDrawable = ResourceUtil.getDrawable2("ml_ic_question");
                            selectedDrawable = normalDrawable;
                        } else {
                            // Otherwise the badge name gives the normal drawable and the
                            // selected-icon name gives the selected drawable.
                            normalDrawable = ResourceUtil.getDrawable2(menuItem.getBadge());
                            selectedDrawable = ResourceUtil.getDrawable2(menuItem.getSelectedIcon());
                        }
                        final StateListDrawable stateListDrawable = new StateListDrawable();
                        // The negative attribute means "not selected". The two states exclude each
                        // other, so their order in the StateListDrawable does not matter.
                        stateListDrawable.addState(new int[] { -android.R.attr.state_selected }, normalDrawable);
                        stateListDrawable.addState(new int[] { android.R.attr.state_selected }, selectedDrawable);
                        pair.set(menuItem, stateListDrawable);
                        return pair;
                    }
                }).observeOn(Schedulers.mainThread())
                .doOnNext(new Consumer<Pair<MainConfig.MenuItem, StateListDrawable>>() {
                    @Override
                    public void accept(Pair<MainConfig.MenuItem, StateListDrawable> pair) {
                        // Identity comparison drops results for views that now show another item,
                        // so a slow load cannot overwrite a newer icon.
                        if (pair.getFirst() == ivIcon.getTag()) {
                            ivIcon.setImageDrawable(pair.getSecond());
                        }
                    }
                })
                .subscribe(new ApiSubscriber());
        // Type 7 shows the dot when the current account's state is zero, and type 8 shows it when
        // a gift is available. All other types always hide it, which also clears a dot left over
        // from an earlier binding.
        if (item.getTabType() == 7) {
            ivTip.setVisibility(AccountManager.getCurrentAccount().isAccountStateZero() ? View.VISIBLE : View.GONE);
        } else if (item.getTabType() == 8) {
            ivTip.setVisibility(GiftDialogManager.hasAvailableGift() ? View.VISIBLE : View.GONE);
        } else {
            ivTip.setVisibility(View.GONE);
        }
        tvDesc.setText(item.getTitle());
        // The icon and text take their selected state from isVisible(), which switches the icon
        // between its two drawables.
        ivIcon.setSelected(item.isVisible());
        tvDesc.setSelected(item.isVisible());
    }

    /**
     * Marks only the given position. For example, index 2 sets item 2 and clears all the others.
     * Null or an out-of-range index clears every item. The null check runs before the Integer is
     * unboxed, so null cannot throw.
     */
    public void setSelectedIndex(Integer selectedIndex) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(selectedIndex != null && i == selectedIndex);
        }
        notifyDataSetInvalidated();
    }

    /**
     * Returns the position of the first tab with the given type, or null if there is none. The
     * boxed result can be passed straight to setSelectedIndex.
     */
    public Integer findIndexByType(int type) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getTabType() == type) {
                return i;
            }
        }
        return null;
    }

    public void clearSelection() {
        // Passing null clears every tab's selected flag and rebinds the visible rows.
        setSelectedIndex(null);
    }

}
