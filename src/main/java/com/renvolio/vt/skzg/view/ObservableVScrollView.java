/*
 * A ScrollView that passes every scroll offset change to one optional listener, along with itself
 * and the new and old x and y.
 */
package com.renvolio.vt.skzg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的 ScrollView
 */
public class ObservableVScrollView extends ScrollView {

    /**
     * Only one listener is held; setting another replaces it, and null turns forwarding off.
     */
    private ScrollViewListener scrollViewListener;

    public interface ScrollViewListener {
        void onScrollChanged(ObservableVScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    public ObservableVScrollView(Context context) {
        super(context);
    }

    public ObservableVScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // The ScrollView's own handling runs first, then the listener is told.
        if (scrollViewListener != null)
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
    }
}
