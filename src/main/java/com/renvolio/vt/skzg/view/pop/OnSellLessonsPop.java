/*
 * Shows the lessons on sale in a popup as wide as the screen, closes it on a tap, and passes the
 * tap to the caller's AdapterView listener. It keeps no selection state; the caller gets the raw
 * parent, view, position and id. The list's height is set from the row count, so short lists fit
 * their rows and long ones scroll.
 */
package com.renvolio.vt.skzg.view.pop;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.PopOnSellLessonsAdp;
import com.renvolio.vt.skzg.bean.OnSellLesson;
import com.renvolio.vt.skzg.util.Util;
import com.labo.kaji.relativepopupwindow.RelativePopupWindow;

import java.util.List;

public class OnSellLessonsPop extends RelativePopupWindow {

    private BaseActivity baseActivity;
    private WindowManager.LayoutParams wlBackground;

    public OnSellLessonsPop(final BaseActivity baseActivity, final List<OnSellLesson> onSellLessons
            , final AdapterView.OnItemClickListener onItemClickListener) {
        super(baseActivity);
        this.baseActivity = baseActivity;

        setContentView(LayoutInflater.from(baseActivity).inflate(R.layout.pop_on_sell_lessons, null));
        setOutsideTouchable(true);
        setFocusable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup wraps its content, whose list height is set just below.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(new ColorDrawable(baseActivity.getResources().getColor(R.color.bg_half_transparent)));

        final ListView lViLessons = (ListView) getContentView().findViewById(R.id.lViLessons);
        // More than eight rows caps the list at eight row heights plus 10dp; otherwise it is
        // exactly one row height per lesson. With item_height 100px, three lessons give 300px,
        // twelve give 800px plus 10dp, and an empty list gives 0.
        if(onSellLessons.size() > 8) {
            lViLessons.getLayoutParams().height = MyApp.getInstance().getResources().
                    getDimensionPixelOffset(R.dimen.item_height) * 8 + Util.dip2px(10);
        } else {
            lViLessons.getLayoutParams().height = MyApp.getInstance().getResources().
                    getDimensionPixelOffset(R.dimen.item_height) * onSellLessons.size();
        }
        lViLessons.setAdapter(new PopOnSellLessonsAdp(baseActivity, onSellLessons));
        lViLessons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The popup closes before the caller's listener runs; anything that listener
                    // throws is caught and printed.
                    dismiss();
                    if(onItemClickListener != null)
                        onItemClickListener.onItemClick(parent, view, position, id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }//end

    public void show(View anchor, int vertPos, int horizPos) {
        showOnAnchor(anchor, vertPos, horizPos);
    }//end show
}
