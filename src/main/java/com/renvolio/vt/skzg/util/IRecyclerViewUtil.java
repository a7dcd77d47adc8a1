/*
 * Sets up vertical RecyclerView layouts, optionally with a solid divider under each row, and
 * builds a centered image-over-text empty-state view. The divider works in two steps: item offsets
 * reserve dividerHeight pixels below every row, then onDraw paints a rectangle into exactly that
 * reserved gap.
 */
package com.renvolio.vt.skzg.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * RecyclerView 工具
 */
public class IRecyclerViewUtil {

    /**
     * 竖直列表, 无分割线
     */
    public static void setVerticalLinearLayoutManager(Context context, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * 竖直列表, 每项下方画一条指定颜色、高度(px)的分割线
     */
    public static void setVerticalLinearLayoutManager(Context context, RecyclerView recyclerView,
                                                      @ColorRes int dividerColor, final int dividerHeight) {
        // Each call adds a further decoration, and RecyclerView adds up the offsets of all its
        // decorations.
        setVerticalLinearLayoutManager(context, recyclerView);
        final Paint paint = new Paint();
        // The color resource is resolved once here, so the paint keeps that color for the life of
        // the decoration.
        paint.setColor(ContextCompat.getColor(context, dividerColor));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the bottom inset is set, so the last row also gets a divider below it.
                outRect.set(0, 0, 0, dividerHeight);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // Left and right follow the RecyclerView padding so the divider lines up with the
                // content; the top is each child's bottom edge, e.g. a child ending at 200px with
                // dividerHeight 2 fills 200 to 202.
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    int top = child.getBottom();
                    c.drawRect(left, top, right, top + dividerHeight, paint);
                }
            }
        });
    }

    /**
     * 空数据视图: 图片在上, 文字在下, 居中
     */
    public static View getEmptyView(Context context, @DrawableRes int imgRes, @StringRes int txtRes) {
        LinearLayout lltEmpty = new LinearLayout(context);
        lltEmpty.setOrientation(LinearLayout.VERTICAL);
        lltEmpty.setGravity(Gravity.CENTER);
        // MATCH_PARENT with center gravity places the image and text in the middle of whatever
        // container holds the view.
        lltEmpty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView imgEmpty = new ImageView(context);
        imgEmpty.setImageResource(imgRes);
        lltEmpty.addView(imgEmpty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView txtEmpty = new TextView(context);
        txtEmpty.setText(txtRes);
        txtEmpty.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 10dp spacing between image and text, converted to pixels by Util.dip2px using the
        // current screen density.
        params.topMargin = Util.dip2px(10);
        lltEmpty.addView(txtEmpty, params);
        return lltEmpty;
    }
}
