/*
 * Lesson-time helper for choosing a make-up lesson slot: it inherits the calendar, day loading and
 * submission flow of LessonTimeHelper and only fixes the endpoint that submitChange sends to.
 */
package com.renvolio.vt.skzg.presenters;

import com.renvolio.vt.skzg.bean.TimeInfo;
import com.renvolio.vt.skzg.presenters.viewinterface.LessonTimeViewP;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public class ChooseMakeUpLessonTimeHelper extends LessonTimeHelper{

    public ChooseMakeUpLessonTimeHelper(LessonTimeViewP presenter, MaterialCalendarView calendarView) {
        super(presenter, calendarView);
    }

    /**
     * Delegates with the make-up persist URL; on success the base class shows a toast and finishes
     * the activity, and on failure it only hides the progress bar.
     */
    public void submitChange(String source_schedule, TimeInfo timeInfo, CalendarDay changeDate) {
        super.submitChange("http://www.tutor-service.example/acl/tc/courselist/makeup/persist", source_schedule, timeInfo, changeDate);
    }
}
