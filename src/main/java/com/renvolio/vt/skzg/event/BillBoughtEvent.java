/*
 * Event carrying the course id and order number of a paid order.
 */
package com.renvolio.vt.skzg.event;

/**
 * 订单支付成功, 订单列表重新加载
 */
public class BillBoughtEvent {
    private String courseId;
    private String orderNum;

    public BillBoughtEvent(String courseId, String orderNum) {
        this.courseId = courseId;
        this.orderNum = orderNum;
    }
}
