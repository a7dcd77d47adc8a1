/*
 * Holds one audio item's descriptive fields together with mutable playback state: duration, play
 * position, buffering percent and a done flag. Position and duration are stored as numbers and
 * turned into display text by Util.ms2HMS on each call. getWebUrl builds a page address from
 * keyId.
 */
package com.renvolio.vt.skzg.bean;

import com.renvolio.vt.skzg.util.Util;

public class AudioPlayInfo {

    private String keyId;
    /**
     * Starts with a fixed default until setFileSize replaces it.
     */
    private long fileSize = 3297933L;
    private String fileUrl;
    private String title;
    /**
     * description and grade have no accessors here, and publishTime has only a getter, so nothing
     * in this class assigns them.
     */
    private String description;
    private String grade;

    private String titlePic;
    private String publishTime;
    private String tabTime;

    private long duration;
    private long playPosition;
    /**
     * Starts as 221 and has no setter; the reply's fileLength (seconds) fills it.
     */
    private long fileLength = 221L;
    private boolean playDone;

    /**
     * Stored exactly as given; no check limits it to the range 0 to 100.
     */
    private int bufferingPercent;

    /**
     * A null keyId is appended as the text null.
     */
    public String getWebUrl() {
        return "http://www.lessons.example/ecourse/audio/play?keyId=" + keyId;

    }

    public String getPublishTime() {
        return publishTime;
    }


    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Formatting runs on every call, so these strings always reflect the latest setPlayPosition
     * and setDuration with no cache.
     */
    public String getPlayPositionString() {
        return Util.ms2HMS(playPosition);
    }

    public String getDurationString() {
        return Util.ms2HMS(duration);
    }

    public long getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(long playPosition) {
        this.playPosition = playPosition;
    }

    public int getBufferingPercent() {
        return bufferingPercent;
    }

    public void setBufferingPercent(int bufferingPercent) {
        this.bufferingPercent = bufferingPercent;
    }

    public boolean isPlayDone() {
        return playDone;
    }

    public void setPlayDone(boolean playDone) {
        this.playDone = playDone;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getTitlePic() {
        return titlePic;
    }

    public void setTitlePic(String titlePic) {
        this.titlePic = titlePic;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileLength() {
        return fileLength;
    }

    public String getTabTime() {
        return tabTime;
    }

    public void setTabTime(String tabTime) {
        this.tabTime = tabTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
