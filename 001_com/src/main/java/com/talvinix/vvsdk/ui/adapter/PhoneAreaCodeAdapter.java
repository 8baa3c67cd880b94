/*
 * Shows each phone area code string with a leading plus sign, one per row; the constructor
 * supplies no data.
 */
package com.talvinix.vvsdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talvinix.vvsdk.util.ResourceUtil;

/**
 * 手机区号列表数据适配
 */
public class PhoneAreaCodeAdapter extends BaseListAdapter<String> {

    public PhoneAreaCodeAdapter(Context context) {
        super(context, ResourceUtil.getLayoutId("ml_item_phone_area_code"));
    }

    @Override
    protected void bindView(View convertView, String item, int position) {
        // Uses a direct findViewById instead of the cached lookup, so each bind searches the row's
        // views again.
        final TextView tvPhoneAreaCode = convertView.findViewById(ResourceUtil.getIdResource("tv_phoneAreaCode"));
        // An item "86" is shown as "+86".
        tvPhoneAreaCode.setText("+" + item);
    }

}
