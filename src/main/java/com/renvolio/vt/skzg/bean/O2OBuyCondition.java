/*
 * Bundles the choices for buying one-to-one lessons: teacher, audition flag, unit price and
 * course. It is Serializable so it can be passed to the booking page, and it has no setters, so
 * the values are fixed at construction. The price stays the String the caller gave.
 */
package com.renvolio.vt.skzg.bean;

import java.io.Serializable;

/**
 * 一对一购买条件, 传给约课页面
 */
public class O2OBuyCondition implements Serializable {
    private String teacherId;
    //是否试听: "1" 试听
    private String typeAudition;
    //单价
    private String price;
    private String courseId;

    public O2OBuyCondition(String teacherId, String typeAudition, String price, String courseId) {
        this.teacherId = teacherId;
        this.typeAudition = typeAudition;
        this.price = price;
        this.courseId = courseId;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getTypeAudition() {
        return typeAudition;
    }

    public String getPrice() {
        return price;
    }

    public String getCourseId() {
        return courseId;
    }
}
