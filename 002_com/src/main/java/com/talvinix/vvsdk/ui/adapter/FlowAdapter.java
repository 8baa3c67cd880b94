/*
 * Fills the floating window's menu grid from SdkGlobals.TabConfig.buildTabs, showing each tab's
 * title, an icon from a URL or a drawable name, and a red dot for two tab types.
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
import com.talvinix.vvsdk.util.Validator;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.image.ImageLoader;

/**
 * 悬浮窗适配器
 */

public class FlowAdapter extends BaseListAdapter<MainConfig.MenuItem> {

    public FlowAdapter() {
        super(SdkGlobals.TabConfig.buildTabs(), ResourceUtil.getLayoutId("ml_item_flow"));
    }

    @Override
    protected void bindView(View convertView, MainConfig.MenuItem data, int position) {
        ImageView iv_icon = findCachedView(convertView, ResourceUtil.getIdResource("iv_icon"));
        ImageView iv_red_flag = findCachedView(convertView, ResourceUtil.getIdResource("iv_red_flag"));
        TextView tv_desc = findCachedView(convertView, ResourceUtil.getIdResource("tv_desc"));
        // Tab type 7 follows the current account's red flag and type 8 follows whether a gift is
        // available; all other types hide the dot.
        if (data.getTabType() == 7) {
            iv_red_flag.setVisibility(AccountManager.getCurrentAccount().hasRedFlag() ? View.VISIBLE : View.GONE);
        } else if (data.getTabType() == 8) {
            iv_red_flag.setVisibility(GiftDialogManager.hasAvailableGift() ? View.VISIBLE : View.GONE);
        } else {
            iv_red_flag.setVisibility(View.GONE);
        }

        ///界面上显示为图片的，必须是http开头
        if (Validator.isHttpUrl(data.getDisplayLabel())) {
            ImageLoader.getInstance().loadImage(data.getDisplayLabel(), iv_icon, "ml_ic_question");
        } else if (!TextUtils.isEmpty(data.getSelectedIcon())) {
            iv_icon.setImageResource(ResourceUtil.getDrawableId(data.getSelectedIcon()));
        }
        tv_desc.setText(data.getTitle());
    }
}
