/*
 * Holds two lists for an order: the day entries and the time slots from which a cycle can start.
 * Both have getters only and are null until populated.
 */
package com.renvolio.vt.skzg.bean;

import java.util.List;

/**
 * 订单详情
 */
public class OrderDayInfo {
    //订单信息
    private List<DayInfo> days;
    //可开启周期时间
    private List<TimeInfo> first_day;

    public List<DayInfo> getDays() {
        return days;
    }

    public List<TimeInfo> getFirst_day() {
        return first_day;
    }

    @Override
    public String toString() {
        return "OrderDayInfo{" +
                "days=" + days +
                ", first_day=" + first_day +
                '}';
    }
}
