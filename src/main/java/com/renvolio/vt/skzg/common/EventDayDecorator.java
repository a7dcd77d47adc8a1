/*
 * Marks days that have lessons on a MaterialCalendarView with a dot in the primary colour. The
 * calendar calls shouldDecorate for each day and decorate for the days that match. Days are added
 * with addSingleEventCalendar or through the list returned by getEventCalendarDayList.
 */
package com.renvolio.vt.skzg.common;

import android.support.v4.content.ContextCompat;

import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * 日历上标出有课的日期（日期下方一个圆点）
 */
public class EventDayDecorator implements DayViewDecorator {

    private List<CalendarDay> eventCalendarDayList = new ArrayList<>();
    private int color;
    private float radius;

    public EventDayDecorator() {
        color = ContextCompat.getColor(MyApp.getInstance(), R.color.colorPrimary);
        // Converts 3dp to pixels; for example, 3 × density 3 gives 9 px.
        radius = 3 * MyApp.getInstance().getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Matching relies on CalendarDay equality, and a day added twice looks the same as one
        // added once.
        return eventCalendarDayList.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(radius, color));
    }

    public List<CalendarDay> getEventCalendarDayList() {
        // Returns the live list rather than a copy, so callers can clear it or edit it directly.
        return eventCalendarDayList;
    }

    public void addSingleEventCalendar(CalendarDay calendarDay) {
        eventCalendarDayList.add(calendarDay);
    }
}
