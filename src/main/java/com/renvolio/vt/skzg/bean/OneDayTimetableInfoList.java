/*
 * Groups the timetable entries of one day with that day's display date, weekday, and a second date
 * string, ymdDate. The two date fields are independent, and nothing here derives one from the
 * other.
 */
package com.renvolio.vt.skzg.bean;

import java.util.List;

/**
 * 课程表信息
 */
public class OneDayTimetableInfoList {
    private String date;
    private String week;
    //用于打卡接口的日期跳转
    private String ymdDate;
    private List<TimetableInfo> list;

    public String getDate() {
        return date;
    }

    public String getWeek() {
        return week;
    }

    public String getYmdDate() {
        return ymdDate;
    }

    public List<TimetableInfo> getList() {
        return list;
    }

    @Override
    public String toString() {
        return "OneDayTimetableInfoList{" +
                "date='" + date + '\'' +
                ", week='" + week + '\'' +
                ", ymdDate='" + ymdDate + '\'' +
                ", list=" + list +
                '}';
    }
}
