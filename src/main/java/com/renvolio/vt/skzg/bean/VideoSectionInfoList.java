/*
 * Carries one page of chapter videos as VideoPlayInfo entries with a separately stored total,
 * which is not tied to list.size().
 */
package com.renvolio.vt.skzg.bean;

import java.util.List;

public class VideoSectionInfoList {
    private List<VideoPlayInfo> list;
    private int total;

    public List<VideoPlayInfo> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "VideoSectionInfoList{" +
                "list=" + list +
                ", total=" + total +
                '}';
    }
}
