/*
 * Carries one article entry as strings: its link, image link, excerpt, post name, post date, title
 * and two identifiers. Every value is read back through a getter, and the class never assigns them
 * itself, so each stays null until populated from outside.
 */
package com.renvolio.vt.skzg.bean;

/**
 * 行攻略、权益信息
 */
public class InformationInfo {
    private String url;
    //图片链接地址
    private String title_img;
    private String post_excerpt;
    private String post_name;
    private String post_date;
    private String title;
    private String key_id;
    private String term_id;

    public String getTerm_id() {
        return term_id;
    }

    public String getKey_id() {
        return key_id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle_img() {
        return title_img;
    }

    public String getPost_excerpt() {
        return post_excerpt;
    }

    public String getTitle() {
        return title;
    }

    public String getPost_name() {
        return post_name;
    }

    public String getPost_date() {
        return post_date;
    }
}
