// Stand-in for the modified Android-PullToRefresh library (com.handmark.pulltorefresh.library.PullToRefreshBase):
// pull-down runs through support's SwipeRefreshLayout, pull-up fires when the list reaches its end.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the refreshable view T inside a SwipeRefreshLayout and tracks the pages loaded so far.
 * <p>
 * Paging: the caller reports each successful load with {@link #setLoadState(int, int)}; the view
 * then asks {@link OnRefreshListener2#onPullUpToLoad} for page (loaded page + 1) when the list is
 * scrolled to its end, as long as page * {@link #PAGE_SIZE} &lt; total.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /**
     * Rows per page; the callers all send page_size "20".
     */
    public static final int PAGE_SIZE = 20;

    public enum Mode {
        DISABLED,
        PULL_FROM_START,  // 只能下拉刷新
        PULL_FROM_END,    // 只能上拉加载
        BOTH
    }

    public interface OnRefreshListener2 {
        /**
         * @param page always 1, the page a refresh reloads
         */
        void onPullDownToRefresh(PullToRefreshBase refreshView, int page);

        /**
         * @param page the next page to request (loaded page + 1)
         */
        void onPullUpToLoad(PullToRefreshBase refreshView, int page);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SwipeRefreshLayout swipeRefreshLayout;
    private T refreshableView;
    private OnRefreshListener2 onRefreshListener;
    private Mode mode = Mode.BOTH;
    // 已加载页数, 0 before the first setLoadState
    private int loadedPage = 0;
    private boolean hasMore = false;
    // a pull-down or pull-up waits for onRefreshComplete / setLoadState
    private boolean isLoading = false;
    private boolean pullUpArmed = true;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inner view gets the XML attributes (divider, numColumns, padding...), the wrapper keeps
        // id, size and background.
        setPadding(0, 0, 0, 0);
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(View.NO_ID);
        refreshableView.setVisibility(View.VISIBLE);
        refreshableView.setBackgroundDrawable(null);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        swipeRefreshLayout.setColorSchemeColors(0xFF2BA8E0);
        swipeRefreshLayout.addView(refreshableView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isLoading || onRefreshListener == null) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                isLoading = true;
                onRefreshListener.onPullDownToRefresh(PullToRefreshBase.this, 1);
            }
        });
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * In a ScrollView (height unspecified) the wrapper takes the height the caller gave the inner
     * view (Util.setListViewHeightBasedOnChildren), as the library's LinearLayout wraps its list.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = refreshableView.getLayoutParams();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED && params != null && params.height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2 listener) {
        onRefreshListener = listener;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        swipeRefreshLayout.setEnabled(mode == Mode.PULL_FROM_START || mode == Mode.BOTH);
    }

    /**
     * Ends a pull-down or pull-up: the indicator stops and pulls work again. true after a
     * successful load, false after an error (the next pull-up asks for the same page again).
     */
    public void onRefreshComplete(boolean success) {
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Records a successful load and ends the refresh.
     *
     * @param page  the page just loaded, 1 after a reload; the next pull-up asks for page + 1
     * @param total the server's item count; pull-up stays on while page * PAGE_SIZE &lt; total
     */
    public void setLoadState(int page, int total) {
        loadedPage = page;
        hasMore = page * PAGE_SIZE < total;
        pullUpArmed = true;
        onRefreshComplete(true);
    }

    /**
     * Called by the list classes on every scroll/layout: reaching the end starts one pull-up; the
     * next needs a new setLoadState or the list leaving its end first, so a failed load is not
     * retried by every layout pass.
     */
    void onScrollPosition(boolean atEnd) {
        if (!atEnd) {
            pullUpArmed = true;
        } else if (pullUpArmed && startPullUp()) {
            pullUpArmed = false;
        }
    }

    /**
     * The user stopped scrolling at the end: try again even after a failed load.
     */
    void onScrollStoppedAtEnd() {
        if (startPullUp()) {
            pullUpArmed = false;
        }
    }

    private boolean startPullUp() {
        if (isLoading || !hasMore || onRefreshListener == null
                || (mode != Mode.PULL_FROM_END && mode != Mode.BOTH)) {
            return false;
        }
        isLoading = true;
        final int page = loadedPage + 1;
        // 不在滚动/布局过程中回调
        handler.post(new Runnable() {
            @Override
            public void run() {
                onRefreshListener.onPullUpToLoad(PullToRefreshBase.this, page);
            }
        });
        return true;
    }
}
