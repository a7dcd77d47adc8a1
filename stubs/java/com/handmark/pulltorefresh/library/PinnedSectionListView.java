// Stand-in for PinnedSectionListView (com.handmark.pulltorefresh.library.PinnedSectionListView):
// a ListView that keeps the current section's header row drawn at its top.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        /**
         * Rows of this view type are section headers and stay on top while their section shows.
         */
        boolean isItemViewTypePinned(int viewType);
    }

    // 置顶的分组头
    private View pinnedView;
    private int pinnedViewType = -1;

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only drawing is done here: unlike the library, the pinned header gets no touch handling and
     * no shadow, so taps over it reach the row beneath.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedSectionListAdapter pinnedAdapter = (PinnedSectionListAdapter) adapter;
        int first = getFirstVisiblePosition();
        // 当前分组: the nearest header at or above the first visible row
        int section = -1;
        for (int i = Math.min(first, adapter.getCount() - 1); i >= 0; i--) {
            if (pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(i))) {
                section = i;
                break;
            }
        }
        int top = getPaddingTop();
        if (section < 0 || (section == first && getChildAt(0).getTop() >= top)) {
            return;
        }
        int viewType = adapter.getItemViewType(section);
        pinnedView = adapter.getView(section, viewType == pinnedViewType ? pinnedView : null, this);
        pinnedViewType = viewType;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams lp = pinnedView.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        int height = pinnedView.getMeasuredHeight();
        pinnedView.layout(0, 0, width, height);
        // 下一个分组头把它推上去
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            int position = first + i;
            if (position < adapter.getCount() && position > section
                    && pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(position))) {
                int nextTop = getChildAt(i).getTop();
                if (nextTop < top + height) {
                    offset = nextTop - top - height;
                }
                break;
            }
        }
        int saveCount = canvas.save();
        canvas.clipRect(getPaddingLeft(), top, getPaddingLeft() + width, getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), top + offset);
        pinnedView.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
