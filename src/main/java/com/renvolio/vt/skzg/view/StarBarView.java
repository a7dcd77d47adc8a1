/*
 * A rating bar that draws a row of five-pointed stars and sets a whole-number rating from where a
 * finger touches or drags. Size, count, spacing and the starting rating come from XML attributes
 * with defaults. onMeasure sizes the row from those values, onDraw paints grey stars and then gold
 * fill up to starRating, and onTouchEvent updates the rating and redraws. buildStar rewrites the
 * one shared starPath for each star.
 */
package com.renvolio.vt.skzg.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvolio.vt.skzg.R;

/**
 * 星级评分条：一排五角星，点击或滑动设置评分（整星），getStarRating() 取评分。
 */
public class StarBarView extends View {

    private int starCount = 5;
    private int starSize;
    private int starSpace;
    private float starRating;

    private Paint paintOn, paintOff;
    private Path starPath = new Path();

    public StarBarView(Context context) {
        this(context, null);
    }

    public StarBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StarBarView);
        starCount = ta.getInt(R.styleable.StarBarView_sbvStarCount, 5);
        starSize = ta.getDimensionPixelSize(R.styleable.StarBarView_sbvStarSize, (int) (22 * density));
        starSpace = ta.getDimensionPixelSize(R.styleable.StarBarView_sbvStarSpace, (int) (8 * density));
        // Can be fractional from XML, which draws a partly filled star; touch only ever sets whole
        // numbers.
        starRating = ta.getFloat(R.styleable.StarBarView_sbvStarRating, 0);
        ta.recycle();

        paintOn = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintOn.setColor(0xFFFFB400);
        paintOff = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintOff.setColor(0xFFDDDDDD);
    }

    public float getStarRating() {
        return starRating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 1 with no padding: 5 × 22 + 4 × 8 = 142px wide and 22px tall.
        int width = getPaddingLeft() + getPaddingRight() + starCount * starSize + (starCount - 1) * starSpace;
        int height = getPaddingTop() + getPaddingBottom() + starSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each star fits a starSize square, so its outer radius is half of starSize.
        float radius = starSize / 2f;
        float cy = getPaddingTop() + radius;
        for (int i = 0; i < starCount; i++) {
            float left = getPaddingLeft() + i * (starSize + starSpace);
            buildStar(left + radius, cy, radius);
            // A grey star is always drawn first, and gold is painted over it when filled.
            canvas.drawPath(starPath, paintOff);
            if (starRating >= i + 1) {
                canvas.drawPath(starPath, paintOn);
            } else if (starRating > i) {
                // 半颗星：只画左边一部分
                canvas.save();
                // Clips to the filled share of the star: for a rating of 3.5 and i = 3, only the
                // left 0.5 × starSize of the fourth star is gold.
                canvas.clipRect(left, cy - radius, left + starSize * (starRating - i), cy + radius);
                canvas.drawPath(starPath, paintOn);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false and keeps its rating.
        if (!isEnabled())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the parent from taking the drag, so a horizontal slide keeps setting the
                // rating inside scrolling containers.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                // 按下即评分，继续往下处理
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Each star plus its gap is one slot: with starSize 22, starSpace 8 and no
                // padding, x = 65 gives (int) 2.16 + 1 = 3.
                int rating = (int) ((event.getX() - getPaddingLeft()) / (starSize + starSpace)) + 1;
                // Clamped to 1..starCount, so a touch can never set 0 or run past the last star.
                rating = Math.max(1, Math.min(starCount, rating));
                // Redraws only when the value changes, even during a long drag.
                if (rating != starRating) {
                    starRating = rating;
                    invalidate();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    // 五角星路径，外接圆半径 radius
    private void buildStar(float cx, float cy, float radius) {
        starPath.reset();
        // The inner points sit at 0.382 of the outer radius.
        float inner = radius * 0.382f;
        for (int i = 0; i < 10; i++) {
            // Ten points 36° apart, starting straight up at -90° and alternating outer and inner
            // radii.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? radius : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0)
                starPath.moveTo(x, y);
            else
                starPath.lineTo(x, y);
        }
        starPath.close();
    }
}
