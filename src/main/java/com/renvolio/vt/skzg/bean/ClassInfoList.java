/*
 * Pairs a list of ClassInfo with a total count. toString prints each element through
 * ClassInfo.toString.
 */
package com.renvolio.vt.skzg.bean;

import java.util.List;

public class ClassInfoList {

    private List<ClassInfo> list;
    private int total;

    public List<ClassInfo> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "ClassInfoList{" +
                "list=" + list +
                ", total=" + total +
                '}';
    }
}
