// Stand-in for youth5201314's banner 1.x (com.youth.banner.Banner) on support-v4's ViewPager.
package com.youth.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through its images every delay, looping; each image is loaded by the app's
 * OnLoadImageListener. Click positions are 1-based.
 */
public class Banner extends FrameLayout {

    // 样式: 1 圆点, 2 数字, 3 数字加标题, 4 圆点加标题
    private static final int CIRCLE_INDICATOR = 1;
    private static final int NUM_INDICATOR = 2;
    private static final int NUM_INDICATOR_TITLE = 3;
    private static final int CIRCLE_INDICATOR_TITLE = 4;
    // 指示器位置: 5 左, 6 中, 7 右
    private static final int LEFT = 5;
    private static final int RIGHT = 7;

    public interface OnLoadImageListener {
        void OnLoadImage(ImageView view, Object url);
    }

    public interface OnBannerClickListener {
        /**
         * @param position 1-based
         */
        void OnBannerClick(View view, int position);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewPager viewPager;
    private LinearLayout lltIndicator;
    private TextView txtTitle;
    private TextView txtNum;
    private int bannerStyle = CIRCLE_INDICATOR;
    private int delayTime = 2000;
    private List<?> imageUrls = new ArrayList<Object>();
    private List<String> titles;
    private OnLoadImageListener onLoadImageListener;
    private OnBannerClickListener onBannerClickListener;
    private boolean isDragging = false;
    private final float density;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            int count = imageUrls.size();
            if (count > 1 && !isDragging) {
                // Auto-play wraps by jumping from the last page back to page 0. A finger swipe on
                // the plain ViewPager stops at either end, unlike the library's banner, which pads
                // its pages so a swipe also loops round.
                int next = (viewPager.getCurrentItem() + 1) % count;
                // 回到第一张时不做动画
                viewPager.setCurrentItem(next, next != 0);
            }
            handler.postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout lltBottom = new LinearLayout(context);
        lltBottom.setOrientation(LinearLayout.HORIZONTAL);
        lltBottom.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(8);
        lltBottom.setPadding(padding, padding, padding, padding);
        txtTitle = new TextView(context);
        txtTitle.setTextColor(0xFFFFFFFF);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        txtTitle.setSingleLine(true);
        txtTitle.setVisibility(GONE);
        lltBottom.addView(txtTitle, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        lltIndicator = new LinearLayout(context);
        lltIndicator.setOrientation(LinearLayout.HORIZONTAL);
        lltBottom.addView(lltIndicator, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        txtNum = new TextView(context);
        txtNum.setTextColor(0xFFFFFFFF);
        txtNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        txtNum.setVisibility(GONE);
        lltBottom.addView(txtNum, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(lltBottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isDragging = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
    }

    public void setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        updateIndicator(viewPager.getCurrentItem());
    }

    public void setIndicatorGravity(int gravity) {
        int horizontal = gravity == LEFT ? Gravity.LEFT : gravity == RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        LinearLayout lltBottom = (LinearLayout) lltIndicator.getParent();
        lltBottom.setGravity(horizontal | Gravity.CENTER_VERTICAL);
    }

    public void setBannerTitleList(List<String> titles) {
        this.titles = titles;
        updateIndicator(viewPager.getCurrentItem());
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        startAutoPlay();
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        onBannerClickListener = listener;
    }

    /**
     * Builds one page per url, loaded through the listener, and starts paging.
     */
    public void setImages(List<?> urls, OnLoadImageListener listener) {
        imageUrls = urls == null ? new ArrayList<Object>() : urls;
        onLoadImageListener = listener;
        lltIndicator.removeAllViews();
        for (int i = 0; i < imageUrls.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            lltIndicator.addView(dot, lp);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                if (onLoadImageListener != null) {
                    onLoadImageListener.OnLoadImage(imageView, imageUrls.get(position));
                }
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onBannerClickListener != null) {
                            onBannerClickListener.OnBannerClick(v, position + 1);
                        }
                    }
                });
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        updateIndicator(0);
        startAutoPlay();
    }

    private void updateIndicator(int position) {
        int count = imageUrls.size();
        boolean showCircle = bannerStyle == CIRCLE_INDICATOR || bannerStyle == CIRCLE_INDICATOR_TITLE;
        boolean showNum = bannerStyle == NUM_INDICATOR || bannerStyle == NUM_INDICATOR_TITLE;
        boolean showTitle = bannerStyle == NUM_INDICATOR_TITLE || bannerStyle == CIRCLE_INDICATOR_TITLE;
        lltIndicator.setVisibility(showCircle && count > 1 ? VISIBLE : GONE);
        for (int i = 0; i < lltIndicator.getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
            lltIndicator.getChildAt(i).setBackgroundDrawable(circle);
        }
        txtNum.setVisibility(showNum && count > 0 ? VISIBLE : GONE);
        txtNum.setText((position + 1) + "/" + count);
        boolean hasTitle = showTitle && titles != null && position < titles.size();
        txtTitle.setVisibility(hasTitle ? VISIBLE : GONE);
        if (hasTitle) {
            txtTitle.setText(titles.get(position));
        }
    }

    private void startAutoPlay() {
        handler.removeCallbacks(autoPlayTask);
        if (imageUrls.size() > 1 && isAttachedToWindow()) {
            handler.postDelayed(autoPlayTask, delayTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }

    private int dp(float value) {
        return (int) (value * density + 0.5f);
    }
}
