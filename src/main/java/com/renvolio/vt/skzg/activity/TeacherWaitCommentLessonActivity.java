/*
 * Runs the base setup, then sets requestUrl before loadData so the request targets the teacher's
 * pending-comments endpoint.
 */
package com.renvolio.vt.skzg.activity;

/**
 * 老师端待评价课程页
 */
public class TeacherWaitCommentLessonActivity extends BaseWaitCommentLessonActivity {

    @Override
    protected void initData() {
        super.initData();
        requestUrl = "http://www.lessons.example/acl/sc/comments/pending/all";
        loadData(false);
    }
}
