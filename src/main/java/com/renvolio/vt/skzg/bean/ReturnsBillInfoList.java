/*
 * Wraps a list of refundable orders with a separate total count. Both have getters only, and
 * toString prints the list and total for logging.
 */
package com.renvolio.vt.skzg.bean;

import java.util.List;

/**
 * 退款订单列表
 */
public class ReturnsBillInfoList {
    //退款订单列表
    private List<ReturnsBillInfo> list;
    private int total;

    public List<ReturnsBillInfo> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "ReturnsInfoList{" +
                "list=" + list +
                ", total=" + total +
                '}';
    }
}
