// Stand-in for VerticalBannerView's adapter (com.taobao.library.BaseBannerAdapter).
package com.taobao.library;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBannerAdapter<T> {

    private final List<T> dataList;

    public BaseBannerAdapter(List<T> dataList) {
        this.dataList = dataList == null ? new ArrayList<T>() : dataList;
    }

    /**
     * Creates an item view; the banner makes two and reuses them.
     */
    public abstract View getView(VerticalBannerView parent);

    /**
     * Binds one item to a view made by getView.
     */
    public abstract void setItem(View view, T data);

    int getCount() {
        return dataList.size();
    }

    T getItem(int position) {
        return dataList.get(position);
    }
}
