/*
 * Lets the user pick a new day and time slot for one timetable entry and submit it. The calendar
 * is inflated apart from the layout and attached to lltCalendar inside a posted Runnable, which
 * also creates ModifyLessonTimeHelper and fills the labels. That is why the helper is null before
 * the Runnable runs and after onDestroy, and why click handlers check it. The helper loads slots
 * for a day and reports back through the LessonTimeViewP callbacks, which rebuild the grid or show
 * the error view. The chosen day and slot sit in public fields that this class reads but never
 * assigns.
 */
package com.renvolio.vt.skzg.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.ModifyLessonTimeAdp;
import com.renvolio.vt.skzg.bean.TimeInfo;
import com.renvolio.vt.skzg.bean.TimetableInfo;
import com.renvolio.vt.skzg.presenters.ModifyLessonTimeHelper;
import com.renvolio.vt.skzg.presenters.viewinterface.LessonTimeViewP;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.List;

/**
 * 修改某堂课的上课时间
 */
public class ModifyLessonTimeActivity extends BaseActivity implements View.OnClickListener, LessonTimeViewP {

    /**
     * Entry passed in the Intent; a null value makes initData finish the activity.
     */
    private TimetableInfo timetableInfo;

    private GridView gridViewLessonTime;
    /**
     * Shown when loading slots fails; tapping it asks the helper to reload.
     */
    private View errorView;
    private TextView txtDate, txtType, txtTime, txtLesson, txtStatus, txtName;

    /**
     * Public and never assigned here; read when restoring the checked slot and when submitting.
     */
    public CalendarDay calendarDayChecked;
    public TimeInfo timeInfoChecked;

    /**
     * Created in the posted Runnable and cleared in onDestroy, hence the null checks in onClick.
     */
    private ModifyLessonTimeHelper modifyLessonTimeHelper;

    private LinearLayout lltCalendar;
    private MaterialCalendarView materialCalendarView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_lesson_time;
    }

    @Override
    protected void initViews() {
        gridViewLessonTime = (GridView) findViewById(R.id.gridViewLessonTime);
        errorView = findViewById(R.id.errorView);

        lltCalendar = (LinearLayout) findViewById(R.id.lltCalendar);
        // Inflated with no parent, so the calendar is not on screen until the Runnable adds it to
        // lltCalendar.
        View view = LayoutInflater.from(this).inflate(R.layout.item_calendar_h, null);
        materialCalendarView = (MaterialCalendarView) view.findViewById(R.id.materialCalendarView);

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
        timetableInfo = (TimetableInfo) getIntent().getSerializableExtra(
                TimetableInfo.class.getSimpleName());
        if (timetableInfo == null) {
            finish();
        } else {
            setTitleText(R.string.txt_modify_lesson_time);
            setTitleRightText(R.string.txt_submit);
            showBackImgLeft();

            // post runs this later on the UI thread, so calendar attachment, helper creation and
            // the first load come after initData returns.
            lltCalendar.post(new Runnable() {
                @Override
                public void run() {
                    lltCalendar.addView(materialCalendarView);
                    // The helper receives this activity as its LessonTimeViewP and drives the
                    // attached calendar.
                    modifyLessonTimeHelper = new ModifyLessonTimeHelper(ModifyLessonTimeActivity.this, materialCalendarView);
                    initView();
                }
            });
        }
    }

    @Override
    protected void loadData(boolean isRefresh) {

    }

    private void initView() {
        // Today is preselected and its slots requested; the result arrives through
        // onGetTimeInfoListSuccess or onGetTimeInfoListError.
        CalendarDay calendarDay = CalendarDay.today();
        materialCalendarView.setSelectedDate(calendarDay);
        modifyLessonTimeHelper.getOneDayTimeList(calendarDay);

        TextViewWriterUtil.writeValue(txtName, timetableInfo.getMember_name());

        TextViewWriterUtil.writeValue(txtDate, timetableInfo.getDate());

        // Only course type "1" shows the public-lesson label; anything else shows one-to-one.
        if ("1".equals(timetableInfo.getCourse_type())) {
            TextViewWriterUtil.writeValue(txtType, getString(R.string.txt_public_lesson));
        } else {
            TextViewWriterUtil.writeValue(txtType, getString(R.string.txt_one_to_one));
        }

        TextViewWriterUtil.writeValue(txtLesson, timetableInfo.getCourse_name());

        // Only status "1" shows not-started; any other value shows in-class.
        if ("1".equals(timetableInfo.getStatus())) {
            TextViewWriterUtil.writeValue(txtStatus, getString(R.string.txt_not_start));
        } else {
            TextViewWriterUtil.writeValue(txtStatus, getString(R.string.txt_at_class));
        }

        TextViewWriterUtil.writeValue(txtTime, timetableInfo.getTime());
    }

    @Override
    public void onGetTimeInfoListSuccess(List<TimeInfo> timeInfoList, CalendarDay calendarDay) {
        // Restores the checkmark when a list arrives for the day holding the current choice, for
        // example: 09:00–10:00 chosen on the 5th, then the 5th reloads, so the slot with equal
        // start and end is marked; loading the 6th marks nothing, and only the first match is
        // marked.
        if (timeInfoChecked != null && timeInfoChecked.isChecked() && calendarDayChecked != null) {
            if (calendarDayChecked.equals(calendarDay)) {
                for (TimeInfo timeInfo : timeInfoList) {
                    if (timeInfo.getStime().equals(timeInfoChecked.getStime()) && timeInfo.getEtime().equals(timeInfoChecked.getEtime())) {
                        timeInfo.setChecked(true);
                        break;
                    }
                }
            }
        }

        // A fresh adapter is built on every load, carrying the day and the helper along with the
        // list.
        gridViewLessonTime.setAdapter(new ModifyLessonTimeAdp(this, calendarDay, modifyLessonTimeHelper, timeInfoList));

        // Success hides the error view and shows the grid; the error callback does the reverse.
        errorView.setVisibility(View.GONE);
        gridViewLessonTime.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGetTimeInfoListError(CalendarDay calendarDay, int errorCode) {
        errorView.setVisibility(View.VISIBLE);
        gridViewLessonTime.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.errorView:
                // Hidden first so the view disappears while the helper reloads the day's list.
                errorView.setVisibility(View.GONE);
                if (modifyLessonTimeHelper != null) {
                    modifyLessonTimeHelper.reloadOneDayTimeList();
                }
                break;

            case R.id.txtTitleRight:
                // Submitting needs a checked slot and a day; when both are set the method returns
                // early, skipping the toast even if the helper is null.
                if (timeInfoChecked != null && timeInfoChecked.isChecked()) {
                    if (calendarDayChecked != null) {
                        if (modifyLessonTimeHelper != null) {
                            modifyLessonTimeHelper.submitChange(timetableInfo.getKey_id(),
                                    timeInfoChecked, calendarDayChecked);
                        }
                        return;
                    }
                }
                // Reached when no slot is checked or no day is recorded.
                ToastUtil.show(getString(R.string.error_check_time));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper gets its own onDestroy call, and the reference is dropped so later clicks see
        // null.
        if (modifyLessonTimeHelper != null) {
            modifyLessonTimeHelper.onDestroy();
        }
        modifyLessonTimeHelper = null;
    }
}
