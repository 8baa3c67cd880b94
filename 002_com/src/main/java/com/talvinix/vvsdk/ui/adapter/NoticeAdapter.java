/*
 * Lists notice titles as checkable rows, with at most one checked, at the position set through
 * setSelectedPosition.
 */
package com.talvinix.vvsdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import com.talvinix.vvsdk.model.NoticeList;
import com.talvinix.vvsdk.util.ResourceUtil;

import java.util.List;

/**
 * 公告主题列表适配器
 */

public class NoticeAdapter extends BaseListAdapter<NoticeList.Notice> {

    public NoticeAdapter(Context context, List<NoticeList.Notice> list) {
        super(context, list, ResourceUtil.getLayoutId(context, "ml_item_notice_list"));
    }

    @Override
    protected void bindView(View convertView, NoticeList.Notice data, int position) {
        CheckedTextView tv_noticeTitle = findCachedView(convertView, ResourceUtil.getIdResource("tv_noticeTitle"));
        tv_noticeTitle.setText(data.getNoticeTitle());
        tv_noticeTitle.setChecked(position == selectedPosition);
    }

    /**
     * -1, the start value, leaves every row unchecked.
     */
    private int selectedPosition = -1;

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Notifying the list makes it rebind its rows, so the old checked row clears and the new
        // one checks.
        notifyDataSetInvalidated();
    }

}
