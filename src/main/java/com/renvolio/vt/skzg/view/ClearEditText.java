/*
 * An EditText that shows a clear icon in its right compound-drawable slot only while it has focus
 * and holds text, and empties the text when a touch is released over that icon. The constructor
 * picks the icon once, then hides it. Focus changes and text changes both recompute visibility
 * through setClearIconVisible, and the text path reads the hasFocus flag that onFocusChanged
 * keeps.
 */
package com.renvolio.vt.skzg.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点击图标清空内容。
 * 图标取 XML 中的 drawableRight，未设置则用系统的 ic_delete。
 */
public class ClearEditText extends AppCompatEditText {

    /**
     * Kept even while the slot is empty, so that setClearIconVisible can put the same drawable
     * back.
     */
    private Drawable clearDrawable;
    private boolean hasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 2 is the right drawable in the left, top, right, bottom array, so an icon set in
        // XML is reused as the clear icon.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(android.R.drawable.ic_delete);
            // setCompoundDrawables does not size drawables, so bounds are set here; with a 16px
            // text size the icon is (int) 19.2 = 19px square.
            int size = (int) (getTextSize() * 1.2f);
            clearDrawable.setBounds(0, 0, size, size);
        }
        setClearIconVisible(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a release counts, and only while the icon is showing; the hit test accepts x
        // between the start of the right padding area and the plain right padding, the band the
        // icon occupies.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // 点在清除图标范围内
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            if (touchable) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        hasFocus = focused;
        // Losing focus hides the icon even when there is text.
        setClearIconVisible(focused && length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // 父类构造时 setText 也会走到这里，此时图标还未初始化
        if (clearDrawable != null)
            setClearIconVisible(hasFocus && text.length() > 0);
    }

    /**
     * Replaces only the right slot and keeps the other three drawables; the call is skipped when
     * that slot already holds the wanted value.
     */
    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = visible ? clearDrawable : null;
        if (drawables[2] != right)
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }
}
