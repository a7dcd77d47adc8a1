/*
 * Carries the details needed to build a refund request: time slots that can or cannot be refunded,
 * money figures, counts, the course and teacher, and the reason text. Most values are Strings even
 * where they are amounts or counts; only rate is a double. The class has no setters and no
 * constructor, so every field is read-only to callers.
 */
package com.renvolio.vt.skzg.bean;

import java.util.List;

public class WaitReturnDetailInfo {
    /**
     * Entries are free-form text like the example above; a null list rather than an empty one is
     * possible if no value was written.
     */
    private List<String> canRefundTime;     //	可退款时间列表  “2014-09-26 16:00-18:00”
    private String toAdjustMoney;			//	待调整金额
    private String reason;					//	退款理由
    private String coursename;				//	退款课程
    private String key_id;					//	退款ID
    private String fee;						//	违约金
    private String tab_time;				//	选择时间
    private String unusedMoney;				//	未使用金额
    /**
     * Can also be null, so iterating it needs a null check.
     */
    private List<String> excRefundTime;		//	排除退款时间列表
    private String used;					//	已选 "1-第一小时"
    /**
     * Type code kept as a String, so it is compared as "0" or "1".
     */
    private String type;					//	课程类型 (0普通课程1试听课)
    private String refundmoney;				//	申请退款金额
    private String refundqty;				//	教学期数
    private String teacher;					//	教师名称
    /**
     * The only numeric field; every other amount here must be parsed before calculating.
     */
    private double rate;					//	违约金费率
    private String price;					//	费用
    private String hasRefundQty;			//	已退次数
    private String qty;						//	可用次数
    private String unused;					//	未选 "1-第一小时"
    private String detail;					//	申请说明
    private String title_pic;				//	课程图片
    private String membername;

    /**
     * Reads canRefundMoney, which is declared just below; Java lets a method body use a field
     * declared later in the class.
     */
    public String getCanRefundMoney() {
        return canRefundMoney;
    }

    /**
     * Holds a range of refundable amounts as one text value, so callers must split it themselves
     * to get the bounds.
     */
    private String canRefundMoney;              //申请退款金额区间

    public List<String> getCanRefundTime() {
        return canRefundTime;
    }

    public String getToAdjustMoney() {
        return toAdjustMoney;
    }

    public String getReason() {
        return reason;
    }

    public String getCoursename() {
        return coursename;
    }

    public String getKey_id() {
        return key_id;
    }

    public String getFee() {
        return fee;
    }

    public String getTab_time() {
        return tab_time;
    }

    public String getUnusedMoney() {
        return unusedMoney;
    }

    public List<String> getExcRefundTime() {
        return excRefundTime;
    }

    public String getUsed() {
        return used;
    }

    public String getType() {
        return type;
    }

    public String getRefundmoney() {
        return refundmoney;
    }

    public String getRefundqty() {
        return refundqty;
    }

    public String getTeacher() {
        return teacher;
    }

    public double getRate() {
        return rate;
    }

    public String getPrice() {
        return price;
    }

    public String getHasRefundQty() {
        return hasRefundQty;
    }

    public String getQty() {
        return qty;
    }

    public String getUnused() {
        return unused;
    }

    public String getDetail() {
        return detail;
    }

    public String getTitle_pic() {
        return title_pic;
    }

    public String getMembername() {
        return membername;
    }

    @Override
    public String toString() {
        // Labels the output "WaitReturnDetaiInfo", not the class name, so log searches need that
        // spelling. canRefundMoney is not printed, and rate is shown inside quotes.
        return "WaitReturnDetaiInfo{" +
                "canRefundTime=" + canRefundTime +
                ", toAdjustMoney='" + toAdjustMoney + '\'' +
                ", reason='" + reason + '\'' +
                ", coursename='" + coursename + '\'' +
                ", key_id='" + key_id + '\'' +
                ", fee='" + fee + '\'' +
                ", tab_time='" + tab_time + '\'' +
                ", unusedMoney='" + unusedMoney + '\'' +
                ", excRefundTime=" + excRefundTime +
                ", used='" + used + '\'' +
                ", type='" + type + '\'' +
                ", refundmoney='" + refundmoney + '\'' +
                ", refundqty='" + refundqty + '\'' +
                ", teacher='" + teacher + '\'' +
                ", rate='" + rate + '\'' +
                ", price='" + price + '\'' +
                ", hasRefundQty='" + hasRefundQty + '\'' +
                ", qty='" + qty + '\'' +
                ", unused='" + unused + '\'' +
                ", detail='" + detail + '\'' +
                ", title_pic='" + title_pic + '\'' +
                ", membername='" + membername + '\'' +
                '}';
    }
}
