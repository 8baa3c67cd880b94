/*
 * Draws each notice as a checkable title row and keeps one highlighted position, so the list can
 * mark which notice is current.
 */
package com.talvinix.vvsdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import com.talvinix.vvsdk.model.NoticeList;
import com.talvinix.vvsdk.util.ResourceUtil;

import java.util.List;

public class NoticeAdapter extends BaseListAdapter<NoticeList.Notice> {

    /**
     * 选中位置
     */
    private int selectedPosition = -1;

    public NoticeAdapter(Context context, List<NoticeList.Notice> list) {
        super(context, list, ResourceUtil.getLayoutId(context, "ml_item_notice_list"));
    }

    @Override
    protected void bindView(View view, NoticeList.Notice item, int position) {
        CheckedTextView ctvNoticeTitle = findCachedView(view, ResourceUtil.getIdResource("tv_noticeTitle"));
        ctvNoticeTitle.setText(item.getNoticeTitle());
        // Rows stay unchecked while the position is -1 or outside the list.
        ctvNoticeTitle.setChecked(position == selectedPosition);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Invalidating makes every visible row rebind, so the row checked before loses its check
        // mark.
        notifyDataSetInvalidated();
    }

}
