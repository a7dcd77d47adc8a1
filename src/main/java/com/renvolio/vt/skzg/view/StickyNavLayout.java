/*
 * A vertical layout that scrolls itself between 0 and the top view's height, so that the top view
 * slides out, the indicator ends up pinned at the top, and the pager below fills the rest.
 * onMeasure sizes the pager to the height left under the indicator. onInterceptTouchEvent takes
 * the gesture from the inner list when the top is still showing or the list is at its top, and
 * onTouchEvent drags and flings with an OverScroller. Every move goes through scrollTo, which
 * clamps the range and notifies the listener. canInnerScrollUp finds the current page and checks
 * whether its content can scroll further up.
 */
package com.renvolio.vt.skzg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.renvolio.vt.skzg.R;

/**
 * 吸顶布局：子控件依次为顶部 id_stickynavlayout_topview、指示器 id_stickynavlayout_indicator、
 * id_stickynavlayout_viewpager。上滑时先把顶部滚出，指示器停在顶部（吸顶）后再由当前页的
 * id_stickynavlayout_innerscrollview 滚动；下拉到内部列表顶端后顶部再滚回来。
 */
public class StickyNavLayout extends LinearLayout {

    private View topView;
    private View indicator;
    private ViewGroup viewPager;
    /**
     * Also the largest allowed scrollY; recomputed on every measure.
     */
    private int topViewHeight;
    /**
     * The last stick state reported, so the isStick callback fires only on a change.
     */
    private boolean isStick;

    private OverScroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop, minFlingVelocity, maxFlingVelocity;
    /**
     * Shared by intercept and touch handling as the y that the next delta is taken from.
     */
    private float lastY;
    private boolean isDragging;

    private onStickStateChangeListener onStickStateChangeListener;

    public interface onStickStateChangeListener {
        /**
         * 指示器是否吸顶
         */
        void isStick(boolean isStick);

        /**
         * 当前滚动距离
         */
        void scrollY(int y);

        /**
         * 顶部滚出的比例 0~1
         */
        void scrollPercent(float percent);
    }

    public StickyNavLayout(Context context) {
        this(context, null);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setOnStickStateChangeListener(onStickStateChangeListener listener) {
        this.onStickStateChangeListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topView = findViewById(R.id.id_stickynavlayout_topview);
        indicator = findViewById(R.id.id_stickynavlayout_indicator);
        viewPager = (ViewGroup) findViewById(R.id.id_stickynavlayout_viewpager);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes as they are, so this layout expects definite width and height specs.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int indicatorHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == viewPager || child.getVisibility() == GONE)
                continue;
            // 顶部、指示器按内容高度测量，不受本布局高度限制
            measureChildWithMargins(child, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            if (child == indicator)
                indicatorHeight = child.getMeasuredHeight();
        }
        topViewHeight = topView != null && topView.getVisibility() != GONE ? topView.getMeasuredHeight() : 0;
        if (viewPager != null) {
            // 吸顶后指示器下面正好放满 viewpager
            int pagerHeight = height - indicatorHeight - getPaddingTop() - getPaddingBottom();
            viewPager.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, pagerHeight), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The LinearLayout stacks the children; the content is then topViewHeight taller than the
        // view, and that is the scroll range.
        super.onLayout(changed, l, t, r, b);
        // 顶部内容变矮时修正滚动位置
        if (getScrollY() > topViewHeight)
            scrollTo(0, topViewHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                isDragging = false;
                // A new touch stops a running fling.
                if (!scroller.isFinished())
                    scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastY;
                if (Math.abs(dy) > touchSlop) {
                    // The top is gone once scrollY reaches topViewHeight.
                    boolean topHidden = getScrollY() >= topViewHeight;
                    // 上滑且顶部未滚完，或下拉且内部列表已到顶：由本布局滚动
                    if ((dy < 0 && !topHidden) || (dy > 0 && getScrollY() > 0 && !canInnerScrollUp())) {
                        isDragging = true;
                        // lastY is reset here so that the first drag step in onTouchEvent starts
                        // from the point of interception, not from the DOWN.
                        lastY = y;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Created on demand and recycled on UP or CANCEL, so each gesture gets a fresh tracker.
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished())
                    scroller.abortAnimation();
                lastY = y;
                // Returning true on DOWN is needed to receive the MOVE and UP events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastY;
                if (!isDragging && Math.abs(dy) > touchSlop)
                    isDragging = true;
                if (isDragging) {
                    // A finger moving up gives a negative dy and so a larger scrollY; scrollTo
                    // clamps the result.
                    scrollBy(0, (int) -dy);
                    lastY = y;
                    // 顶部已滚完且继续上滑：把手势重新分发给内部列表
                    if (dy < 0 && getScrollY() >= topViewHeight) {
                        isDragging = false;
                        recycleVelocityTracker();
                        // The current event is sent again as an ACTION_DOWN, which starts a new
                        // gesture at this point: intercept handling resets, and the children under
                        // the finger receive the DOWN and take over the scroll.
                        event.setAction(MotionEvent.ACTION_DOWN);
                        dispatchTouchEvent(event);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    // Velocity in pixels per second, capped at the system's maximum fling speed.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityY = (int) velocityTracker.getYVelocity();
                    // The velocity is negated because an upward swipe reports a negative value,
                    // while scrollY has to grow.
                    if (Math.abs(velocityY) > minFlingVelocity)
                        fling(-velocityY);
                }
                isDragging = false;
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                recycleVelocityTracker();
                break;
        }
        return super.onTouchEvent(event);
    }

    private void fling(int velocityY) {
        // The fling is held to the 0..topViewHeight range on y and stays at 0 on x.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, topViewHeight);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each animation step goes through the clamping scrollTo, and invalidate keeps
            // computeScroll running until the scroller finishes.
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll source, including layout corrections and flings, is clamped to
        // 0..topViewHeight here.
        if (y < 0)
            y = 0;
        if (y > topViewHeight)
            y = topViewHeight;
        if (y != getScrollY())
            super.scrollTo(x, y);
        // scrollY and scrollPercent are reported on every call, even when the position did not
        // change; with y 150 and topViewHeight 300, the percent is 0.5.
        if (onStickStateChangeListener != null) {
            // A top view with zero height never counts as stuck.
            boolean stick = topViewHeight > 0 && y >= topViewHeight;
            if (stick != isStick) {
                isStick = stick;
                onStickStateChangeListener.isStick(stick);
            }
            onStickStateChangeListener.scrollY(y);
            onStickStateChangeListener.scrollPercent(topViewHeight > 0 ? (float) y / topViewHeight : 0);
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 当前页的内部滚动控件能否继续向上滚
     */
    private boolean canInnerScrollUp() {
        if (viewPager == null)
            return false;
        // 当前页：left 与 viewpager 的滚动位置对齐的子 View
        View page = null;
        // The current page is the child whose left edge is nearest the pager's scrollX plus its
        // left padding; on the second page of a 1080-wide pager with scrollX 1080, that is the
        // child at left 1080.
        int minDistance = Integer.MAX_VALUE;
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View child = viewPager.getChildAt(i);
            int distance = Math.abs(child.getLeft() - viewPager.getPaddingLeft() - viewPager.getScrollX());
            if (distance < minDistance) {
                minDistance = distance;
                page = child;
            }
        }
        if (page == null)
            return false;
        View inner = page.findViewById(R.id.id_stickynavlayout_innerscrollview);
        // Without a view carrying the inner-scroll id, the whole page is checked.
        return canScrollUp(inner != null ? inner : page);
    }

    /**
     * A view counts only if it is VISIBLE; it is true when the view itself or any descendant,
     * searched depth first, can still scroll up.
     */
    private boolean canScrollUp(View view) {
        if (view.getVisibility() != VISIBLE)
            return false;
        if (view.canScrollVertically(-1))
            return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i)))
                    return true;
            }
        }
        return false;
    }
}
