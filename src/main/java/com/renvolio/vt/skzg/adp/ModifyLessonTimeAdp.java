/*
 * Shows the time slots of a single calendar day and lets the user select at most one slot that is
 * not booked. Tapping a booked slot (status "1") only shows a toast. Tapping any other slot clears
 * every slot's checked flag, then toggles the tapped one. The result is written into fields of the
 * hosting ModifyLessonTimeActivity and reported to the LessonTimeHelper. Each bind then restyles
 * the row from the item's checked flag and status.
 */
package com.renvolio.vt.skzg.adp;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.ModifyLessonTimeActivity;
import com.renvolio.vt.skzg.bean.TimeInfo;
import com.renvolio.vt.skzg.presenters.LessonTimeHelper;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.List;

import jp.shts.android.library.TriangleLabelView;

/**
 * 修改上课时间
 */
public class ModifyLessonTimeAdp extends BaseAdp {

    /**
     * Day that every slot in this list belongs to; handed to the activity and the helper when a
     * slot becomes checked.
     */
    private CalendarDay calendarDay;

    private LessonTimeHelper lessonTimeHelper;

    public ModifyLessonTimeAdp(Context context, CalendarDay calendarDay, LessonTimeHelper lessonTimeHelper, List<TimeInfo> dataList) {
        super(context, dataList, R.layout.adp_modify_lesson_time);
        this.lessonTimeHelper = lessonTimeHelper;
        this.calendarDay = calendarDay;
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {
        final RelativeLayout rltItem = (RelativeLayout) holder.getView(R.id.rltItem);
        final TextView txtTime = (TextView) holder.getView(R.id.txtTime);
        final TimeInfo timeInfo = (TimeInfo) dataList.get(position);
        if (timeInfo != null) {
            TextViewWriterUtil.writeValue(txtTime, timeInfo.getTime());
            if (timeInfo != null) {
                rltItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("1".equals(timeInfo.getStatus())) { //已经被约
                            ToastUtil.show(context.getString(R.string.error_ordered_this_time));
                        } else {
                            // The old flag is captured before setAllUncheck resets it. Tapping a
                            // checked slot therefore ends unchecked (true becomes false, then
                            // !true is false), and tapping an unchecked one ends checked.
                            boolean isChecked = timeInfo.isChecked();
                            setAllUncheck();  //设置全部未选
                            timeInfo.setChecked(!isChecked);
                            if (timeInfo.isChecked()) {
                                setCheckedTime(calendarDay, timeInfo);
                                // Only a newly checked slot notifies the helper about the day;
                                // unchecking does not call it.
                                lessonTimeHelper.addSingleEventCalendar(calendarDay);
                            } else {
                                // Clearing both activity fields means nothing is selected after a
                                // selected slot is tapped again.
                                setCheckedTime(null, null);
                            }
                            // Every row is redrawn, so the previously checked row loses its yellow
                            // style as well.
                            notifyDataSetChanged();
                        }
                    }
                });
                //动态设置状态文本标签的显示及样式
                TriangleLabelView txtTag = (TriangleLabelView) holder.getView(R.id.txtTag);
                // The tag is hidden first because a recycled row may still show the booked label
                // from an earlier item.
                txtTag.setVisibility(View.GONE);
                // The checked style wins over the booked style. A booked slot can't normally
                // become checked, because its click only shows a toast.
                if (timeInfo.isChecked()) {  //设置时间段为选中样式
                    rltItem.setBackgroundResource(R.drawable.bg_checked_yellow);
                    txtTime.setTextColor(context.getResources().getColor(R.color.txtColorYellow));
                } else {  //无论是否预约都设置背景为未选状态样式
                    rltItem.setBackgroundResource(R.drawable.bg_light_gray_border);
                    if ("1".equals(timeInfo.getStatus())) { //已经被约
                        txtTag.setVisibility(View.VISIBLE);
                        txtTag.setPrimaryText(context.getString(R.string.hint_ordered));
                        txtTime.setTextColor(context.getResources().getColor(R.color.txtColorGray));
                    } else {
                        txtTime.setTextColor(context.getResources().getColor(R.color.txtColorDark));
                    }
                }
            }
        }
    }

    /**
     * 保存选中的日期和时间段；ChooseMakeUpLessonTimeAdp 存到它自己的页面
     */
    protected void setCheckedTime(CalendarDay checkedDay, TimeInfo checkedTime) {
        // The adapter's context must be a ModifyLessonTimeActivity, or this cast throws
        // ClassCastException. Subclasses override this method to store the selection elsewhere.
        ModifyLessonTimeActivity activity = (ModifyLessonTimeActivity) context;
        activity.calendarDayChecked = checkedDay;
        activity.timeInfoChecked = checkedTime;
    }

    //设置全部未选
    private void setAllUncheck() {
        // The unchecked cast assumes every element of dataList is a TimeInfo.
        for (TimeInfo timeInfo : (List<TimeInfo>) dataList) {
            timeInfo.setChecked(false);
        }
    }

}
