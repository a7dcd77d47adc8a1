/*
 * Describes one course offered by a one-to-one teacher: ids, name, grade, subject, market price,
 * selling price and trial status, all as strings behind getters. It is Serializable and is held in
 * a list by OneToOneTeacherDetailInfo.
 */
package com.renvolio.vt.skzg.bean;

import java.io.Serializable;

/**
 * 一对一老师主页老师销售的课程列表
 */
public class OnSellLesson implements Serializable {
    //课程id
    private String key_id;
    //老师id
    private String teacher_id;
    //课程名称
    private String course_name;
    //年级
    private String grade;
    //科目
    private String subject;
    //市场价格
    private String market_price;
    //购买价格
    private String price;
    //试听过的课程
    private String audition;

    public String getKey_id() {
        return key_id;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getGrade() {
        return grade;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * market_price and price are separate strings. Any discount shown must be worked out by
     * parsing both; for example, "100" and "80" give a difference of 20.
     */
    public String getMarket_price() {
        return market_price;
    }

    public String getPrice() {
        return price;
    }

    public String getAudition() {
        return audition;
    }

    @Override
    public String toString() {
        return "OnCellLesson{" +
                "key_id='" + key_id + '\'' +
                ", teacher_id='" + teacher_id + '\'' +
                ", course_name='" + course_name + '\'' +
                ", grade='" + grade + '\'' +
                ", subject='" + subject + '\'' +
                ", market_price='" + market_price + '\'' +
                ", price='" + price + '\'' +
                ", audition='" + audition + '\'' +
                '}';
    }
}
