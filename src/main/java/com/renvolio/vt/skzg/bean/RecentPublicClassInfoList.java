/*
 * Wraps the list of recent public classes, each a ClassInfo. A getter and a setter let the list be
 * read or replaced, and toString prints it.
 */
package com.renvolio.vt.skzg.bean;

import java.util.List;

/**
 * 最近公开课信息
 */
public class RecentPublicClassInfoList {
    //最近公开课列表
    private List<ClassInfo> recent_pubs;

    public List<ClassInfo> getRecent_pubs() {
        return recent_pubs;
    }

    public void setRecent_pubs(List<ClassInfo> recent_pubs) {
        this.recent_pubs = recent_pubs;
    }

    @Override
    public String toString() {
        return "RecentClassInfoList{" +
                "recent_pubs=" + recent_pubs +
                '}';
    }
}
