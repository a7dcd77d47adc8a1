// Stand-in for VerticalBannerView (com.taobao.library.VerticalBannerView): shows one item and
// scrolls up to the next one periodically.
package com.taobao.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class VerticalBannerView extends FrameLayout {

    // 停留时间和滚动时间(ms)
    private static final int GAP = 4000;
    private static final int ANIM_DURATION = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseBannerAdapter adapter;
    private View viewCurrent;
    private View viewNext;
    private int position = 0;
    private boolean isStarted = false;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollToNext();
        }
    };

    public VerticalBannerView(Context context) {
        this(context, null);
    }

    public VerticalBannerView(Context context, AttributeSet attrs) {
        // attrs only reach FrameLayout, so any banner attributes for the gap or the animation
        // duration have no effect, and the fixed GAP and ANIM_DURATION always apply.
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(BaseBannerAdapter adapter) {
        this.adapter = adapter;
        handler.removeCallbacks(scrollTask);
        removeAllViews();
        position = 0;
        viewCurrent = null;
        viewNext = null;
        if (adapter.getCount() == 0) {
            return;
        }
        viewCurrent = adapter.getView(this);
        viewNext = adapter.getView(this);
        adapter.setItem(viewCurrent, adapter.getItem(0));
        addView(viewNext);
        addView(viewCurrent);
        viewNext.setVisibility(INVISIBLE);
        if (isStarted) {
            start();
        }
    }

    /**
     * Starts scrolling when there is more than one item.
     */
    public void start() {
        isStarted = true;
        handler.removeCallbacks(scrollTask);
        if (adapter != null && adapter.getCount() > 1 && isAttachedToWindow()) {
            handler.postDelayed(scrollTask, GAP);
        }
    }

    @SuppressWarnings("unchecked")
    private void scrollToNext() {
        final int next = (position + 1) % adapter.getCount();
        adapter.setItem(viewNext, adapter.getItem(next));
        int height = getHeight();
        viewNext.setTranslationY(height);
        viewNext.setVisibility(VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(viewCurrent, "translationY", 0, -height),
                ObjectAnimator.ofFloat(viewNext, "translationY", height, 0));
        animatorSet.setDuration(ANIM_DURATION);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 两个视图交换
                View temp = viewCurrent;
                viewCurrent = viewNext;
                viewNext = temp;
                viewNext.setVisibility(INVISIBLE);
                viewNext.setTranslationY(0);
                position = next;
                if (isStarted) {
                    start();
                }
            }
        });
        animatorSet.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isStarted) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
