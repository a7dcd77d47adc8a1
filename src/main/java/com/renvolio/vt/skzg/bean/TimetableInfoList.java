/*
 * One page of timetable results grouped per day, with an int total alongside the list; both have
 * getters only.
 */
package com.renvolio.vt.skzg.bean;

import java.util.List;

/**
 * 课程表分页: 按天分组
 */
public class TimetableInfoList {
    private List<OneDayTimetableInfoList> list;
    private int total;

    public List<OneDayTimetableInfoList> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}
