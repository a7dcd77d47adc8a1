/*
 * Bundles the video being played with the playlist it belongs to; nothing here checks that current
 * appears in playlist.
 */
package com.renvolio.vt.skzg.bean;

import java.util.List;

/**
 * Not Serializable, even though both its field types can be serialized.
 */
public class VideoPlayPage {
    private VideoPlayInfo current;
    private List<VideoPlayInfo> playlist;

    public VideoPlayInfo getCurrent() {
        return current;
    }

    public List<VideoPlayInfo> getPlaylist() {
        return playlist;
    }

    @Override
    public String toString() {
        return "VideoPlayPage{" +
                "current=" + current +
                ", playlist=" + playlist +
                '}';
    }
}
