// Stand-in for FlycoTabLayout's SlidingTabLayout (com.flyco.tablayout.SlidingTabLayout) on support-v4's ViewPager.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per pager page, titled by the adapter's getPageTitle; tapping a tab selects its page
 * and the selected tab and indicator follow the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Colours are fixed here; the library reads its text and indicator colours from tl_ XML
     * attributes, which this stub ignores.
     */
    private static final int COLOR_SELECT = 0xFF2BA8E0;
    private static final int COLOR_UNSELECT = 0xFF666666;

    private LinearLayout lltTabs;
    private ViewPager viewPager;
    private final Paint paintIndicator = new Paint();
    private int currentTab = 0;
    private float currentOffset = 0;
    private final float density;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        lltTabs = new LinearLayout(context);
        addView(lltTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        paintIndicator.setColor(COLOR_SELECT);
        paintIndicator.setAntiAlias(true);
    }

    public void setViewPager(ViewPager vp) {
        viewPager = vp;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentTab = position;
                currentOffset = positionOffset;
                scrollToCurrentTab();
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        lltTabs.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // A missing adapter just gives no tabs here; the library's setViewPager throws
        // IllegalStateException when the ViewPager or its adapter is null.
        int count = adapter == null ? 0 : adapter.getCount();
        int padding = (int) (15 * density);
        for (int i = 0; i < count; i++) {
            TextView txtTab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            txtTab.setText(title == null ? "" : title);
            txtTab.setGravity(Gravity.CENTER);
            txtTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            txtTab.setPadding(padding, 0, padding, 0);
            final int position = i;
            txtTab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the pager moves; the library also reports the tap to an
                    // OnTabSelectListener (onTabSelect or onTabReselect), which this stub lacks.
                    viewPager.setCurrentItem(position);
                }
            });
            // 平分宽度, 标题多时可横向滚动
            lltTabs.addView(txtTab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        currentTab = viewPager.getCurrentItem();
        currentOffset = 0;
        updateTabSelection(currentTab);
    }

    private void updateTabSelection(int position) {
        for (int i = 0; i < lltTabs.getChildCount(); i++) {
            ((TextView) lltTabs.getChildAt(i)).setTextColor(i == position ? COLOR_SELECT : COLOR_UNSELECT);
        }
        invalidate();
    }

    private void scrollToCurrentTab() {
        View tab = lltTabs.getChildAt(currentTab);
        if (tab == null) {
            return;
        }
        int left = tab.getLeft() + (int) (currentOffset * tab.getWidth());
        // 选中的标签尽量居中
        scrollTo(left - (getWidth() - tab.getWidth()) / 2, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = lltTabs.getChildAt(currentTab);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = lltTabs.getChildAt(currentTab + 1);
        if (next != null && currentOffset > 0) {
            left += currentOffset * (next.getLeft() - tab.getLeft());
            right += currentOffset * (next.getRight() - tab.getRight());
        }
        float height = 2 * density;
        canvas.drawRect(left, getHeight() - height, right, getHeight(), paintIndicator);
    }
}
