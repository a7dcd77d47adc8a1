/*
 * Holds one batch of lessons plus a total count; nothing here keeps total equal to the size of the
 * list.
 */
package com.renvolio.vt.skzg.bean;

import java.util.List;

/**
 * 课程列表
 */
public class LessonInfoList {
    //课程列表
    private List<LessonInfo> list;
    private int total;

    public int getTotal() {
        return total;
    }

    public List<LessonInfo> getList() {
        return list;
    }

    @Override
    public String toString() {
        return "LessonInfoList{" +
                "total=" + total +
                ", list=" + list +
                '}';
    }
}
