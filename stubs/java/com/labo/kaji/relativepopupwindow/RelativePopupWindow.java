// Stand-in for RelativePopupWindow (com.labo.kaji.relativepopupwindow.RelativePopupWindow):
// a PopupWindow placed relative to an anchor view.
package com.labo.kaji.relativepopupwindow;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class RelativePopupWindow extends PopupWindow {

    public RelativePopupWindow(Context context) {
        super(context);
    }

    /**
     * @param vertPos  0 centre, 1 above, 2 below, 3 top edges aligned, 4 bottom edges aligned
     * @param horizPos 0 centre, 1 left of, 2 right of, 3 left edges aligned, 4 right edges aligned
     */
    public void showOnAnchor(View anchor, int vertPos, int horizPos) {
        View contentView = getContentView();
        DisplayMetrics metrics = anchor.getResources().getDisplayMetrics();
        contentView.measure(measureSpec(getWidth(), metrics.widthPixels),
                measureSpec(getHeight(), metrics.heightPixels));
        int popWidth = contentView.getMeasuredWidth();
        int popHeight = contentView.getMeasuredHeight();
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();

        // y 相对锚点底边, x 相对锚点左边
        int y;
        switch (vertPos) {
            case 1:
                y = -anchorHeight - popHeight;
                break;
            case 2:
                y = 0;
                break;
            case 3:
                y = -anchorHeight;
                break;
            case 4:
                y = -popHeight;
                break;
            default:
                y = -(anchorHeight + popHeight) / 2;
                break;
        }
        int x;
        switch (horizPos) {
            case 1:
                x = -popWidth;
                break;
            case 2:
                x = anchorWidth;
                break;
            case 3:
                x = 0;
                break;
            case 4:
                x = anchorWidth - popWidth;
                break;
            default:
                x = (anchorWidth - popWidth) / 2;
                break;
        }
        showAsDropDown(anchor, x, y, Gravity.NO_GRAVITY);
    }

    private static int measureSpec(int size, int screenSize) {
        if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(screenSize, View.MeasureSpec.EXACTLY);
        } else if (size == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return View.MeasureSpec.makeMeasureSpec(screenSize, View.MeasureSpec.AT_MOST);
        }
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }
}
