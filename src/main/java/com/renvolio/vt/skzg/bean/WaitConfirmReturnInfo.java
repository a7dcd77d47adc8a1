/*
 * Summarizes one refund request for review, with the student, the review status, the requested and
 * actual amounts, the penalty and the reasons. It also carries order and course details. Fields
 * are read-only through getters; nothing in the class assigns them.
 */
package com.renvolio.vt.skzg.bean;

import java.io.Serializable;

public class WaitConfirmReturnInfo implements Serializable{

    private String key_id;                 //订单详情ID
    private String member_name;            //学生姓名
    /**
     * Status is a String, so checks must compare against "0", "1" or "2" as text.
     */
    private String status;                 //状态 0 待审核、 1已审核、 2已驳回
    private String cdate;                  //退款申请日期
    /**
     * Requested amount, refunded amount and penalty are Strings, while fee_rate and price are
     * doubles, so arithmetic across them needs parsing and mixing the two kinds.
     */
    private String refund_money;           //申请退款金额
    private String real_money;             //实退金额
    private String fee;                    //违约金
    private String reason;                 //退款原因
    private String detail;                 //退款原因说明
    private String reject_reason;          //驳回理由
    /**
     * A double, so the usual floating-point rounding applies if it is multiplied into an amount.
     */
    private double fee_rate;              //违约金比例
    private String num;
    private String order_num;
    private String coursename;
    private double price;
    private String refundqty;
    private String qty;

    public String getKey_id() {
        return key_id;
    }

    public String getMember_name() {
        return member_name;
    }

    public String getStatus() {
        return status;
    }

    public String getCdate() {
        return cdate;
    }

    public String getRefund_money() {
        return refund_money;
    }

    public String getReal_money() {
        return real_money;
    }

    public String getFee() {
        return fee;
    }

    public String getReason() {
        return reason;
    }

    public String getDetail() {
        return detail;
    }

    public String getReject_reason() {
        return reject_reason;
    }

    public String getQty() {
        return qty;
    }

    public String getRefundqty() {
        return refundqty;
    }

    public String getCoursename() {
        return coursename;
    }

    public double getPrice() {
        return price;
    }

    public double getFee_rate() {
        return fee_rate;
    }

    public String getNum() {
        return num;
    }

    public String getOrder_num() {
        return order_num;
    }

    @Override
    public String toString() {
        // Covers only the fields up to reject_reason; fee_rate, num, order_num, coursename, price,
        // refundqty and qty are not printed.
        return "WaitConfirmReturnInfo{" +
                "key_id='" + key_id + '\'' +
                ", member_name='" + member_name + '\'' +
                ", status='" + status + '\'' +
                ", cdate='" + cdate + '\'' +
                ", refund_money='" + refund_money + '\'' +
                ", real_money='" + real_money + '\'' +
                ", fee='" + fee + '\'' +
                ", reason='" + reason + '\'' +
                ", detail='" + detail + '\'' +
                ", reject_reason='" + reject_reason + '\'' +
                '}';
    }
}
