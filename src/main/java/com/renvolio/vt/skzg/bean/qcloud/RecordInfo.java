/*
 * Holds the playback address of a recorded live session; only a getter is provided.
 */
package com.renvolio.vt.skzg.bean.qcloud;

/**
 * 直播录制回放信息
 */
public class RecordInfo {
    private String playUrl;

    public String getPlayUrl() {
        return playUrl;
    }
}
