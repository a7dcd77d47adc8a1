/*
 * A RadioButton that draws its side images at one fixed size read from XML, not at each image's
 * own size. The constructor reads a width, a height and up to four drawables from the
 * DrawRadioButton attributes, then hands them to its override of
 * setCompoundDrawablesWithIntrinsicBounds. That override sets every given drawable's bounds to the
 * stored size and passes them to setCompoundDrawables, so later calls to it are sized the same
 * way.
 */
package com.renvolio.vt.skzg.view.radiobtn;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.renvolio.vt.skzg.R;

public class DrawRadioButton extends RadioButton {

	/**
	 * Width and height stay 0 unless set in XML, and then the drawables get zero size.
	 */
	private int mDrawableHeight;
	private int mDrawableWidth;

	public DrawRadioButton(Context context) {
		this(context, null);
	}

	public DrawRadioButton(Context context, AttributeSet attrs) {
		// Uses the platform radio button style as the default, keeping the normal radio look.
		this(context, attrs, android.R.attr.radioButtonStyle);
	}

	public DrawRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		Drawable drawableLeft = null, drawableRight = null, 
				drawableTop = null, drawableBottom = null;

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.DrawRadioButton);
		// Only attributes set in the XML are indexed, so the loop skips the rest, and the default
		// of 30 below rarely applies.
		int indexCount = typedArray.getIndexCount();
		int attr = 0;
		// attribute indices within R.styleable.DrawRadioButton
		for (int i = 0; i < indexCount; i++) {
			attr = typedArray.getIndex(i);

			if(attr == R.styleable.DrawRadioButton_drb_width){
				mDrawableWidth = typedArray.getDimensionPixelSize(attr, 30);
			}else if(attr == R.styleable.DrawRadioButton_drb_height){
				mDrawableHeight = typedArray.getDimensionPixelSize(attr, 30);
			}else if(attr == R.styleable.DrawRadioButton_drb_left){
				drawableLeft = typedArray.getDrawable(attr);
			}else if(attr == R.styleable.DrawRadioButton_drb_top){
				drawableTop = typedArray.getDrawable(attr);
			}else if(attr == R.styleable.DrawRadioButton_drb_right){
				drawableRight = typedArray.getDrawable(attr);
			}else if(attr == R.styleable.DrawRadioButton_drb_bottom){
				drawableBottom = typedArray.getDrawable(attr);
			}
		}

		// The TypedArray goes back to the pool here and must not be read after this.
		typedArray.recycle();

		setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop,
				drawableRight, drawableBottom);
	}
	
	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left,
			Drawable top, Drawable right, Drawable bottom) {
		// Each given side gets bounds from (0,0) to the stored size; null sides stay empty. With
		// drb_width and drb_height of 24px, a 64px image is drawn at (0,0,24,24).
		if (left != null) {
			left.setBounds(0, 0, mDrawableWidth, mDrawableHeight);
		}
		if (right != null) {
			right.setBounds(0, 0, mDrawableWidth, mDrawableHeight);
		}
		if (top != null) {
			top.setBounds(0, 0, mDrawableWidth, mDrawableHeight);
		}
		if (bottom != null) {
			bottom.setBounds(0, 0, mDrawableWidth, mDrawableHeight);
		}
		// setCompoundDrawables draws with the bounds just set, while the base intrinsic version
		// would reset them to each drawable's own size.
		setCompoundDrawables(left, top, right, bottom);
	}
}
