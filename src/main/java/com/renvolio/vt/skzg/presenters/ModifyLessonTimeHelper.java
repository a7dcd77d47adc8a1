/*
 * Lesson-time helper for moving an existing lesson: it reuses all of LessonTimeHelper and only
 * fixes the endpoint that submitChange sends to.
 */
package com.renvolio.vt.skzg.presenters;

import com.renvolio.vt.skzg.bean.TimeInfo;
import com.renvolio.vt.skzg.presenters.viewinterface.LessonTimeViewP;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public class ModifyLessonTimeHelper extends LessonTimeHelper{

    public ModifyLessonTimeHelper(LessonTimeViewP presenter, MaterialCalendarView calendarView) {
        super(presenter, calendarView);
    }

    /**
     * Delegates with the change URL; success shows a toast and finishes the activity, and failure
     * only hides the progress bar.
     */
    public void submitChange(String source_schedule, TimeInfo timeInfo, CalendarDay changeDate) {
        super.submitChange("http://www.tutor-service.example/acl/tc/courselist/change", source_schedule, timeInfo, changeDate);
    }
}
