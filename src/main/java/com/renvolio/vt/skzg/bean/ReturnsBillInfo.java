/*
 * Describes one order that can be refunded. It carries course details, total, left and used lesson
 * counts, last use, teacher, picture, order number and time, unit price, total money and course
 * type. It is Serializable with getters only, and every value is a string.
 */
package com.renvolio.vt.skzg.bean;

import java.io.Serializable;

/**
 * 退款订单信息
 */
public class ReturnsBillInfo implements Serializable {
    //课程id
    private String course_id;
    //课程名
    private String course_name;
    //年级
    private String course_grade;
    //科目
    private String course_subject;
    //课程节数
    private String course_qty;
    //剩余课程节数
    private String left_qty;
    //使用节数
    private String used_qty;
    //最新使用时间
    private String last_time;
    //老师id
    private String teacher_id;
    //老师
    private String teacher_name;
    //课程图片
    private String pic;
    //订单id
    private String order_id;
    //订单号
    private String order_num;
    //订单提交时间
    private String order_time;
    //课程单价
    private String price;
    //课程总金额
    private String total_money;
    //课程类型( 1单课 2多课程)
    private String course_type;

    public String getCourse_id() {
        return course_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getCourse_grade() {
        return course_grade;
    }

    public String getCourse_subject() {
        return course_subject;
    }

    /**
     * course_qty, left_qty and used_qty are independent strings. Nothing here checks that left
     * plus used equals the total, as in 10 = 6 + 4.
     */
    public String getCourse_qty() {
        return course_qty;
    }

    public String getLeft_qty() {
        return left_qty;
    }

    public String getUsed_qty() {
        return used_qty;
    }

    public String getLast_time() {
        return last_time;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getPic() {
        return pic;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_num() {
        return order_num;
    }

    public String getPrice() {
        return price;
    }

    public String getTotal_money() {
        return total_money;
    }

    /**
     * Returned as a string, so compare it with "1" or "2" as text rather than as numbers.
     */
    public String getCourse_type() {
        return course_type;
    }

    public String getOrder_time() {
        return order_time;
    }
}
