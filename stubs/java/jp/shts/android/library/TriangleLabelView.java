// Stand-in for TriangleLabelView (jp.shts.android.library.TriangleLabelView): a triangle in the
// view's top-left corner with a short text along its diagonal.
package jp.shts.android.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class TriangleLabelView extends View {

    private final Paint paintTriangle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private String primaryText = "";

    public TriangleLabelView(Context context) {
        this(context, null);
    }

    /**
     * Layout attributes go only to View here, so the colours, corner and text can't be set in XML,
     * unlike the library, which reads its own attributes for them.
     */
    public TriangleLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintTriangle.setColor(0xFFBBBBBB);
        paintText.setColor(0xFFFFFFFF);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                context.getResources().getDisplayMetrics()));
    }

    public void setPrimaryText(String text) {
        primaryText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = Math.min(getWidth(), getHeight());
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(size, 0);
        path.lineTo(0, size);
        path.close();
        canvas.drawPath(path, paintTriangle);
        // 文字沿斜边, 位于三角形中部
        canvas.save();
        canvas.rotate(-45, size / 2f, size / 2f);
        float baseline = size / 2f - size * 0.2f - (paintText.descent() + paintText.ascent()) / 2;
        canvas.drawText(primaryText, size / 2f, baseline, paintText);
        canvas.restore();
    }
}
