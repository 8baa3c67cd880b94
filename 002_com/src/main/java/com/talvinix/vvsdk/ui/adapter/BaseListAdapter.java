/*
 * Generic ListView adapter base that keeps the item list, inflates the row layout when no recycled
 * view is given, and leaves filling each row to bindView. Subclasses find row children with
 * findCachedView, which keeps a per-row id-to-view cache in the row's plain tag. Data changes go
 * through removeItem and replaceItems, which both call notifyDataSetChanged.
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

/**
 * android 基础适配器
 *
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected final int layoutRes;

    protected List<T> items = null;
    protected LayoutInflater inflater;
    /**
     * -1 means no limit; otherwise getCount caps the shown rows, e.g. 10 items with maxCount 3
     * show 3.
     */
    protected int maxCount = -1;

    public BaseListAdapter(List<T> items, int layoutRes) {
        this(ActivityTracker.getApplication(), items, layoutRes);
    }

    public BaseListAdapter(Context context, int layoutRes) {
        this(context, null, layoutRes);
    }

    public BaseListAdapter(Context context, List<T> items, int layoutRes) {
        // A null list becomes a new empty one; a non-null list is kept as the same object, so
        // later changes by either side are shared.
        this.items = items == null ? new ArrayList<T>() : items;
        this.context = context;
        this.layoutRes = layoutRes;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // 当前显示的item个数
        if (maxCount == -1) {
            return items.size();
        }
        return items.size() > maxCount ? maxCount : items.size();
    }

    @Override
    public T getItem(int position) {
        // Bounds are checked against the full list, not the capped count.
        if (position < 0 || position >= items.size()) {
            throw new IllegalArgumentException("position 错误  pos: " + position);
        }

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, null);
        }

        bindView(convertView, getItem(position), position);
        return convertView;
    }

    protected abstract void bindView(View convertView, T data, int position);

    protected static <T extends View> T findCachedView(View parent, int id) {
        // Uses the row's plain tag slot, so a subclass must not call setTag(Object) on the row
        // view itself; keyed tags stay free.
        SparseArray<View> cache = (SparseArray<View>) parent.getTag();
        if (cache == null) {
            cache = new SparseArray<>();
            parent.setTag(cache);
        }

        View findValue = cache.get(id);
        if (findValue == null) {
            // A missing id caches null, so the lookup runs again on the next bind.
            findValue = parent.findViewById(id);
            cache.put(id, findValue);
        }

        return (T) findValue;
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    public boolean removeItem(T t) {
        boolean success = items.remove(t);
        notifyDataSetChanged();
        return success;
    }

    public <K extends T> void replaceItems(List<K> newItems, boolean resetCount) {
        // With resetCount false the new items are appended after the existing ones.
        if (resetCount) {
            items.clear();
        }

        if (newItems != null && newItems.size() > 0) {
            items.addAll(newItems);
        }

        notifyDataSetChanged();
    }

    /**
     * replace items
     *
     */
    public <K extends T> void replaceItems(List<K> newItems) {
        replaceItems(newItems, true);
    }

}
