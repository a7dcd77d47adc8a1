/*
 * Holds one batch of comments on a one-to-one teacher plus the total count. The list is exposed
 * through getCommentInfoList, and the count is not tied to its size.
 */
package com.renvolio.vt.skzg.bean;

import java.util.List;

public class TeacherCommentList {
    //一对一老师评论
    private List<O2OCommentInfo> list;
    //评论总数
    private int total;

    public List<O2OCommentInfo> getCommentInfoList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "TeacherCommentList{" +
                "commentInfoList=" + list +
                ", total=" + total +
                '}';
    }
}
