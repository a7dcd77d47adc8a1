/*
 * Event carrying the schedule id of a class session that has just been rated.
 */
package com.renvolio.vt.skzg.event;

/**
 * 评价成功, 待评价列表移除该课次
 */
public class CommentSuccessEvent {
    private String schedule_id;

    public CommentSuccessEvent(String schedule_id) {
        this.schedule_id = schedule_id;
    }

    public String getSchedule_id() {
        return schedule_id;
    }
}
