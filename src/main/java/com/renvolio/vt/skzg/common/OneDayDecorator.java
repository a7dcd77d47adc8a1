/*
 * Highlights one calendar day, today by default, in bold with the primary-color background as its
 * selection drawable; setDate moves the highlight to another date.
 */
package com.renvolio.vt.skzg.common;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.StyleSpan;

import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Date;

public class OneDayDecorator implements DayViewDecorator {

    private CalendarDay date;
    private Drawable bgDrawable;

    public OneDayDecorator() {
        date = CalendarDay.today();
        bgDrawable = MyApp.getInstance().getResources().getDrawable(R.drawable.bg_rect_primary_color);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Only the single day equal to the stored date matches, and no day is decorated while the
        // date is null.
        return date != null && day.equals(date);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
        view.setSelectionDrawable(bgDrawable);
    }

    public void setDate(Date date) {
        this.date = CalendarDay.from(date);
    }

}
