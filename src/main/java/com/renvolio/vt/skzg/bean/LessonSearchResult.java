/*
 * Carries one search hit, where type says which kind of result it is. For organization hits, phone
 * and logo1 to logo5 hold the contact number and the logos. The class has getters only and no
 * setters or constructor arguments, so its fields are filled from outside the class.
 */
package com.renvolio.vt.skzg.bean;

/**
 * 搜索结果: type "0" 老师, "1" 公开课, "2" 视频课, "3" 机构
 */
public class LessonSearchResult {
    private String type;
    private String id;
    private String course_type;
    private String title;
    //机构电话、logo
    private String phone;
    private String logo1;
    private String logo2;
    private String logo3;
    private String logo4;
    private String logo5;

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getCourse_type() {
        return course_type;
    }

    public String getTitle() {
        return title;
    }

    public String getPhone() {
        return phone;
    }

    public String getLogo1() {
        return logo1;
    }

    public String getLogo2() {
        return logo2;
    }

    public String getLogo3() {
        return logo3;
    }

    public String getLogo4() {
        return logo4;
    }

    public String getLogo5() {
        return logo5;
    }

    /**
     * Prints only type, id and title; course_type, phone and the five logos are left out.
     */
    @Override
    public String toString() {
        return "LessonSearchResult{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
