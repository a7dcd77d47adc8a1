/*
 * View contract for booking lessons: it shows the amount to pay and the days that can be booked.
 */
package com.renvolio.vt.skzg.presenters.viewinterface;

import java.util.Date;
import java.util.List;

public interface OrderLessonViewP extends MvpView {

    /**
     * 设置提交按钮显示的内容
     * @param amount
     */
    void setPayAmountView(double amount, int lessonCount);

    /**
     * 绘制可预约日期列表
     * @param list
     */
    void drawCheckDayList(List<Date> list);

}
