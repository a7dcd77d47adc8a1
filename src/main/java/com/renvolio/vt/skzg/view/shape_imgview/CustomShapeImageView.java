/*
 * Clips an image view's drawing to a circle or a rounded rectangle fitted inside the padding. The
 * constructor reads the shape and radius once, onSizeChanged rebuilds the clip path for each new
 * size, and onDraw clips the canvas to it around the normal image drawing; until the first size
 * change the path is empty.
 */
package com.renvolio.vt.skzg.view.shape_imgview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.renvolio.vt.skzg.R;

/**
 * 按形状裁剪的 ImageView：默认圆形（头像），csivShape="round" 为圆角矩形（圆角 csivRadius）。
 */
public class CustomShapeImageView extends AppCompatImageView {

    public static final int SHAPE_CIRCLE = 0;
    public static final int SHAPE_ROUND = 1;

    private int shape;
    private float radius;
    private Path clipPath = new Path();
    private RectF rect = new RectF();

    public CustomShapeImageView(Context context) {
        this(context, null);
    }

    public CustomShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomShapeImageView);
        // Any value other than SHAPE_ROUND falls through to the circle branch when the path is
        // built.
        shape = ta.getInt(R.styleable.CustomShapeImageView_csivShape, SHAPE_CIRCLE);
        // The default corner radius is 6dp in pixels, for example 18 at density 3.
        radius = ta.getDimension(R.styleable.CustomShapeImageView_csivRadius,
                6 * getResources().getDisplayMetrics().density);
        ta.recycle();
        // 硬件加速下 clipPath 需要 API 18
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        // Padding stays outside the clip: a 100x80 view with padding 10 on every side gives the
        // rectangle 10,10 to 90,70.
        rect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        if (shape == SHAPE_ROUND) {
            clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        } else {
            // The circle uses half the shorter side, so that 80x60 rectangle gives radius 30
            // centred at 50,40 and the wider sides are cut off.
            clipPath.addCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to the saved count keeps the clip from applying to anything drawn after the
        // image.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
