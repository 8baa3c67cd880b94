/*
 * Lists the payment channels a user can pick and tracks which one is chosen. The constructor adds
 * the rows in a fixed order: an optional balance row, Alipay, WeChat, then an optional remittance
 * row. It then marks the first row whose channel equals the passed-in type. bindView draws each
 * row from its selected flag and stores the row object in a view tag. onClick reads that tag back,
 * moves the selection to that row and redraws the list; getSelectedChannel reports the result.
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

/**
 * 支付方式选择适配器
 */
public class PayWayAdapter extends BaseListAdapter<PayWayAdapter.PayWay> implements View.OnClickListener {

  /**
   * This stays null until a constructor match or a click sets it.
   */
  private PayType              selectedChannel;
  private PayWay               selectedItem;

  public PayWayAdapter(Context context, PayType selected, boolean useBlackBean, boolean useIosRemittance) {
    super(context, ResourceUtil.getLayoutId(context, "ml_item_payway_list"));

    if (useBlackBean) {
      PayWay token = new PayWay(PayType.TYPE_BLACK_BEAN, String.format(ResourceUtil.getString3("ml_vcoin_balance"), AppConfig.getCurrencyName()),
          ResourceUtil.getDrawableId("ml_sel_vcoin_logo"));
      items.add(token);
    }

    PayWay alipay = new PayWay(PayType.TYPE_ZFB, ResourceUtil.getString3("ml_alipay"), ResourceUtil.getDrawableId("ml_sel_alipay_logo"));
    // The WeChat row's channel depends on whether AppConfig has a base URL: TYPE_WEIXIN_H5 if it
    // does, TYPE_WEIFUTONG_WEIXIN otherwise.
    PayWay weixin = new PayWay((AppConfig.hasBaseUrl() ? PayType.TYPE_WEIXIN_H5 : PayType.TYPE_WEIFUTONG_WEIXIN), ResourceUtil.getString3("ml_wechatPay"), ResourceUtil.getDrawableId("ml_sel_wechat_logo"));
    items.add(alipay);
    items.add(weixin);

    if (useIosRemittance) {
      PayWay remittance = new PayWay(PayType.TYPE_HANDWORK_REMITTANCE, ResourceUtil.getString3("ml_handwork_remittance"), ResourceUtil.getDrawableId("ml_sel_remittance_logo"));
      items.add(remittance);
    }

    // The break means only the first matching row is selected. If no row matches, nothing starts
    // selected.
    for (PayWay way : items) {
      if (way.getChannel() == selected) {
        way.setSelected(true);

        selectedChannel = way.getChannel();
        selectedItem = way;
        break;
      }
    }
  }

  @Override
  protected void bindView(View contentView, PayWay item, int position) {
    RelativeLayout llBg = (RelativeLayout) findCachedView(contentView, ResourceUtil.getIdResource("lyt_root"));
    TextView accountTextView = (TextView) findCachedView(contentView, ResourceUtil.getIdResource("tv_way"));
    ImageView selFlagIv = (ImageView) findCachedView(contentView, ResourceUtil.getIdResource("iv_selFlag"));
    ImageView paywayLogoIv = (ImageView) findCachedView(contentView, ResourceUtil.getIdResource("iv_paywayLogo"));

    paywayLogoIv.setImageResource(item.getIconResId());
    accountTextView.setText(item.getName());
    selFlagIv.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);

    paywayLogoIv.setSelected(item.isSelected());
    accountTextView.setSelected(item.isSelected());

    if (item.isSelected()) {
      contentView.setBackgroundResource(ResourceUtil.getDrawableId("ml_shape_paywaybtn_selected"));
    } else {
      contentView.setBackgroundResource(ResourceUtil.getDrawableId("ml_shape_rbtn_paywaybtn_normal"));
    }

    // The layout id doubles as the tag key, so onClick can get the row back with the same key.
    int id = ResourceUtil.getLayoutId(context, "ml_item_payway_list");
    contentView.setTag(id, item);

    // One adapter instance is the click listener for every row.
    contentView.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    int id = ResourceUtil.getLayoutId(context, "ml_item_payway_list");
    PayWay item = (PayWay) v.getTag(id);

    selectedChannel = item.getChannel();
    selectedItem = item;
    // Example: with rows balance, Alipay and WeChat, clicking WeChat sets only its flag and clears
    // the previous one. notifyDataSetChanged then rebinds the rows, which moves the highlight.
    for (PayWay it : items) {
      it.setSelected(it == item);
    }
    notifyDataSetChanged();
  }

  public PayType getSelectedChannel() {
    return selectedChannel;
  }

  /**
   * One selectable row, holding a channel, a label, an icon id and a selection flag that the
   * adapter changes.
   */
  public static class PayWay {

    private PayType channel;
    private String  name;
    private int     iconResId;
    private boolean isSelected;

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
      return isSelected;
    }

    public void setSelected(boolean selected) {
      isSelected = selected;
    }

    @Override public String toString() {
      return "PayWay{" +
          "payChannel=" + channel +
          ", paywayName='" + name + '\'' +
          ", ivResId=" + iconResId +
          ", isSelected=" + isSelected +
          '}';
    }
  }
}
