/*
 * Event carrying the id of an order whose course-return request was submitted.
 */
package com.renvolio.vt.skzg.event;

/**
 * 退课申请提交成功, 可退课列表移除该订单
 */
public class SubmitReturnsApplySuccessEvent {
    private String orderId;

    public SubmitReturnsApplySuccessEvent(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
