/*
 * Shows purchasable currency tiers as a single-choice list: tapping a row marks that item selected
 * and clears every other, and loading items preselects the first one. getSelected returns the
 * current choice to the caller.
 */
package com.talvinix.vvsdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvinix.vvsdk.model.BlackBeanList;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.util.CommonUtils;
import com.talvinix.vvsdk.util.ResourceUtil;

import java.util.List;

/**
 * 黑豆档位列表适配器
 */

public class BlackBeanAdapter extends BaseListAdapter<BlackBeanList.BlackBeanItem> implements View.OnClickListener {

    public BlackBeanAdapter(Context context) {
        super(context, ResourceUtil.getLayoutId(context, "ml_item_blackbeanlist"));
    }

    @Override
    protected void bindView(View convertView, BlackBeanList.BlackBeanItem data, int position) {
        TextView tv_number = findCachedView(convertView, ResourceUtil.getIdResource("tv_number"));
        TextView tv_price = findCachedView(convertView, ResourceUtil.getIdResource("tv_price"));
        ImageView iv_selFlag = findCachedView(convertView, ResourceUtil.getIdResource("iv_selFlag"));
        View lyt_root = findCachedView(convertView, ResourceUtil.getIdResource("lyt_root"));
        tv_number.setText(data.getTotalBlackBean() + AppConfig.getCurrencyName());
        tv_price.setText(String.format(tv_price.getText().toString(), CommonUtils.formatTwoDecimals(data.getPrice())));
        iv_selFlag.setVisibility(data.isSelected() ? View.VISIBLE : View.GONE);
        if (data.isSelected()) {
            lyt_root.setBackgroundResource(ResourceUtil.getDrawableId("ml_shape_recharge_item_btn_selected"));
        } else {
            lyt_root.setBackgroundResource(ResourceUtil.getDrawableId("ml_shape_recharge_item_btn_normal"));
        }
        tv_number.setSelected(data.isSelected());
        // The item is stored under the row layout's id as tag key, leaving the plain tag for
        // findCachedView's cache; onClick reads it back with the same key.
        convertView.setTag(ResourceUtil.getLayoutId(context, "ml_item_blackbeanlist"), data);
        convertView.setOnClickListener(this);
    }

    /**
     * Null until replaceItems loads a non-empty list or a row is tapped.
     */
    private BlackBeanList.BlackBeanItem selected = null;

    @Override
    public void onClick(View v) {
        BlackBeanList.BlackBeanItem blackBeanItem = (BlackBeanList.BlackBeanItem) v.getTag(ResourceUtil.getLayoutId("ml_item_blackbeanlist"));
        selected = blackBeanItem;
        for (BlackBeanList.BlackBeanItem temp : this.items) {
            // Items are matched by identity, so only the exact tapped object becomes selected.
            if (temp == blackBeanItem) {
                temp.setSelected(true);
            } else {
                temp.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }


    public BlackBeanList.BlackBeanItem getSelected() {
        return selected;
    }

    @Override
    public <K extends BlackBeanList.BlackBeanItem> void replaceItems(List<K> newItems) {
        super.replaceItems(newItems);
        // With an empty list nothing is preselected and selected keeps its previous value;
        // otherwise item 0 is flagged and becomes the selection.
        if (this.items != null && this.items.size() > 0) {
            this.items.get(0).setSelected(true);
            selected = this.items.get(0);
        }
    }
}
