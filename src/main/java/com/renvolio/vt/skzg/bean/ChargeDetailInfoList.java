/*
 * Pairs one list of ChargeDetailInfo entries with a total count. getList returns the stored list
 * itself, which is null when unset because nothing here assigns it.
 */
package com.renvolio.vt.skzg.bean;

import java.util.List;

public class ChargeDetailInfoList {

    private List<ChargeDetailInfo> list;
    private int total;

    public List<ChargeDetailInfo> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "ChargeDetailInfoList{" +
                "list=" + list +
                ", total=" + total +
                '}';
    }
}
