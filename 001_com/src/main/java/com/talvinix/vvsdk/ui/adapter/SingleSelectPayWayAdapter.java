/*
 * Offers the same payment options, in the same order, as PayWayAdapter, but with a different row
 * layout and no click handling of its own. The selection changes only through setSelectedWay. That
 * method updates each option's selected flag and does not refresh the list, so rows show a change
 * only when they are next bound.
 */
package com.talvinix.vvsdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvinix.vvsdk.pay.PayType;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.util.ResourceUtil;

public class SingleSelectPayWayAdapter extends BaseListAdapter<PayWayAdapter.PayWay> {

    private PayWayAdapter.PayWay selectedWay;

    /**
     * By default Alipay is preselected and there is no balance or remittance row.
     */
    public SingleSelectPayWayAdapter(Context context) {
        this(context, PayType.TYPE_ZFB, false, false);
    }

    public SingleSelectPayWayAdapter(Context context, PayType channel, boolean enableLeBean, boolean handworkFlag) {
        super(context, ResourceUtil.getLayoutId(context, "ml_item_single_sel_payway_list"));
        if (enableLeBean) {
            PayWayAdapter.PayWay blackBean = new PayWayAdapter.PayWay(PayType.TYPE_BLACK_BEAN, String.format
                    (ResourceUtil.getString3("ml_vcoin_balance"), AppConfig.getCurrencyName()), ResourceUtil.getDrawableId("ml_sel_vcoin_logo"));
            items.add(blackBean);
        }
        PayWayAdapter.PayWay zfb = new PayWayAdapter.PayWay(PayType.TYPE_ZFB, ResourceUtil.getString3("ml_alipay"), ResourceUtil.getDrawableId("ml_sel_alipay_logo"));
        PayWayAdapter.PayWay wechatH5 = new PayWayAdapter.PayWay(AppConfig.hasBaseUrl() ? PayType.TYPE_WEIXIN_H5 : PayType.TYPE_WEIFUTONG_WEIXIN, ResourceUtil.getString3("ml_wechatPay"), ResourceUtil.getDrawableId("ml_sel_wechat_logo"));
        items.add(zfb);
        items.add(wechatH5);
        if (handworkFlag) {
            PayWayAdapter.PayWay handworkRemittance = new PayWayAdapter.PayWay(PayType.TYPE_HANDWORK_REMITTANCE, ResourceUtil.getString3("ml_handwork_remittance"), ResourceUtil.getDrawableId("ml_sel_remittance_logo"));
            items.add(handworkRemittance);
        }
        // If no option matches the channel, selectedWay stays null and getSelectedChannel will
        // throw a NullPointerException.
        for (PayWayAdapter.PayWay payWay : items) {
            if (payWay.getChannel() == channel) {
                payWay.setSelected(true);
                this.selectedWay = payWay;
                break;
            }
        }
    }

    @Override
    protected void bindView(View convertView, PayWayAdapter.PayWay item, int position) {
        RelativeLayout lytRoot = findCachedView(convertView, ResourceUtil.getIdResource("lyt_root"));
        TextView tvPayWay = findCachedView(convertView, ResourceUtil.getIdResource("tv_way"));
        ImageView ivSelFlag = findCachedView(convertView, ResourceUtil.getIdResource("iv_selFlag"));
        ImageView ivPayWayLogo = findCachedView(convertView, ResourceUtil.getIdResource("iv_paywayLogo"));
        ivPayWayLogo.setImageResource(item.getIconResId());
        tvPayWay.setText(item.getName());
        // Here the selection is shown only through the selected state of the flag image; the row
        // background is left unchanged.
        ivSelFlag.setSelected(item.isSelected());
        // The tag key is the resource id of the PayWayAdapter row layout, not this adapter's
        // layout, so code reading the tag must use that id.
        convertView.setTag(ResourceUtil.getLayoutId(context, "ml_item_payway_list"), item);
    }

    public PayType getSelectedChannel() {
        // Throws a NullPointerException when nothing has been selected.
        return selectedWay.getChannel();
    }

    public PayWayAdapter.PayWay getSelectedWay() {
        return selectedWay;
    }

    /**
     * Marks the option as selected only if it is the same object as one in the list; a PayWay that
     * is not in the list deselects every row but is still stored. Callers must refresh the list
     * for rows to redraw.
     */
    public void setSelectedWay(PayWayAdapter.PayWay wayToUse) {
        this.selectedWay = wayToUse;
        for (PayWayAdapter.PayWay item : items) {
            item.setSelected(item == wayToUse);
        }
    }

}
