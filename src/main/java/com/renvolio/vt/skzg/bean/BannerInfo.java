/*
 * Maps banner fields to neutral accessors: link_addr as getUrl, ad_name as getDesc and pic_url as
 * getImg. key_id, link_title and ad_status have no accessors.
 */
package com.renvolio.vt.skzg.bean;

public class BannerInfo {

    private int key_id;
    private String pic_url;
    private String link_title;
    private String link_addr;
    private String ad_status;
    private String ad_name;

    public String getUrl() {
        return link_addr;
    }

    public String getDesc() {
        return ad_name;
    }

    public String getImg() {
        return pic_url;
    }
}
