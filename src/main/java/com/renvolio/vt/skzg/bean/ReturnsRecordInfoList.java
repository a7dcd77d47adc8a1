/*
 * Wraps a list of refund records with a separate total count, both read through getters. toString
 * prints the list, and each element appears in the default Object form.
 */
package com.renvolio.vt.skzg.bean;

import java.util.List;

/**
 * 退款记录列表
 */
public class ReturnsRecordInfoList {
    //退款记录
    private List<ReturnsRecordInfo> list;
    private int total;

    public List<ReturnsRecordInfo> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "ReturnsRecordInfoList{" +
                "list=" + list +
                ", total=" + total +
                '}';
    }
}
