/*
 * Fills the floating menu from the tab list built by SdkGlobals.TabConfig, using the application
 * context. Each row shows an icon, a title and a red dot whose source depends on the tab type.
 */
package com.talvinix.vvsdk.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvinix.vvsdk.model.MainConfig;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.GiftDialogManager;
import com.talvinix.vvsdk.session.SdkGlobals;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.Validator;
import com.talvinix.vvsdk.util.image.ImageLoader;

public class FlowAdapter extends BaseListAdapter<MainConfig.MenuItem> {
    public FlowAdapter() {
        super(SdkGlobals.TabConfig.buildTabs(), ResourceUtil.getLayoutId("ml_item_flow"));
    }

    @Override
    protected void bindView(View convertView, MainConfig.MenuItem item, int pos) {
        ImageView item_icon = (ImageView) findCachedView(convertView, ResourceUtil.getIdResource("iv_icon"));
        ImageView iv_red_flag = (ImageView) findCachedView(convertView, ResourceUtil.getIdResource("iv_red_flag"));
        TextView tv_desc = (TextView) findCachedView(convertView, ResourceUtil.getIdResource("tv_desc"));
        // Every branch sets the dot because rows are recycled. Type 7 follows the current
        // account's isAccountStateZero, type 8 follows GiftDialogManager.hasAvailableGift, and all
        // other types hide the dot. Type 7 needs a current account.
        if (item.getTabType() == 7) {
            iv_red_flag.setVisibility(AccountManager.getCurrentAccount().isAccountStateZero() ? View.VISIBLE : View.GONE);
        } else if (item.getTabType() == 8) {
            iv_red_flag.setVisibility(GiftDialogManager.hasAvailableGift() ? View.VISIBLE : View.GONE);
        } else {
            iv_red_flag.setVisibility(View.GONE);
        }

        // A display label that is an http URL is loaded through ImageLoader as the icon; otherwise
        // the icon is the drawable named by getSelectedIcon, when that name is not empty.
        if (Validator.isHttpUrl(item.getDisplayLabel())) {
            ImageLoader.getInstance().displayImage(item.getDisplayLabel(), item_icon, "ml_ic_question");
        } else {
            if (!TextUtils.isEmpty(item.getSelectedIcon())) {
                item_icon.setImageResource(ResourceUtil.getDrawableId(item.getSelectedIcon()));
            }
        }
        tv_desc.setText(item.getTitle());
    }

}
