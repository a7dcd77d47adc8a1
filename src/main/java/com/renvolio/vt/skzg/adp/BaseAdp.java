/*
 * Base class for this package's ListView adapters. It holds the context, the data list and a row
 * layout id. getView gets a ViewHolder for the row from ViewHolder.getViewHolder, has the subclass
 * fill it through onGetView, then returns the holder's view tagged with the holder, so subclasses
 * implement only onGetView.
 */
package com.renvolio.vt.skzg.adp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 功能：Adapter基类
 */

abstract public class BaseAdp extends BaseAdapter {

    protected Context context;
    protected List<?> dataList;
    private int layoutId;

    public BaseAdp(Context context, List<?> dataList, int layoutId) {
        this.context = context;
        this.dataList = dataList;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, and getItem then returns null.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not tied to the items.
        return position;
    }

    /**
     * Rebinds one row into a given existing view without refreshing the whole list; the view
     * obtained is not returned.
     */
    public void notifyDataSetChanged(int position, View convertView) {
        final ViewHolder holder = ViewHolder.getViewHolder(context, convertView, layoutId);
        onGetView(position, holder);
    }

    abstract public void onGetView(int position, ViewHolder viewHolder);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder = ViewHolder.getViewHolder(context, convertView, layoutId);
        onGetView(position, holder);
        // The row returned is whatever view the holder holds, not the convertView passed in; a
        // null there is turned into a RuntimeException.
        convertView = holder.getMConvertView();
        if (convertView == null) {
            throw new RuntimeException("the returned value of onGetView is null");
        }
        // The tag keeps the holder attached to the row view that is returned.
        convertView.setTag(holder);
        return convertView;
    }
}
