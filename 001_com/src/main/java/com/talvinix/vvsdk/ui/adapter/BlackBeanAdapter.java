/*
 * Shows purchasable bean amounts with prices and tracks one selected item. The list starts empty;
 * the one-argument replaceItems fills it and selects the first entry. A row tap marks the tapped
 * item selected, clears the flag on every other item and redraws. getSelected returns the item
 * chosen last.
 */
package com.talvinix.vvsdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvinix.vvsdk.model.BlackBeanList;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.ResourceUtil;

import java.util.List;

public class BlackBeanAdapter extends BaseListAdapter<BlackBeanList.BlackBeanItem> implements View.OnClickListener {
    /**
     * Null until a non-empty replaceItems or a row tap sets it.
     */
    private BlackBeanList.BlackBeanItem selected = null;

    public BlackBeanAdapter(Context context) {
        super(context, ResourceUtil.getLayoutId(context, "ml_item_blackbeanlist"));
    }

    @Override
    protected void bindView(View convertView, BlackBeanList.BlackBeanItem item, int pos) {
        TextView tvNumber = findCachedView(convertView, ResourceUtil.getIdResource("tv_number"));
        TextView tvPrice = findCachedView(convertView, ResourceUtil.getIdResource("tv_price"));
        ImageView ivSelFlag = findCachedView(convertView, ResourceUtil.getIdResource("iv_selFlag"));
        View root = findCachedView(convertView, ResourceUtil.getIdResource("lyt_root"));

        tvNumber.setText(item.getTotalBlackBean() + AppConfig.getCurrencyName());
        // The price, formatted to two decimals, is put into the pattern held in tvPrice's current
        // text.
        tvPrice.setText(String.format(tvPrice.getText().toString(), AppUtils2.formatTwoDecimals(item.getPrice())));
        ivSelFlag.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        if (item.isSelected()) {
            root.setBackgroundResource(ResourceUtil.getDrawableId("ml_shape_recharge_item_btn_selected"));
        } else {
            root.setBackgroundResource(ResourceUtil.getDrawableId("ml_shape_recharge_item_btn_normal"));
        }
        tvNumber.setSelected(item.isSelected());
        // Stored under a keyed tag, the layout's resource id, so the plain tag that holds the
        // findCachedView cache stays intact; onClick reads the same key.
        convertView.setTag(
                ResourceUtil.getLayoutId(context, "ml_item_blackbeanlist"), item);
        convertView.setOnClickListener(this);
    }

    public BlackBeanList.BlackBeanItem getSelected() {
        return selected;
    }

    @Override
    public void onClick(View v) {
        BlackBeanList.BlackBeanItem item = (BlackBeanList.BlackBeanItem) v.getTag(ResourceUtil.getLayoutId("ml_item_blackbeanlist"));
        selected = item;
        for (BlackBeanList.BlackBeanItem i : items) {
            // Compared by reference, so only the exact object from the tapped row stays selected.
            i.setSelected(i == item);
        }
        notifyDataSetChanged();
    }

    /**
     * Only this one-argument form applies the default; the inherited two-argument replaceItems
     * selects nothing.
     */
    @Override
    public <K extends BlackBeanList.BlackBeanItem> void replaceItems(List<K> items) {
        super.replaceItems(items);
        // 默认选中第一项
        if (this.items != null && this.items.size() > 0) {
            this.items.get(0).setSelected(true);
            selected = this.items.get(0);
        }
    }
}
