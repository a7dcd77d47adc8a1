/*
 * Pairs one page of VideoInfo entries with a separately stored total count; it is not
 * Serializable.
 */
package com.renvolio.vt.skzg.bean;

import java.util.List;

public class VideoInfoList {
    private List<VideoInfo> list;
    /**
     * Independent of list.size(); nothing here keeps the two consistent.
     */
    private int total;

    public List<VideoInfo> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "VideoInfoList{" +
                "list=" + list +
                ", total=" + total +
                '}';
    }
}
