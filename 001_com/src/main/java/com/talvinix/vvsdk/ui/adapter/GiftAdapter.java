/*
 * Lists gift packs and handles claiming them and copying their codes. bindView sets up each row
 * from the item's subStatus, type, display text and enabled flag. subStatus 1 shows an active
 * claim button, 2 shows the gift code with a copy link, and 3 shows a disabled claim button.
 * onClick copies the code for items with subStatus 2, otherwise passes the item to the
 * GiftClickListener after a fast-click check, and then logs a label chosen from the item's type.
 */
package com.talvinix.vvsdk.ui.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.model.PayChannelList;
import com.talvinix.vvsdk.util.ClickGuard;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ToastUtil;

public class GiftAdapter extends BaseListAdapter<PayChannelList.PayChannel> implements View.OnClickListener {
    public interface GiftClickListener {
        void onGiftSelected(PayChannelList.PayChannel item);
    }

    /**
     * Set at construction; when null, a claim tap does nothing beyond logging the label.
     */
    private GiftClickListener listener;

    public GiftAdapter(Context context,
                       GiftClickListener listener) {
        super(context, ResourceUtil.getLayoutId(context, "ml_item_gift"));
        this.listener = listener;
    }

    @Override
    protected void bindView(View convertView, PayChannelList.PayChannel item, int pos) {
        TextView tvGiftTitle = findCachedView(convertView, ResourceUtil.getIdResource("tv_giftTitle"));
        TextView tvGiftContent = findCachedView(convertView, ResourceUtil.getIdResource("tv_giftContent"));
        TextView tvGiftCode = findCachedView(convertView, ResourceUtil.getIdResource("tv_giftCode"));
        TextView tvCopy = findCachedView(convertView, ResourceUtil.getIdResource("tv_copy"));
        TextView tvGetCondition = findCachedView(convertView, ResourceUtil.getIdResource("tv_getCondition"));
        TextView tvSoleDesc = findCachedView(convertView, ResourceUtil.getIdResource("tv_soleDesc"));
        View lytGiftFlag = findCachedView(convertView, ResourceUtil.getIdResource("lyt_giftFlag"));
        ImageView ivGiftFlag = findCachedView(convertView, ResourceUtil.getIdResource("iv_giftFlag"));
        Button btnGetGift = findCachedView(convertView, ResourceUtil.getIdResource("btn_getGift"));
        View lytGiftCode = findCachedView(convertView, ResourceUtil.getIdResource("lyt_giftCode"));

        tvGiftTitle.setText(item.getDescription());
        tvGiftContent.setText(item.getBadge());

        // subStatus 2 swaps the claim button for the code area; any other value shows the button
        // and hides the code.
        lytGiftCode.setVisibility(item.getSubStatus() == 2 ?
                View.VISIBLE : View.GONE);
        btnGetGift.setVisibility(item.getSubStatus() != 2 ?
                View.VISIBLE : View.GONE);
        // Type 1 shows no flag at all; the switch below picks the flag image for the other types.
        lytGiftFlag.setVisibility(item.getType() == 1 ? View.GONE : View.VISIBLE);
        //图标不同,道具不同
        switch (item.getType()) {
            case 4:
                ivGiftFlag.setImageResource(ResourceUtil.getDrawableId("ml_icon_gift_flag_vip"));
                break;

            case 3:
                ivGiftFlag.setImageResource(ResourceUtil.getDrawableId("ml_icon_gift_flag_prerogative"));
                break;
            case 5:
                ivGiftFlag.setImageResource(ResourceUtil.getDrawableId("ml_icon_gift_flag_union"));
                break;
            case 2:
                ivGiftFlag.setImageResource(ResourceUtil.getDrawableId("ml_icon_gift_flag_vv"));
                break;

            case 101:
                ivGiftFlag.setImageResource(ResourceUtil.getDrawableId("ml_icon_gift_flag_welfare"));
                break;

            default:
                // Unlisted types clear the image so a recycled row does not keep the previous
                // flag.
                ivGiftFlag.setImageDrawable(null);
                break;
        }
        //获取条件
        if (TextUtils.isEmpty(item.getDisplayText())) {
            // A null or empty condition hides the line, so a recycled row shows no stale text.
            tvGetCondition.setVisibility(View.GONE);
        } else {
            tvGetCondition.setVisibility(View.VISIBLE);
            tvGetCondition.setText(item.getDisplayText());
        }
        //独占
        tvSoleDesc.setVisibility(item.isEnabled() ? View.VISIBLE : View.GONE);

        switch (item.getSubStatus()) {
            case 1:
                btnGetGift.setText(ResourceUtil.getString3("ml_obtain"));
                btnGetGift.setTextColor(ResourceUtil.getColor3(context, "ml_text_color_common_lv1_white_a100"));
                btnGetGift.setBackgroundResource(ResourceUtil.getDrawableId("ml_shape_getgiftbtn_get"));
                // The tag set here is what onClick reads back to find the item.
                btnGetGift.setOnClickListener(this);
                btnGetGift.setTag(item);
                break;

            case 2:
                String num = ResourceUtil.getString3("ml_gift_num_colon") + " ";
                // The code line is the ml_gift_num_colon string, a space, then the item's codes.
                tvGiftCode.setText(num + item.getCodes());

                tvCopy.setOnClickListener(this);
                tvCopy.setTag(item);
                break;

            case 3:
                btnGetGift.setText(ResourceUtil.getString3("ml_obtain_none"));
                btnGetGift.setTextColor(Color.parseColor("#4DFFFFFF"));
                btnGetGift.setBackgroundResource(ResourceUtil.getDrawableId("ml_shape_getgiftbtn_unable"));
                // Removing the listener makes the button do nothing when tapped.
                btnGetGift.setOnClickListener(null);
                break;

            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        PayChannelList.PayChannel item = (PayChannelList.PayChannel) v.getTag();
        // Items with subStatus 2 are copied, not claimed again; this copy path does not go through
        // the fast-click guard.
        if (item.getSubStatus() == 2) {
            ClipboardManager cmb = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // The clipboard entry is labelled with the ml_paste_gift_code string and holds the raw
            // codes.
            cmb.setPrimaryClip(ClipData.newPlainText(ResourceUtil.getString3("ml_paste_gift_code"),
                    item.getCodes()));
            ToastUtil.showShort(ResourceUtil.getStringId("ml_other_18"));
        } else {
            // A rapid repeat tap returns here, before the label below, so it is neither passed on
            // nor logged.
            if (ClickGuard.isFastClick()) {
                return;
            }
            if (listener != null) {
                listener.onGiftSelected(item);
            }
        }

        // Runs after both copy and claim taps: types 101 and 201 log "9-10-1", and all other types
        // log "6-1-1".
        if (item.getType() == 101 ||
                item.getType() == 201) {
            //转卖福利点击
            SdkApi.getInstance().logLabel("9-10-1");
        } else {
            //礼包点击
            SdkApi.getInstance().logLabel("6-1-1");
        }
    }
}
