/*
 * Describes one refund record: order numbers, reason and detail, dates, parent and teacher names,
 * refund quantity and several money fields. It also holds status, approver, rejection reason, and
 * course name, picture and price. All values are strings behind getters, and the class is
 * Serializable. It has no toString, so logging an instance prints only the default class name and
 * hash.
 */
package com.renvolio.vt.skzg.bean;

import java.io.Serializable;

/**
 * 退款记录
 */
public class ReturnsRecordInfo implements Serializable {
    //订单号
    private String num;
    //退款申请理由
    private String reason;
    //退款申请时间
    private String cdate;
    //家长昵称
    private String memberName;
    //老师昵称
    private String teacherName;
    //退款数量
    private String refundQty;
    //退款总金额
    private String refundTotal;
    //退款总金额
    private String totoalmoney;
    //购买数量（只针对多课程时需要）
    private String qty;
    //退款理由
    private String detail;
    //拒绝原因
    private String rejectReason;
    //审批人
    private String approver;
    //完成时间
    private String completeTime;
    //退款状态
    private String status;
    //订单编号
    private String order_num;
    //课程图片
    private String pic;
    //课程名字
    private String course_name;
    //价格
    private String price;
    //实际退款
    private String refoundMoney;
    //调整金额
    private String adjustMoney;
    //订单使用的教师币
    private String fee;
    //订单(预约课退款)
    private String realMoney;

    public String getNum() {
        return num;
    }

    public String getReason() {
        return reason;
    }

    public String getCdate() {
        return cdate;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getRefundQty() {
        return refundQty;
    }

    /**
     * refundTotal and totoalmoney both hold refund totals by their field comments but are stored
     * separately, and nothing here keeps them equal.
     */
    public String getRefundTotal() {
        return refundTotal;
    }

    public String getQty() {
        return qty;
    }

    public String getTotoalmoney() {
        return totoalmoney;
    }

    public String getDetail() {
        return detail;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public String getApprover() {
        return approver;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public String getStatus() {
        return status;
    }

    public String getOrder_num() {
        return order_num;
    }

    public String getPic() {
        return pic;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Kept apart from refundTotal and adjustMoney with no arithmetic linking them. A check such as
     * total plus adjustment against this value must parse all three strings.
     */
    public String getRefoundMoney() {
        return refoundMoney;
    }

    public String getAdjustMoney() {
        return adjustMoney;
    }

    public String getFee() {
        return fee;
    }

    public String getRealMoney() {
        return realMoney;
    }
}
