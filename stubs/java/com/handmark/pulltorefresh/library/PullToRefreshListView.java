// Stand-in for the modified Android-PullToRefresh library (com.handmark.pulltorefresh.library.PullToRefreshListView).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView with one header row at position 0 (an empty, zero-height row), so item positions in
 * the click listener start at 1; parent.getAdapter().getItem(position) accounts for it.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.addHeaderView(new View(context), null, false);
        listView.setHeaderDividersEnabled(false);
        return listView;
    }
}
