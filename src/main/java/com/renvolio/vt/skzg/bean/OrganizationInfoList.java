/*
 * Wraps a list of organization entries and a separate total count, both read through getters;
 * nothing here keeps total equal to the list size.
 */
package com.renvolio.vt.skzg.bean;

import java.util.List;

public class OrganizationInfoList {
    private List<OrganizationInfo> list;
    private int total;

    public List<OrganizationInfo> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "OrganizationInfoList{" +
                "list=" + list +
                ", total=" + total +
                '}';
    }
}
