/*
 * Write-only holder for one chosen lesson slot: date and time have setters but no getters.
 */
package com.renvolio.vt.skzg.bean;

/**
 * 一对一订单中选中的一个课时: 日期(yyyy-MM-dd) 和时间段
 */
public class OneToOneBill {
    private String date;
    private String time;

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
