/*
 * Represents one timetable row that a list can render in one of three layouts, chosen by viewType.
 * The three constants are the layout codes, and setViewType is how a row is assigned one, since
 * the field starts at 0. Most other fields describe the lesson, the course, the student and the
 * teacher. They have no setters, so only date can be changed by callers. getTime builds the
 * display time range, guarded by ValidatorUtil.
 */
package com.renvolio.vt.skzg.bean;

import com.renvolio.vt.skzg.util.ValidatorUtil;

import java.io.Serializable;

public class TimetableInfo implements Serializable{

    /**
     * Values stored in viewType; a list adapter can switch on them, so each code must stay
     * distinct.
     */
    public static final int TEACHER_TYPE = 1;// 老师
    public static final int STUDENT_TYPE = 2;// 学生
    /**
     * Code for a pinned section-header row rather than a lesson row.
     */
    public static final int PINNED_SECTION_TYPE = 3;

    /**
     * Defaults to 0, which matches none of the three constants, so every row should be given a
     * type before display.
     */
    private int viewType;// 1：老师，2：学生，3：滑动条

    private String key_id;
    private String status;
    private String date;
    private String stime;
    private String etime;
    private String time_index;
    private String course_id;
    private String teacher_id;
    private String course_type;
    private String member_id;
    private String member_name;
    private String teacher_name;
    private String course_name;
    private String from_id;
    /**
     * Total and current quantity arrive as Strings, so comparing them needs parsing.
     */
    private String total_qty;
    private String current_qty;
    private String course_pic;
    private String grade;
    private String subject;
    /**
     * Not read by getTime, which computes its result from stime and etime instead.
     */
    private String time;

    public void setViewType(int viewType){
        this.viewType = viewType;
    }

    public int getViewType(){
        return viewType;
    }

    public String getGrade() {
        return grade;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * One of only two setters, letting a caller stamp a date onto a row, for example a pinned
     * section row.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public String getKey_id() {
        return key_id;
    }

    public String getStatus() {
        return status;
    }

    public String getStime() {
        return stime;
    }

    public String getEtime() {
        return etime;
    }

    public String getTime_index() {
        return time_index;
    }

    public String getCourse_id() {
        return course_id;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public String getCourse_type() {
        return course_type;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getMember_name() {
        return member_name;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getFrom_id() {
        return from_id;
    }

    public String getTotal_qty() {
        return total_qty;
    }

    public String getCurrent_qty() {
        return current_qty;
    }

    public String getCourse_pic() {
        return course_pic;
    }

    /**
     * Joins start and end with "~" only when both pass ValidatorUtil.isValidString. So "08:00" and
     * "09:00" give "08:00~09:00", while a failing value on either side yields "" instead of a
     * partial range.
     */
    public String getTime(){
        return (ValidatorUtil.isValidString(stime) && ValidatorUtil.isValidString(etime)) ? stime + "~" + etime : "";
    }

    @Override
    public String toString() {
        // Omits grade, subject and time from the printed form.
        return "TimetableInfo{" +
                "viewType=" + viewType +
                ", key_id='" + key_id + '\'' +
                ", status='" + status + '\'' +
                ", date='" + date + '\'' +
                ", stime='" + stime + '\'' +
                ", etime='" + etime + '\'' +
                ", time_index='" + time_index + '\'' +
                ", course_id='" + course_id + '\'' +
                ", teacher_id='" + teacher_id + '\'' +
                ", course_type='" + course_type + '\'' +
                ", member_id='" + member_id + '\'' +
                ", member_name='" + member_name + '\'' +
                ", teacher_name='" + teacher_name + '\'' +
                ", course_name='" + course_name + '\'' +
                ", from_id='" + from_id + '\'' +
                ", total_qty='" + total_qty + '\'' +
                ", current_qty='" + current_qty + '\'' +
                ", course_pic='" + course_pic + '\'' +
                '}';
    }
}
