/*
 * Lists gift packs and drives each row from its status: status 1 shows an active claim button,
 * status 2 hides the button and shows the gift code with a copy action, status 3 shows a disabled
 * button. Claim clicks go through a fast-click guard to GiftClickListener, copy clicks put the
 * code on the clipboard, and both then log a label through SdkApi.logLabel chosen by gift type.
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

/**
 * 礼包适配器
 */

public class GiftAdapter extends BaseListAdapter<PayChannelList.PayChannel> implements View.OnClickListener {

    private GiftClickListener listener;

    /**
     * The listener may be null; claims then only log their label.
     */
    public GiftAdapter(Context context, GiftClickListener listener) {
        super(context, ResourceUtil.getLayoutId(context, "ml_item_gift"));
        this.listener = listener;
    }

    @Override
    protected void bindView(View convertView, PayChannelList.PayChannel data, int position) {
        TextView tv_giftTitle = findCachedView(convertView, ResourceUtil.getIdResource("tv_giftTitle"));
        TextView tv_giftContent = findCachedView(convertView, ResourceUtil.getIdResource("tv_giftContent"));
        TextView tv_giftCode = findCachedView(convertView, ResourceUtil.getIdResource("tv_giftCode"));
        TextView tv_copy = findCachedView(convertView, ResourceUtil.getIdResource("tv_copy"));
        TextView tv_getCondition = findCachedView(convertView, ResourceUtil.getIdResource("tv_getCondition"));
        TextView tv_soleDesc = findCachedView(convertView, ResourceUtil.getIdResource("tv_soleDesc"));
        View lyt_giftFlag = findCachedView(convertView, ResourceUtil.getIdResource("lyt_giftFlag"));
        ImageView iv_giftFlag = findCachedView(convertView, ResourceUtil.getIdResource("iv_giftFlag"));
        Button btn_getGift = findCachedView(convertView, ResourceUtil.getIdResource("btn_getGift"));
        View lyt_giftCode = findCachedView(convertView, ResourceUtil.getIdResource("lyt_giftCode"));
        tv_giftTitle.setText(data.getTitle());
        tv_giftContent.setText(data.getContent());
        // Status 2 sets both visibilities together, so exactly one of the code area and the claim
        // button is shown.
        lyt_giftCode.setVisibility(data.getStatus() == 2 ? View.VISIBLE : View.GONE);
        btn_getGift.setVisibility(data.getStatus() == 2 ? View.GONE : View.VISIBLE);
        // Gift type 1 hides the badge; types 2, 3, 4, 5 and 101 pick a badge drawable, and any
        // other type clears the image so a recycled row shows no stale badge.
        lyt_giftFlag.setVisibility((data.getGiftType() == 1) ? View.GONE : View.VISIBLE);
        switch (data.getGiftType()) {
            case 2:
                iv_giftFlag.setImageResource(ResourceUtil.getDrawableId("ml_icon_gift_flag_vv"));
                break;
            case 3:
                iv_giftFlag.setImageResource(ResourceUtil.getDrawableId("ml_icon_gift_flag_prerogative"));
                break;
            case 4:
                iv_giftFlag.setImageResource(ResourceUtil.getDrawableId("ml_icon_gift_flag_vip"));
                break;
            case 5:
                iv_giftFlag.setImageResource(ResourceUtil.getDrawableId("ml_icon_gift_flag_union"));
                break;
            case 101:
                iv_giftFlag.setImageResource(ResourceUtil.getDrawableId("ml_icon_gift_flag_welfare"));
                break;
            default:
                iv_giftFlag.setImageDrawable(null);
                break;
        }
        // Visibility is set in both branches because rows are recycled and may carry a previous
        // item's state.
        if (TextUtils.isEmpty(data.getCondition())) {
            tv_getCondition.setVisibility(View.GONE);
        } else {
            tv_getCondition.setVisibility(View.VISIBLE);
            tv_getCondition.setText(data.getCondition());
        }
        tv_soleDesc.setVisibility(data.isSole() ? View.VISIBLE : View.GONE);
        // Any other status leaves the button's text, colour and listener as they are.
        switch (data.getStatus()) {
            case 1: {
                btn_getGift.setText(ResourceUtil.getString("ml_obtain"));
                btn_getGift.setTextColor(ResourceUtil.getColor(context, "ml_text_color_common_lv1_white_a100"));
                btn_getGift.setBackgroundResource(ResourceUtil.getDrawableId("ml_shape_getgiftbtn_get"));
                // The item is tagged on the button so onClick can read it back.
                btn_getGift.setOnClickListener(this);
                btn_getGift.setTag(data);
                break;
            }
            case 2: {
                tv_giftCode.setText(ResourceUtil.getString("ml_gift_num_colon") + " " + data.getGiftCode());
                tv_copy.setOnClickListener(this);
                tv_copy.setTag(data);
                break;
            }
            case 3: {
                btn_getGift.setText(ResourceUtil.getString("ml_obtain_none"));
                btn_getGift.setTextColor(Color.parseColor("#4DFFFFFF"));
                btn_getGift.setBackgroundResource(ResourceUtil.getDrawableId("ml_shape_getgiftbtn_unable"));
                // Clearing the listener keeps a recycled row from claiming an exhausted gift.
                btn_getGift.setOnClickListener(null);
                break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        PayChannelList.PayChannel i = (PayChannelList.PayChannel) v.getTag();
        // The branch follows the tapped item's own status, not which view was tapped; for status 2
        // items only tv_copy gets a listener.
        if (i.getStatus() == 2) {
            // 复制
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText(ResourceUtil.getString("ml_paste_gift_code"), i.getGiftCode());
            cm.setPrimaryClip(mClipData);
            ToastUtil.showShort(ResourceUtil.getStringId("ml_other_18"));
        } else {
            // The guard applies only to claiming; copies are not throttled, and a claim dropped by
            // the guard also skips the label logging below.
            if (ClickGuard.isFastClick()) {
                return;
            }
            // 领取
            if (listener != null) {
                listener.onGiftSelected(i);
            }
        }
        // Gift types 101 and 201 log label 9-10-1 and all others 6-1-1, for copies and claims
        // alike.
        if (i.getGiftType() == 101 || i.getGiftType() == 201) {
            SdkApi.getInstance().logLabel("9-10-1");
        } else {
            SdkApi.getInstance().logLabel("6-1-1");
        }
    }

    public interface GiftClickListener {
        void onGiftSelected(PayChannelList.PayChannel channel);
    }
}
