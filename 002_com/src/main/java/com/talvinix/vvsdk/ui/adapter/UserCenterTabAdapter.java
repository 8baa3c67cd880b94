/*
 * Fills the user-center tab list from the secondary tab config. For each row, bindView starts a
 * background job that builds a two-state icon drawable from remote images, from named drawables,
 * or from a fallback question icon. The drawable is applied on the main thread only if the icon
 * view still carries the same item tag. The tip dot depends on the tab type. Selection is stored
 * in each item's visible flag: setSelectedIndex rewrites it for all items, and bindView applies it
 * to the icon and the label.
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
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.Pair;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.Validator;
import com.talvinix.vvsdk.util.image.ImageLoader;
import com.tormevex.sdk.rx.android.schedulers.Schedulers;
import com.tormevex.sdk.rx.core.Observable;
import com.tormevex.sdk.rx.core.functions.ActionConsumer;
import com.tormevex.sdk.rx.core.functions.Func1;
import com.tormevex.sdk.provider.ServiceProviders;

/**
 * 个人中心 tab 适配器
 */
public class UserCenterTabAdapter extends BaseListAdapter<MainConfig.MenuItem> {

  /**
   * 28 dp in pixels, used as both the width and the height of remote icon bitmaps.
   */
  private int iconSize;

  public UserCenterTabAdapter() {
    super(SdkGlobals.TabConfig.getSecondaryTabs(), ResourceUtil.getLayoutId("ml_item_usercenter_tab"));
    iconSize = AppUtils2.dpToPx(28.0F);
  }

  @Override
  protected void bindView(View view, final MainConfig.MenuItem item, int position) {
    final ImageView icon = (ImageView) findCachedView(view, ResourceUtil.getIdResource("iv_icon"));
    ImageView tip = (ImageView) findCachedView(view, ResourceUtil.getIdResource("iv_tip"));
    TextView desc = (TextView) findCachedView(view, ResourceUtil.getIdResource("tv_desc"));

    // The tag is set before the async load starts. If the view is rebound to another item, the
    // identity check at 393 drops the late result for the old item.
    icon.setTag(item);
    // Icons are loaded off the main thread and only applied if the view still shows the same item
    Observable.just(item).subscribeOn(ServiceProviders.getSecondaryService()).map(new Func1<MainConfig.MenuItem, Pair<MainConfig.MenuItem, StateListDrawable>>() {
      @Override public Pair<MainConfig.MenuItem, StateListDrawable> call(MainConfig.MenuItem menuItem) {
        Drawable nor;
        Drawable sel;

        Pair<MainConfig.MenuItem, StateListDrawable> pair = new Pair<>();
        // When the display label is an http URL, both states are loaded as bitmaps at iconSize,
        // with the question icon id passed as the placeholder.
        if (Validator.isHttpUrl(menuItem.getDisplayLabel())) {
          Bitmap selBitmap = ImageLoader.getInstance().loadBitmap(ActivityTracker.getApplication(), menuItem.getLabel(), iconSize, iconSize, ResourceUtil.getDrawableId("ml_ic_question"));
          Bitmap norBitmap = ImageLoader.getInstance().loadBitmap(ActivityTracker.getApplication(), menuItem.getDisplayLabel(), iconSize, iconSize, ResourceUtil.getDrawableId("ml_ic_question"));
          nor = new BitmapDrawable(ResourceUtil.getResources2((Context) null), selBitmap);
          sel = new BitmapDrawable(ResourceUtil.getResources2((Context) null), norBitmap);
        } else if (!TextUtils.isEmpty(menuItem.getSelectedIcon()) && !TextUtils.isEmpty(menuItem.getBadge())) {
          nor = ResourceUtil.getDrawable2(menuItem.getBadge());
          sel = ResourceUtil.getDrawable2(menuItem.getSelectedIcon());
        } else {
          nor = ResourceUtil.getDrawable2("ml_ic_question");
          sel = nor;
        }

        StateListDrawable drawable = new StateListDrawable();
        // The negated state matches views that are not selected. The setSelected call at 408
        // therefore picks which image shows.
        drawable.addState(new int[]{-android.R.attr.state_selected}, nor);
        drawable.addState(new int[]{android.R.attr.state_selected}, sel);
        pair.set(menuItem, drawable);
        return pair;
      }
    }).observeOn(Schedulers.mainThread()).doOnNext(new ActionConsumer<Pair<MainConfig.MenuItem, StateListDrawable>>() {
      @Override public void call(Pair<MainConfig.MenuItem, StateListDrawable> pair) {
        if (pair.getFirst() == icon.getTag()) {
          icon.setImageDrawable(pair.getSecond());
        }
      }
    }).subscribe(new ApiSubscriber());

    // Tab type 7 shows the dot from the current account's new-tip flag, and type 8 shows it when a
    // gift is available. All other types hide it.
    if (item.getTabType() == 7) {
      tip.setVisibility(AccountManager.getCurrentAccount().hasNewTip() ? View.VISIBLE : View.GONE);
    } else if (item.getTabType() == 8) {
      tip.setVisibility(GiftDialogManager.hasAvailableGift() ? View.VISIBLE : View.GONE);
    } else {
      tip.setVisibility(View.GONE);
    }

    desc.setText(item.getTitle());
    icon.setSelected(item.isVisible());
    desc.setSelected(item.isVisible());
  }

  /**
   * A null index clears every item. Example: index 2 over four items flags only item 2.
   * notifyDataSetInvalidated then rebinds all rows.
   */
  public void setSelectedIndex(Integer selectedIndex) {
    for (int i = 0; i < items.size(); i++) {
      boolean selected = selectedIndex != null
          && i == selectedIndex;
      MainConfig.MenuItem item = items.get(i);
      item.setVisible(selected);
    }
    notifyDataSetInvalidated();
  }

  /**
   * Returns the first index with the given type, or null if none has it. A null result passed to
   * setSelectedIndex clears the selection.
   */
  public Integer findIndexByType(int tabType) {
    for (int i = 0; i < items.size(); i++) {
      MainConfig.MenuItem item = items.get(i);
      if (item.getTabType() == tabType) {
        return i;
      }
    }
    return null;
  }

  /**
   * Passing null makes every item unselected.
   */
  public void clearSelection() {
    setSelectedIndex(null);
  }
}
