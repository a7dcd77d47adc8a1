package com.renvolio.vt.skzg.bean;

import java.util.List;

/**
 * 我的订单列表信息
 */
public class MyBillInfoList {
    //我的订单信息
    private List<MyBillInfo> list;
    /**
     * Defaults to 0 when no value is set.
     */
    private int total;

    public List<MyBillInfo> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "MyBillInfoList{" +
                "list=" + list +
                ", total=" + total +
                '}';
    }
}
