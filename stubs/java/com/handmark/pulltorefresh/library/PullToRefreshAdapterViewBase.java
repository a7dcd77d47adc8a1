// Stand-in for the modified Android-PullToRefresh library (com.handmark.pulltorefresh.library):
// shared part of the list and grid views.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    private AbsListView.OnScrollListener onScrollListener;
    private boolean isAtEnd = false;
    // 本控件添加的空视图
    private View addedEmptyView;

    public PullToRefreshAdapterViewBase(Context context) {
        this(context, null);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && isAtEnd) {
                    onScrollStoppedAtEnd();
                }
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                isAtEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                onScrollPosition(isAtEnd);
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
    }

    /**
     * Shown while the adapter is empty; a view without a parent is added over the list, replacing
     * the one added by an earlier call.
     */
    public void setEmptyView(View emptyView) {
        if (addedEmptyView != null && addedEmptyView != emptyView) {
            removeView(addedEmptyView);
            addedEmptyView = null;
        }
        // A view that already has a parent stays where it is; the library instead removes it from
        // that parent, moves it into its own wrapper and makes it clickable.
        if (emptyView != null && emptyView.getParent() == null) {
            addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addedEmptyView = emptyView;
        }
        getRefreshableView().setEmptyView(emptyView);
    }

    /**
     * Empty view made of an icon above a line of text, centred.
     */
    public void setEmptyView(Drawable icon, String text) {
        TextView txtEmpty = new TextView(getContext());
        txtEmpty.setGravity(Gravity.CENTER);
        txtEmpty.setText(text);
        txtEmpty.setTextColor(0xFF999999);
        txtEmpty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        txtEmpty.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        txtEmpty.setCompoundDrawablePadding((int) (10 * getResources().getDisplayMetrics().density));
        txtEmpty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setEmptyView(txtEmpty);
    }
}
