/*
 * Builds the payment option list in a fixed order: an optional balance entry, Alipay, WeChat, and
 * an optional manual remittance entry. It preselects the option whose channel matches the
 * constructor argument. Tapping a row moves the selection to that row and redraws the list. Each
 * option keeps its own selected flag, and bindView reads that flag to style the row.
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

public class PayWayAdapter extends BaseListAdapter<PayWayAdapter.PayWay> implements View.OnClickListener {

    /**
     * One payment option. Its selected flag is the only mutable field, and the adapters in this
     * document set it to mark the chosen row.
     */
    public static class PayWay {

        private PayType channel;

        private String name;

        private int iconResId;

        private boolean selected;

        PayWay(PayType channel, String name, int iconResId) {
            this.channel = channel;
            this.name = name;
            this.iconResId = iconResId;
        }

        public PayType getChannel() {
            return channel;
        }

        public String getName() {
            return name;
        }

        public int getIconResId() {
            return iconResId;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public String toString() {
            return "PayWay{" +
                    "payChannel=" + channel +
                    ", paywayName='" + name + '\'' +
                    ", ivResId=" + iconResId +
                    ", isSelected=" + selected +
                    '}';
        }

    }

    /**
     * Stays null until the constructor finds a matching channel or a row is tapped.
     */
    private PayType selectedChannel;

    private PayWay selectedItem;

    public PayWayAdapter(Context context, PayType channel, boolean enableLeBean, boolean handworkFlag) {
        super(context, ResourceUtil.getLayoutId(context, "ml_item_payway_list"));
        // The balance row is labelled by filling the currency name into the localized format
        // string.
        if (enableLeBean) {
            PayWay blackBean = new PayWay(PayType.TYPE_BLACK_BEAN, String.format
                    (ResourceUtil.getString3("ml_vcoin_balance"), AppConfig.getCurrencyName()), ResourceUtil.getDrawableId("ml_sel_vcoin_logo"));
            items.add(blackBean);
        }
        PayWay zfb = new PayWay(PayType.TYPE_ZFB, ResourceUtil.getString3("ml_alipay"), ResourceUtil.getDrawableId("ml_sel_alipay_logo"));
        // The WeChat row uses the H5 channel when a base URL is configured and the other WeChat
        // channel when it is not, so callers must pass the same channel to get it preselected.
        PayWay wechatH5 = new PayWay(AppConfig.hasBaseUrl() ? PayType.TYPE_WEIXIN_H5 : PayType.TYPE_WEIFUTONG_WEIXIN, ResourceUtil.getString3("ml_wechatPay"),
                ResourceUtil.getDrawableId("ml_sel_wechat_logo"));
        items.add(zfb);
        items.add(wechatH5);
        if (handworkFlag) {
            PayWay handworkRemittance = new PayWay(PayType.TYPE_HANDWORK_REMITTANCE, ResourceUtil.getString3("ml_handwork_remittance"),
                    ResourceUtil.getDrawableId("ml_sel_remittance_logo"));
            items.add(handworkRemittance);
        }
        // Only the first matching option is selected. If the channel is absent, for example the
        // balance type while enableLeBean is false, nothing is preselected and getSelectedChannel
        // returns null.
        for (PayWay payWay : items) {
            if (payWay.getChannel() == channel) {
                payWay.setSelected(true);
                this.selectedChannel = payWay.getChannel();
                this.selectedItem = payWay;
                break;
            }
        }
    }

    @Override
    protected void bindView(View convertView, PayWay item, int position) {
        RelativeLayout lytRoot = findCachedView(convertView, ResourceUtil.getIdResource("lyt_root"));
        TextView tvPayWay = findCachedView(convertView, ResourceUtil.getIdResource("tv_way"));
        ImageView ivSelFlag = findCachedView(convertView, ResourceUtil.getIdResource("iv_selFlag"));
        ImageView ivPayWayLogo = findCachedView(convertView, ResourceUtil.getIdResource("iv_paywayLogo"));
        ivPayWayLogo.setImageResource(item.iconResId);
        tvPayWay.setText(item.name);
        // The selected flag controls the check mark, the selected state of the logo and text, and
        // the background shape together.
        ivSelFlag.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        ivPayWayLogo.setSelected(item.isSelected());
        tvPayWay.setSelected(item.isSelected());
        if (item.isSelected()) {
            convertView.setBackgroundResource(ResourceUtil.getDrawableId("ml_shape_paywaybtn_selected"));
        } else {
            convertView.setBackgroundResource(ResourceUtil.getDrawableId("ml_shape_rbtn_paywaybtn_normal"));
        }
        // The item is stored under a key equal to the row layout's resource id, so onClick can get
        // back the PayWay behind the tapped view.
        convertView.setTag(ResourceUtil.getLayoutId(context, "ml_item_payway_list"), item);
        // The adapter is the click listener for every row, so all taps go through onClick.
        convertView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final PayWay payWay = (PayWay) v.getTag(ResourceUtil.getLayoutId(context, "ml_item_payway_list"));
        this.selectedChannel = payWay.getChannel();
        this.selectedItem = payWay;
        for (PayWay item : items) {
            // Reference comparison clears every other option, so at most one option stays
            // selected.
            item.setSelected(item == payWay);
        }
        // Rows only show the new selection after this refresh rebinds them.
        notifyDataSetChanged();
    }

    public PayType getSelectedChannel() {
        return selectedChannel;
    }

}
