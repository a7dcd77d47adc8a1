/*
 * Drives a calendar for choosing a lesson slot. It limits selection to the coming year and marks
 * event days and the selected day with decorators. On each new selection it requests that date's
 * slots from the day-schedule endpoint and hands the parsed TimeInfo list, or the error code, to
 * the presenter. Subclasses call submitChange with their own URL to save the chosen slot, and a
 * successful save finishes the activity. The presenter must also be the BaseActivity, and
 * onDestroy should run when the screen closes so pending day requests are cancelled and late
 * callbacks skip the presenter.
 */
package com.renvolio.vt.skzg.presenters;

import android.support.annotation.NonNull;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.TimeInfo;
import com.renvolio.vt.skzg.common.EventDayDecorator;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.common.OneDayDecorator;
import com.renvolio.vt.skzg.presenters.viewinterface.LessonTimeViewP;
import com.renvolio.vt.skzg.util.DateUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LessonTimeHelper{
    protected BaseActivity activity;
    protected LessonTimeViewP presenter;
    protected MaterialCalendarView calendarView;
    protected OneDayDecorator oneDayDecorator;
    protected EventDayDecorator eventDecorator;
    /**
     * Day whose slots were last requested. It is set before the response arrives, so selecting the
     * same day again while it is still loading is ignored too.
     */
    private CalendarDay currentCalendarDay;
    /**
     * Tag for day-list requests so onDestroy can cancel them by tag; submitChange passes no tag,
     * so its request is not among those cancelled.
     */
    private final String TAG_REQUEST_TIME_LIST = "calendar";//网络请求标签

    public LessonTimeHelper(LessonTimeViewP presenter, MaterialCalendarView calendarView) {
        this.presenter = presenter;
        // The presenter is cast to BaseActivity, so a presenter that is not one throws
        // ClassCastException here.
        this.activity = (BaseActivity)presenter;
        this.calendarView = calendarView;
        eventDecorator = new EventDayDecorator();
        oneDayDecorator = new OneDayDecorator();
        // initCalendar runs after both decorators exist because it attaches them to the view.
        initCalendar();
    }

    /**
     * 添加一个上课时间日历
     * @param calendarDay
     */
    public void addSingleEventCalendar(CalendarDay calendarDay){
        // Linear scan of the event days, so an equal day is never added twice and the view is not
        // redrawn for nothing.
        boolean canAdd = true;
        List<CalendarDay> calendarDayList = eventDecorator.getEventCalendarDayList();
        for(CalendarDay eventDay : calendarDayList){
            if(eventDay.equals(calendarDay)){
                canAdd = false;
                break;
            }
        }
        if(canAdd){
            eventDecorator.addSingleEventCalendar(calendarDay);
            calendarView.invalidateDecorators();
        }
    }

    private void initCalendar() {
        calendarView.state().edit()
                .setMinimumDate(CalendarDay.from(new Date()))
                .setMaximumDate(CalendarDay.from(new Date(System.currentTimeMillis() + 365 * 24 * 60 * 60 * 1000L)))
                .commit();
        calendarView.addDecorator(eventDecorator);
        calendarView.addDecorator(oneDayDecorator);
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay calendarDay, boolean selected) {
                // Deselection events and reselecting the day already loaded do nothing, so the
                // same request is not sent again.
                if(!selected)return;
                if(currentCalendarDay != null){
                    if(currentCalendarDay.equals(calendarDay))return;
                }
                oneDayDecorator.setDate(calendarDay.getDate());
                widget.invalidateDecorators();
                getOneDayTimeList(calendarDay);
            }
        });
    }

    /**
     * 根据calendarDay，获取该日期的可用时间列表
     * @param calendarDay
     */
    public void getOneDayTimeList(final CalendarDay calendarDay) {
        // When the activity is finishing it returns without a request, leaving currentCalendarDay
        // and the progress bar unchanged.
        if(activity == null || activity.isFinishing())return;
        currentCalendarDay = calendarDay;
        String ymdDate = DateUtil.getYMDDate(calendarDay.getDate());
        activity.showBar();
        Map<String, String> params = new HashMap<>();
        params.put("date", ymdDate);
        HttpRequest.request("http://www.tutor-service.example/acl/tc/schedule/day", params, TAG_REQUEST_TIME_LIST, new HttpRequest.HttpResponseListener() {
            @Override
            public void onSuccess(String url, String data) {
                if(activity != null){
                    activity.closeBar();
                }
                // presenter is null after onDestroy, so a late response is dropped while the bar
                // is still closed.
                if(presenter != null){
                    // TypeToken carries the generic List<TimeInfo> type, so Gson builds TimeInfo
                    // elements instead of generic maps.
                    Type type = new TypeToken<List<TimeInfo>>(){}.getType();
                    List<TimeInfo> infoList = new Gson().fromJson(data, type);
                    presenter.onGetTimeInfoListSuccess(infoList, calendarDay);
                }
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                if(activity != null){
                    activity.closeBar();
                }
                if(presenter != null){
                    // Service and network failures are reported the same way, with the day and the
                    // code; the service message is not passed on.
                    presenter.onGetTimeInfoListError(calendarDay, code);
                }
            }

            @Override
            public void onNetError(String url, int code) {
                if(activity != null){
                    activity.closeBar();
                }
                if(presenter != null){
                    presenter.onGetTimeInfoListError(calendarDay, code);
                }
            }
        });
    }

    /**
     * 重新刷新一次时间列表
     */
    public void reloadOneDayTimeList(){
        // Before any day has been loaded currentCalendarDay is null and getDate throws a
        // NullPointerException.
        getOneDayTimeList(currentCalendarDay);
    }

    /**
     * 提交修改
     * @param timeInfo
     * @param changeDate
     */
    public void submitChange(String url, String source_schedule, TimeInfo timeInfo, final CalendarDay changeDate) {
        if(activity == null || activity.isFinishing())return;
        activity.showBar();
        Map<String, String> params = new HashMap<>();
        params.put("source_schedule", source_schedule);
        params.put("key_id", timeInfo.getKey_id());
        params.put("stime", timeInfo.getStime());
        params.put("etime", timeInfo.getEtime());
        params.put("date", DateUtil.getYMDDate(changeDate.getDate()));
        HttpRequest.request(url, params, null, new HttpRequest.HttpResponseListener() {
            @Override
            public void onSuccess(String url, String data) {
                // On success the bar is not closed here; the activity is finished right after the
                // toast instead.
                if(activity != null && !activity.isFinishing()){
                    ToastUtil.show(activity.getString(R.string.success_modify));
                    activity.finish();
                }
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                // Errors only hide the bar, with no message, and the user stays on this screen.
                if(activity != null && !activity.isFinishing()){
                    activity.closeBar();
                }
            }

            @Override
            public void onNetError(String url, int code) {
                if(activity != null && !activity.isFinishing()){
                    activity.closeBar();
                }
            }
        });
    }

    public void onDestroy() {
        // Cancels pending day-list requests and drops the presenter, so any callback still
        // delivered skips the presenter calls.
        MyApp.getInstance().cancelByTag(TAG_REQUEST_TIME_LIST);
        presenter = null;
    }
}
