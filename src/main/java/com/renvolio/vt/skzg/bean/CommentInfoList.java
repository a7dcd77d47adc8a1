/*
 * Pairs a list of CommentInfo with a total count. Neither is assigned here, so an unset list reads
 * null and total reads 0.
 */
package com.renvolio.vt.skzg.bean;

import java.util.List;

public class CommentInfoList {

    private List<CommentInfo> list;
    private int total;

    public List<CommentInfo> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "CommentInfoList{" +
                "list=" + list +
                ", total=" + total +
                '}';
    }
}
