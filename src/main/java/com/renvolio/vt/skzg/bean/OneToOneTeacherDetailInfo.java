/*
 * Pairs one teacher's profile with the list of courses that teacher sells, each an OnSellLesson;
 * both fields are read through getters and printed by toString.
 */
package com.renvolio.vt.skzg.bean;

import java.util.List;

/**
 * 一对一老师详情
 */
public class OneToOneTeacherDetailInfo {
    private TeacherInfo teacher;
    //老师销售的课程
    private List<OnSellLesson> selling;

    public TeacherInfo getTeacher() {
        return teacher;
    }

    public List<OnSellLesson> getSelling() {
        return selling;
    }

    @Override
    public String toString() {
        return "OneToOneTeacherDetailInfo{" +
                "teacher=" + teacher +
                ", selling=" + selling +
                '}';
    }
}
