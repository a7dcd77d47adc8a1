/*
 * Lists one day's bookable time slots for lesson ordering and lets the user toggle them. Each
 * click checks the slot's status and date, using OrderLessonHelper for the date, before it flips
 * the slot's checked flag. It then asks the helper to recompute the pay amount and the day list,
 * and redraws. In audition mode, selecting a slot makes the helper clear the other selections. The
 * checked flag lives on the TimeInfo objects in the list, so the helper and this adapter work on
 * the same selection.
 */
package com.renvolio.vt.skzg.adp;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.OrderLessonActivity;
import com.renvolio.vt.skzg.bean.TimeInfo;
import com.renvolio.vt.skzg.presenters.OrderLessonHelper;
import com.renvolio.vt.skzg.util.DateUtil;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.ValidatorUtil;

import java.util.List;

import jp.shts.android.library.TriangleLabelView;

/**
 * 预约课程：一天的时间段，可多选（试听课只能选一个）
 */
public class LessonTimeAdp extends BaseAdp {

    private OrderLessonHelper orderLessonHelper;
    /**
     * 是否为试听课
     */
    private boolean isAudition;

    public LessonTimeAdp(OrderLessonActivity orderLessonActivity, OrderLessonHelper orderLessonHelper, List<TimeInfo> dataList, boolean isAudition) {
        super(orderLessonActivity, dataList, R.layout.adp_lesson_time);
        this.orderLessonHelper = orderLessonHelper;
        this.isAudition = isAudition;
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {
        final RelativeLayout rltItem = (RelativeLayout) holder.getView(R.id.rltItem);
        final TextView txtTime = (TextView) holder.getView(R.id.txtTime);
        final TimeInfo timeInfo = (TimeInfo) dataList.get(position);
        if (timeInfo != null) {
            TextViewWriterUtil.writeValue(txtTime, timeInfo.getTime());
            // A new listener is attached on every bind and captures this row's TimeInfo, so a
            // recycled view always acts on the item it currently shows.
            rltItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A slot with status "1" is never toggled; tapping it only shows a toast.
                    if ("1".equals(timeInfo.getStatus())) { //已经被约
                        ToastUtil.show(context.getString(R.string.error_ordered_this_time));
                    } else if (ValidatorUtil.isValidString(timeInfo.getDate())
                            && orderLessonHelper.isInBusyDate(DateUtil.getDateByYMD(timeInfo.getDate()))) { //未排课的日期
                        // Reached only when the slot's date is a valid string and the helper
                        // reports that date as busy; a slot without a valid date skips this check.
                        ToastUtil.show("该日期不可预约");
                    } else {
                        // The toggle comes before the audition check, so only a newly selected
                        // slot clears the others, and a deselection never does.
                        timeInfo.setChecked(!timeInfo.isChecked());
                        // 试听课只能选一个时间段
                        if (isAudition && timeInfo.isChecked()) {
                            orderLessonHelper.clearOtherCheckDates(timeInfo);
                        }
                        // The pay amount and day list are recomputed on both select and deselect,
                        // before this list is redrawn.
                        orderLessonHelper.resetPayAmount();
                        orderLessonHelper.resetDayList();
                        notifyDataSetChanged();
                    }
                }
            });
            //动态设置状态文本标签的显示及样式
            TriangleLabelView txtTag = (TriangleLabelView) holder.getView(R.id.txtTag);
            // The tag is hidden on every bind, so a recycled row never keeps an earlier "ordered"
            // label.
            txtTag.setVisibility(View.GONE);
            // A checked slot takes the yellow style even if its status is "1"; the booked tag and
            // gray text appear only on unchecked rows.
            if (timeInfo.isChecked()) {  //设置时间段为选中样式
                rltItem.setBackgroundResource(R.drawable.bg_checked_yellow);
                txtTime.setTextColor(context.getResources().getColor(R.color.txtColorYellow));
            } else {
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
