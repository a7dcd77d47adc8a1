/*
 * Lists the student's lessons awaiting comment: sets the base list's request URL after base setup,
 * then loads immediately.
 */
package com.renvolio.vt.skzg.activity;

/**
 * 学生待评价课程
 */
public class StudentWaitCommentLessonActivity extends BaseWaitCommentLessonActivity {
    @Override
    protected void initData() {
        super.initData();
        requestUrl = "http://www.courses.example/acl/sc/comments/pending/all";
        loadData(false);
    }
}
