/*
 * Lets the user pick a new date and time slot for one timetable entry and submit it as a make-up
 * lesson. The entry arrives as a TimetableInfo intent extra, and without it the screen closes. A
 * ChooseMakeUpLessonTimeHelper is created only after the calendar is attached. It loads the slots
 * of a day and reports back through onGetTimeInfoListSuccess or onGetTimeInfoListError, which fill
 * the grid or show the error view. The chosen day and slot are read from the public fields
 * calendarDayChecked and timeInfoChecked when the title's right button submits through the helper.
 */
package com.renvolio.vt.skzg.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.ChooseMakeUpLessonTimeAdp;
import com.renvolio.vt.skzg.bean.TimeInfo;
import com.renvolio.vt.skzg.bean.TimetableInfo;
import com.renvolio.vt.skzg.presenters.ChooseMakeUpLessonTimeHelper;
import com.renvolio.vt.skzg.presenters.viewinterface.LessonTimeViewP;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.List;

public class ChooseMakeUpLessonTimeActivity extends BaseActivity implements View.OnClickListener, LessonTimeViewP {

    private GridView gridViewLessonTime;
    private View errorView;
    private MaterialCalendarView materialCalendarView;
    private TimetableInfo timetableInfo;
    private LinearLayout lltCalendar;
    private TextView txtName;
    private TextView txtDate;
    private TextView txtType;
    private TextView txtTime;
    private TextView txtLesson;
    private TextView txtStatus;
    /**
     * Selection read on submit and whenever a day's slots arrive. Nothing in this class assigns
     * these two fields, so they are set from outside through their public access.
     */
    public CalendarDay calendarDayChecked;
    public TimeInfo timeInfoChecked;
    private ChooseMakeUpLessonTimeHelper chooseMakeUpLessonTimeHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_lesson_time;
    }

    @Override
    protected void initViews() {
        gridViewLessonTime = (GridView) findViewById(R.id.gridViewLessonTime);
        errorView = findViewById(R.id.errorView);
        lltCalendar = (LinearLayout) findViewById(R.id.lltCalendar);
        // The calendar comes from its own layout inflated without a parent, so it stays detached
        // until the posted runnable in initData adds it to lltCalendar.
        View calendar = LayoutInflater.from(this).inflate(R.layout.item_calendar_h, null);
        materialCalendarView = (MaterialCalendarView)
                calendar.findViewById(R.id.materialCalendarView);
        txtDate = (TextView) findViewById(R.id.txtDate);
        txtType = (TextView) findViewById(R.id.txtType);
        txtTime = (TextView) findViewById(R.id.txtTime);
        txtLesson = (TextView) findViewById(R.id.txtLesson);
        txtStatus = (TextView) findViewById(R.id.txtStatus);
        txtName = (TextView) findViewById(R.id.txtName);
    }

    @Override
    protected void setListeners() {
        errorView.setOnClickListener(this);
        getTitleRightView().setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The extra's key is the simple class name, TimetableInfo.
        timetableInfo = (TimetableInfo) getIntent().getSerializableExtra(TimetableInfo.class.getSimpleName());
        if (timetableInfo == null) {
            finish();
        } else {
            setTitleText(R.string.txt_make_up_lessons);
            setTitleRightText(R.string.txt_submit);
            showBackImgLeft();
            // Adding the calendar and creating the helper are deferred by posting to lltCalendar.
            // Until the runnable runs the helper is null, which is why onClick and onDestroy check
            // it before use.
            lltCalendar.post(new Runnable() {
                @Override
                public void run() {
                    lltCalendar.addView(materialCalendarView);
                    chooseMakeUpLessonTimeHelper = new ChooseMakeUpLessonTimeHelper(
                            ChooseMakeUpLessonTimeActivity.this, materialCalendarView);
                    initView();
                }
            });
        }
    }

    @Override
    protected void loadData(boolean isRefresh) {

    }

    private void initView() {
        // Starts on today's date: it is selected on the calendar and its slots are requested, with
        // the result arriving in one of the two callbacks below.
        CalendarDay calendarDay = CalendarDay.today();
        materialCalendarView.setSelectedDate(calendarDay);
        chooseMakeUpLessonTimeHelper.getOneDayTimeList(calendarDay);
        TextViewWriterUtil.writeValue(txtName, timetableInfo.getMember_name());
        TextViewWriterUtil.writeValue(txtDate, timetableInfo.getDate());
        // A course_type of "1" shows the public-lesson label; any other value, null included,
        // shows one-to-one.
        if ("1".equals(timetableInfo.getCourse_type())) {
            TextViewWriterUtil.writeValue(txtType, getString(R.string.txt_public_lesson));
        } else {
            TextViewWriterUtil.writeValue(txtType, getString(R.string.txt_one_to_one));
        }
        TextViewWriterUtil.writeValue(txtLesson, timetableInfo.getCourse_name());
        // Likewise a status of "1" shows the not-started label and anything else, null included,
        // shows the in-class label.
        if ("1".equals(timetableInfo.getStatus())) {
            TextViewWriterUtil.writeValue(txtStatus, getString(R.string.txt_not_start));
        } else {
            TextViewWriterUtil.writeValue(txtStatus, getString(R.string.txt_at_class));
        }
        TextViewWriterUtil.writeValue(txtTime, timetableInfo.getTime());
    }

    @Override
    public void onGetTimeInfoListSuccess(List<TimeInfo> timeInfoList, CalendarDay calendarDay) {
        // Restores the tick when the list for the already chosen day arrives again. The first slot
        // whose start and end times both equal the chosen slot's is marked checked, and flag stops
        // later duplicates from being marked. For example, with 09:00–10:00 chosen on a day,
        // reloading that day marks only the first 09:00–10:00 entry.
        if (timeInfoChecked != null && timeInfoChecked.isChecked() &&
                calendarDayChecked != null && calendarDayChecked.equals(calendarDay)) {
            boolean flag = false;
            for (TimeInfo timeInfo : timeInfoList) {
                if (!flag && timeInfo.getStime().equals(timeInfoChecked.getStime()) &&
                        timeInfo.getEtime().equals(timeInfoChecked.getEtime())) {
                    timeInfo.setChecked(true);
                    flag = true;
                }
            }
        }
        // A new adapter is built for every result, so the grid always shows the latest list for
        // calendarDay.
        gridViewLessonTime.setAdapter(new ChooseMakeUpLessonTimeAdp(
                this, calendarDay, chooseMakeUpLessonTimeHelper, timeInfoList));
        gridViewLessonTime.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGetTimeInfoListError(CalendarDay calendarDay, int errCode) {
        errorView.setVisibility(View.VISIBLE);
        gridViewLessonTime.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.errorView:
                // Hides the error view and asks the helper to reload the day's slots; the result
                // again lands in the callbacks above.
                errorView.setVisibility(View.GONE);
                if (chooseMakeUpLessonTimeHelper != null) {
                    chooseMakeUpLessonTimeHelper.reloadOneDayTimeList();
                }
                break;
            case R.id.txtTitleRight:
                // Submission needs both a checked slot and a chosen day; otherwise a toast reports
                // that no time was picked.
                if (timeInfoChecked != null && timeInfoChecked.isChecked() && calendarDayChecked != null) {
                    if (chooseMakeUpLessonTimeHelper != null) {
                        chooseMakeUpLessonTimeHelper.submitChange(timetableInfo.getKey_id(), timeInfoChecked, calendarDayChecked);
                    }
                } else {
                    ToastUtil.show(getString(R.string.error_check_time));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (chooseMakeUpLessonTimeHelper != null) {
            chooseMakeUpLessonTimeHelper.onDestroy();
        }
        // Cleared after the helper's own cleanup so any later null check skips it.
        chooseMakeUpLessonTimeHelper = null;
    }
}
