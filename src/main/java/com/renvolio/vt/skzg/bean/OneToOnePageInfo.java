/*
 * Bundles the teacher list and the subject filter options for the one-to-one page; both are null
 * until populated.
 */
package com.renvolio.vt.skzg.bean;

import java.util.List;

/**
 * 一对一页面信息
 */
public class OneToOnePageInfo {
    //老师列表
    private TeacherInfoList teachers;
    //科目筛选
    private List<SubjectCondition> subject;

    public TeacherInfoList getTeachers() {
        return teachers;
    }

    public List<SubjectCondition> getSubject() {
        return subject;
    }
}
