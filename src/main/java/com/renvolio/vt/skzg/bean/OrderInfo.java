/*
 * Describes an order awaiting payment: number, free flag, id, schedules, names, course type,
 * amounts and cancel time. Schedules arrive as one comma-separated string, which getSchedules
 * turns into a list.
 */
package com.renvolio.vt.skzg.bean;

import java.util.Arrays;
import java.util.List;

/**
 * 订单信息
 */
public class OrderInfo {
    //订单号
    private String num;
    //是否免费
    private boolean is_free;
    //订单keyId
    private String key_id;
    //课程时间
    private String schedules;
    //老师昵称
    private String teacher_name;
    //课程名称
    private String course_name;
    //课程类型(判断是否为录播课使用)
    private String course_type;
    //总金额
    private double total;
    //实付金额
    private double real_payment;
    //订单失效时间
    private double cancel_order_time;

    public String getNum() {
        return num;
    }

    public boolean is_free() {
        return is_free;
    }

    public String getKey_id() {
        return key_id;
    }

    public List<String> getSchedules() {
        // If schedules is null, split throws NullPointerException, which is caught below. The
        // stack trace is printed and null is returned, so callers must check for null.
        List<String> list = null;
        try {
            // Splits on commas, so "a,b,c" gives [a, b, c]. Arrays.asList returns a fixed-size
            // view, so adding or removing elements throws UnsupportedOperationException.
            list = Arrays.asList(schedules.split(","));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getCourse_type() {
        return course_type;
    }

    public double getTotal() {
        return total;
    }

    public double getReal_payment() {
        return real_payment;
    }

    public double getCancel_order_time() {
        return cancel_order_time;
    }

    @Override
    public String toString() {
        return "OrderInfo{" +
                "num='" + num + '\'' +
                ", is_free=" + is_free +
                '}';
    }
}
