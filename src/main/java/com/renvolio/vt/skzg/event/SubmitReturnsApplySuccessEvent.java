package com.renvolio.vt.skzg.event;

/**
 * 退课申请提交成功, 可退课列表移除该课程
 */
public class SubmitReturnsApplySuccessEvent {
    private String courseId;

    public SubmitReturnsApplySuccessEvent(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseId() {
        return courseId;
    }
}
