/*
 * Wraps a list of purchased one-to-one courses with a separate total count. total defaults to 0
 * and list to null until populated, and nothing here links the two.
 */
package com.renvolio.vt.skzg.bean;

import java.util.List;

/**
 * 已购一对一课程列表
 */
public class O2OBoughtLessonInfoList {
    //已购一对一课程列表
    private List<O2OBoughtLessonInfo> list;
    //已购一对一课程数量
    private int total;

    public List<O2OBoughtLessonInfo> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "O2OBoughtLessonInfoList{" +
                "list=" + list +
                ", total=" + total +
                '}';
    }
}
