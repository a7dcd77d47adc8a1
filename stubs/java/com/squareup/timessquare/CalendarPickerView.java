// Stand-in for times-square's CalendarPickerView (com.squareup.timessquare.CalendarPickerView), with the
// app's setBusyDates, wrapping material-calendarview 1.4.3's MaterialCalendarView.
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CalendarPickerView extends FrameLayout {

    public enum SelectionMode {
        SINGLE
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    private final MaterialCalendarView calendarView;
    // 不可选的日期
    private final Set<CalendarDay> busyDays = new HashSet<CalendarDay>();
    // 高亮的日期
    private final Set<CalendarDay> highlightedDays = new HashSet<CalendarDay>();
    private OnDateSelectedListener onDateSelectedListener;

    public CalendarPickerView(Context context) {
        this(context, null);
    }

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        calendarView = new MaterialCalendarView(context);
        addView(calendarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        calendarView.addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                return busyDays.contains(day);
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.setDaysDisabled(true);
            }
        });
        final float density = context.getResources().getDisplayMetrics().density;
        calendarView.addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                return highlightedDays.contains(day);
            }

            @Override
            public void decorate(DayViewFacade view) {
                ShapeDrawable circle = new ShapeDrawable(new OvalShape());
                circle.getPaint().setColor(0x66F5A623);
                circle.setIntrinsicWidth((int) (36 * density));
                circle.setIntrinsicHeight((int) (36 * density));
                view.setBackgroundDrawable(circle);
            }
        });
        calendarView.setOnDateChangedListener(new com.prolificinteractive.materialcalendarview.OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                if (onDateSelectedListener == null) {
                    return;
                }
                if (selected) {
                    onDateSelectedListener.onDateSelected(date.getDate());
                } else {
                    onDateSelectedListener.onDateUnselected(date.getDate());
                }
            }
        });
    }

    /**
     * Busy days cannot be selected; call before init.
     */
    public void setBusyDates(List<Date> dates) {
        busyDays.clear();
        for (Date date : dates) {
            busyDays.add(CalendarDay.from(date));
        }
        calendarView.invalidateDecorators();
    }

    /**
     * @param minDate first selectable day
     * @param maxDate day after the last selectable one (exclusive, as in times-square)
     */
    public FluentInitializer init(Date minDate, Date maxDate) {
        // No check of the range is made, unlike times-square's init, which throws
        // IllegalArgumentException when either date is null or minDate is not before maxDate.
        Calendar lastDay = Calendar.getInstance();
        lastDay.setTime(maxDate);
        lastDay.add(Calendar.DAY_OF_MONTH, -1);
        calendarView.state().edit()
                .setMinimumDate(minDate)
                .setMaximumDate(lastDay)
                .commit();
        calendarView.clearSelection();
        highlightedDays.clear();
        calendarView.invalidateDecorators();
        return new FluentInitializer();
    }

    public void clearHighlightedDates() {
        highlightedDays.clear();
        calendarView.invalidateDecorators();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }

    public class FluentInitializer {

        public FluentInitializer inMode(SelectionMode mode) {
            // The mode argument is ignored and single selection is always set, while times-square
            // also has MULTIPLE and RANGE modes, which this enum lacks.
            calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
            return this;
        }

        /**
         * Selects the date and shows its month; the listener is not called.
         */
        public FluentInitializer withSelectedDate(Date selectedDate) {
            calendarView.setSelectedDate(selectedDate);
            calendarView.setCurrentDate(selectedDate);
            return this;
        }

        public FluentInitializer withHighlightedDates(Collection<Date> dates) {
            for (Date date : dates) {
                highlightedDays.add(CalendarDay.from(date));
            }
            calendarView.invalidateDecorators();
            return this;
        }
    }
}
