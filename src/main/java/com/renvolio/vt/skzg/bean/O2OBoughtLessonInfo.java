/*
 * Describes one purchased one-to-one course as the buyer sees it: the course with its grade and
 * subject, lesson counts, last use, trial count, teacher, picture, order details and price. All
 * fields are strings with getters only. Numeric counts such as course_qty and left_qty must
 * therefore be parsed before use. toString lists every field except price.
 */
package com.renvolio.vt.skzg.bean;

/**
 * 已购一对一课程信息
 */
public class O2OBoughtLessonInfo {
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
    //最新使用时间
    private String last_time;
    //试听节数
    private String audition;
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
    //课程价格
    private String price;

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

    public String getCourse_qty() {
        return course_qty;
    }

    /**
     * Remaining lessons as text; nothing here keeps this value at or below course_qty, so a
     * progress display should not assume it.
     */
    public String getLeft_qty() {
        return left_qty;
    }

    public String getLast_time() {
        return last_time;
    }

    /**
     * Trial lesson count as a string, kept apart from course_qty; whether trials are part of that
     * total is not decided here.
     */
    public String getAudition() {
        return audition;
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

    /**
     * Submission time string exactly as delivered; no formatting or parsing is applied.
     */
    public String getOrder_time() {
        return order_time;
    }

    /**
     * The only field left out of toString, so logged instances do not show the price.
     */
    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "O2OBoughtLessonInfo{" +
                "course_id='" + course_id + '\'' +
                ", course_name='" + course_name + '\'' +
                ", course_grade='" + course_grade + '\'' +
                ", course_subject='" + course_subject + '\'' +
                ", course_qty='" + course_qty + '\'' +
                ", left_qty='" + left_qty + '\'' +
                ", last_time='" + last_time + '\'' +
                ", audition='" + audition + '\'' +
                ", teacher_id='" + teacher_id + '\'' +
                ", teacher_name='" + teacher_name + '\'' +
                ", pic='" + pic + '\'' +
                ", order_id='" + order_id + '\'' +
                ", order_num='" + order_num + '\'' +
                ", order_time='" + order_time + '\'' +
                '}';
    }
}
