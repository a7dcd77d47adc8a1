/*
 * Wraps one page of TeacherInfo records together with a separate total count, for list screens.
 */
package com.renvolio.vt.skzg.bean;

import java.io.Serializable;
import java.util.List;

public class TeacherInfoList implements Serializable{
    private List<TeacherInfo> list;
    /**
     * Stored on its own; nothing here keeps it equal to list.size(), so it can describe a larger
     * result set than the page held in list.
     */
    private int total;

    public List<TeacherInfo> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "TeacherInfoList{" +
                "list=" + list +
                ", total=" + total +
                '}';
    }
}
