/*
 * Event carrying the course id and number of an order whose payment timed out.
 */
package com.renvolio.vt.skzg.event;

/**
 * 订单支付超时
 */
public class PayBillTimeoutEvent {
    private String courseId;
    private String num;

    public PayBillTimeoutEvent(String courseId, String num) {
        this.courseId = courseId;
        this.num = num;
    }
}
