/*
 * Describes one scheduled lesson as plain strings: course, teacher and member names and ids, start
 * and end times, status, role and a date. Two derived getters build display text from the times.
 * Each checks its parts with ValidatorUtil.isValidString and falls back to an empty string, so
 * callers never receive partial text. The class is Serializable. toString covers only the first
 * eight fields.
 */
package com.renvolio.vt.skzg.bean;

import com.renvolio.vt.skzg.util.ValidatorUtil;

import java.io.Serializable;

/**
 * 课程信息
 */
public class LessonInfo implements Serializable {
    private String key_id;

    //1线上直播课2线上录播课
    private String course_type;
    private String course_name;
    private String teacher_name;
    private String member_name;
    private String stime;
    private String etime;
    private String status;
    //用户role(1 家长   2 老师)
    private String role;
    private String cdate;

    private String schedule_id;
    private String teacher_id;
    private String course_id;
    private String member_id;

    public String getKey_id() {
        return key_id;
    }

    public String getCourse_type() {
        return course_type;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getMember_name() {
        return member_name;
    }

    public String getStime() {
        return stime;
    }

    public String getEtime() {
        return etime;
    }

    public String getStatus() {
        return status;
    }

    public String getRole() {
        return role;
    }

    /**
     * 录播课使用
     */
    public String getDateAndTime() {
        // All three parts must pass the check, so a missing cdate yields "" rather than only the
        // time span; for example, cdate "Mon", stime "09:00" and etime "10:00" give "Mon
        // 09:00~10:00".
        if (ValidatorUtil.isValidString(cdate) &&
                ValidatorUtil.isValidString(stime) &&
                ValidatorUtil.isValidString(etime)) {
            return cdate + " " + stime + "~" + etime;
        }
        return "";
    }

    /**
     * 直播课、预约课使用
     */
    public String getTime() {
        // Same rule without the date: stime "09:00" and etime "10:00" yield "09:00~10:00", and if
        // either fails the check the result is "".
        if (ValidatorUtil.isValidString(stime) &&
                ValidatorUtil.isValidString(etime)) {
            return stime + "~" + etime;
        }
        return "";
    }

    public String getSchedule_id() {
        return schedule_id;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public String getCourse_id() {
        return course_id;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getCdate() {
        return cdate;
    }

    @Override
    public String toString() {
        return "LessonInfo{" +
                "key_id='" + key_id + '\'' +
                ", course_type='" + course_type + '\'' +
                ", course_name='" + course_name + '\'' +
                ", teacher_name='" + teacher_name + '\'' +
                ", member_name='" + member_name + '\'' +
                ", stime='" + stime + '\'' +
                ", etime='" + etime + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
