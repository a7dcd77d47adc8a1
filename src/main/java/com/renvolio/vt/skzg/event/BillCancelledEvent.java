/*
 * Event carrying the course id and number of a cancelled order.
 */
package com.renvolio.vt.skzg.event;

/**
 * 订单已取消
 */
public class BillCancelledEvent {
    private String courseId;
    private String num;

    public BillCancelledEvent(String courseId, String num) {
        this.courseId = courseId;
        this.num = num;
    }
}
