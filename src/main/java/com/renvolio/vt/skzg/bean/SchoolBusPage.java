/*
 * Wraps the list of audio items for the school bus page; it exposes only a getter.
 */
package com.renvolio.vt.skzg.bean;

import java.util.List;

/**
 * 校车(音频)列表
 */
public class SchoolBusPage {
    private List<AudioPlayInfo> list;

    public List<AudioPlayInfo> getList() {
        return list;
    }
}
