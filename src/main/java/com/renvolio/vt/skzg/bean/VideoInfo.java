/*
 * Holds a video's id, title and cover picture URL, settable only through the three-argument
 * constructor.
 */
package com.renvolio.vt.skzg.bean;

import java.io.Serializable;

public class VideoInfo implements Serializable{

    private String key_id;//id
    private String title;//名字
    private String title_pic_url;//图标

    public String getKey_id() {
        return key_id;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_pic_url() {
        return title_pic_url;
    }

    public VideoInfo(String key_id, String title, String title_pic_url) {
        this.key_id = key_id;
        this.title = title;
        this.title_pic_url = title_pic_url;
    }

    /**
     * Leaves all three fields null; the class has no setters, so such an instance only gets values
     * from code that writes private fields directly.
     */
    public VideoInfo() {
    }

    @Override
    public String toString() {
        return "VideoInfo{" +
                "key_id='" + key_id + '\'' +
                ", title='" + title + '\'' +
                ", title_pic_url='" + title_pic_url + '\'' +
                '}';
    }
}
