/*
 * Combines the order to be paid with the payment types offered for it. It also has setters, so
 * either part can be replaced after the object is populated.
 */
package com.renvolio.vt.skzg.bean;

import java.util.List;

/**
 * 支付订单信息
 */
public class PayBillInfo {
    private OrderInfo order;
    private List<PayTypeInfo> pay_type;

    public OrderInfo getOrder() {
        return order;
    }

    public void setOrder(OrderInfo order) {
        this.order = order;
    }

    public List<PayTypeInfo> getPay_type() {
        return pay_type;
    }

    public void setPay_type(List<PayTypeInfo> pay_type) {
        this.pay_type = pay_type;
    }

    @Override
    public String toString() {
        return "PayBillInfo{" +
                "order=" + order +
                ", pay_type=" + pay_type +
                '}';
    }
}
