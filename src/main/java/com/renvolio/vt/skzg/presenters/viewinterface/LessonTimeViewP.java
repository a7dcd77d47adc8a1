package com.renvolio.vt.skzg.presenters.viewinterface;

import com.renvolio.vt.skzg.bean.TimeInfo;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.List;

public interface LessonTimeViewP extends MvpView {

    /**
     * 获取时间段列表
     * @param list
     * @param calendarDay
     */
    void onGetTimeInfoListSuccess(List<TimeInfo> list, CalendarDay calendarDay);

    /**
     * 获取时间段列表错误
     * @param calendarDay
     * @param errCode
     */
    void onGetTimeInfoListError(CalendarDay calendarDay, int errCode);

}
