/*
 * Describes one entry in the user's order list: ids, teacher and course names, a picture, price,
 * quantity, totals, course type and a trial flag. Every value, money and quantity included, is
 * kept as a string, so any arithmetic or comparison needs parsing by the caller. The class is
 * Serializable and offers getters only.
 */
package com.renvolio.vt.skzg.bean;

import java.io.Serializable;

/**
 * 我的订单信息
 */
public class MyBillInfo implements Serializable {
    //订单id
    private String keyId;
    //老师姓名
    private String teacherName;
    private String num;
    //订单状态：1--待付款，2--待服务，3--待评价，4--售后，5--已完成
    private String status;
    //课程名字
    private String courseName;
    //课程图片
    private String titlePic;
    //单价
    private String price;
    //购买数量
    private String qty;
    //总金额
    private String totalMoney;
    //实付金额
    private String realPayment;
    //课程类型
    private String courseType;
    //老师id
    private String teacherId;
    //课程id
    private String courseId;
    //课程是否为试听课程
    private String audition;

    public String getKeyId() {
        return keyId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getNum() {
        return num;
    }

    /**
     * Returns the status code as text, so compare it with "1" to "5" as strings rather than as
     * numbers.
     */
    public String getStatus() {
        return status;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getTitlePic() {
        return titlePic;
    }

    /**
     * price, qty, totalMoney and realPayment are separate strings, and nothing here checks that
     * the total equals price times quantity; "20" and "3" must be parsed before 60 can be
     * computed.
     */
    public String getPrice() {
        return price;
    }

    public String getQty() {
        return qty;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public String getRealPayment() {
        return realPayment;
    }

    public String getCourseType() {
        return courseType;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getAudition() {
        return audition;
    }

    @Override
    public String toString() {
        // Leaves out courseType, teacherId, courseId and audition, so logged instances do not show
        // those values.
        return "MyBillInfo{" +
                "keyId='" + keyId + '\'' +
                ", teacherName='" + teacherName + '\'' +
                ", num='" + num + '\'' +
                ", status='" + status + '\'' +
                ", courseName='" + courseName + '\'' +
                ", titlePic='" + titlePic + '\'' +
                ", price='" + price + '\'' +
                ", qty='" + qty + '\'' +
                ", totalMoney='" + totalMoney + '\'' +
                ", realPayment='" + realPayment + '\'' +
                '}';
    }
}
