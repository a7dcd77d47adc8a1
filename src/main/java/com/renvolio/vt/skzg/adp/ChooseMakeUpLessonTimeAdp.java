/*
 * Reuses the time-slot list of the lesson-time modification screen to pick a make-up lesson time.
 * Instead of keeping the choice itself, the setCheckedTime override writes the picked day and slot
 * straight into the hosting activity's public fields, where the activity reads them.
 */
package com.renvolio.vt.skzg.adp;

import android.content.Context;

import com.renvolio.vt.skzg.activity.ChooseMakeUpLessonTimeActivity;
import com.renvolio.vt.skzg.bean.TimeInfo;
import com.renvolio.vt.skzg.presenters.ChooseMakeUpLessonTimeHelper;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.List;

/**
 * 选择补课时间：同修改上课时间的时间段列表，选中结果存到 ChooseMakeUpLessonTimeActivity
 */
public class ChooseMakeUpLessonTimeAdp extends ModifyLessonTimeAdp {

    public ChooseMakeUpLessonTimeAdp(Context context, CalendarDay calendarDay, ChooseMakeUpLessonTimeHelper chooseMakeUpLessonTimeHelper, List<TimeInfo> dataList) {
        super(context, calendarDay, chooseMakeUpLessonTimeHelper, dataList);
    }

    @Override
    protected void setCheckedTime(CalendarDay checkedDay, TimeInfo checkedTime) {
        // The cast requires the adapter's context to be a ChooseMakeUpLessonTimeActivity; any
        // other context throws ClassCastException.
        ChooseMakeUpLessonTimeActivity activity = (ChooseMakeUpLessonTimeActivity) context;
        activity.calendarDayChecked = checkedDay;
        activity.timeInfoChecked = checkedTime;
    }
}
