/*
 * Provides the shared ListView plumbing for the SDK's adapters: it holds the item list, an
 * optional display cap and row recycling, while subclasses fill each row in bindView. getView
 * inflates a row only when no recycled view is offered and then calls bindView. findCachedView
 * keeps a map from view id to child view in the row's plain tag, so a subclass that attaches data
 * to a row uses keyed tags. removeItem and replaceItems change the held list and refresh the view.
 */
package com.talvinix.vvsdk.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talvinix.vvsdk.api.ActivityTracker;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected LayoutInflater inflater;
    protected final int layoutRes;
    protected Context context;
    protected List<T> items = null;

    // -1 表示不限制显示数量
    protected int maxCount = -1;

    public BaseListAdapter(Context context, List<T> datas, int layoutRes) {
        // A non-null list is kept as is, not copied, so changes made here are seen by whoever
        // passed it in; null becomes a new empty list.
        this.items = (datas == null) ? new ArrayList<T>() : datas;
        this.context = context;
        this.layoutRes = layoutRes;
        inflater = LayoutInflater.from(this.context);
    }

    public BaseListAdapter(List<T> datas, int layoutRes) {
        // Falls back to the application context from ActivityTracker when no context is given.
        this(ActivityTracker.getApplication(), datas, layoutRes);
    }

    public BaseListAdapter(Context context, int layoutRes) {
        this(context, null, layoutRes);
    }

    @Override
    public int getCount() {
        if (maxCount == -1) {
            return items.size();
        } else {
            // With maxCount 3 and 10 items the list shows 3; with 2 items it shows 2.
            return items.size() > maxCount ? maxCount : items.size();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public T getItem(int position) {
        // Positions outside 0 to size-1 throw instead of returning null.
        if (position < 0 || position >= items.size()) {
            throw new IllegalArgumentException("position 错误  pos: " + position);
        }
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent; a recycled convertView is rebound as it is, so bindView
            // must set every field it may have changed before.
            convertView = inflater.inflate(layoutRes, null);
        }
        bindView(convertView, getItem(position), position);
        return convertView;
    }

    protected abstract void bindView(View convertView, T t, int pos);

    // 子 View 缓存在 convertView 的 tag 里
    @SuppressWarnings("unchecked")
    protected static <T extends View> T findCachedView(View convertView, int resId) {
        // The plain tag holds the cache, so a subclass calling setTag(Object) on the row would
        // break this cast.
        SparseArray<View> array = (SparseArray<View>) convertView.getTag();
        if (array == null) {
            array = new SparseArray<View>();
            convertView.setTag(array);
        }
        View result = array.get(resId);
        // A miss stores null, and null reads back as a miss, so an id absent from the row is
        // searched again on every call.
        if (result == null) {
            result = convertView.findViewById(resId);
            array.put(resId, result);
        }
        return (T) result;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    public List<T> getItems() {
        return items;
    }

    public boolean removeItem(T item) {
        boolean bResult = items.remove(item);
        notifyDataSetChanged();
        return bResult;
    }

    public <K extends T> void replaceItems(List<K> items, boolean clearPre) {
        // With clearPre true and a null or empty list the adapter ends up empty; with false, the
        // new items are appended after the old ones.
        if (clearPre) {
            this.items.clear();
        }
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * This form always clears the old items first.
     */
    public <K extends T> void replaceItems(List<K> items) {
        replaceItems(items, true);
    }
}
