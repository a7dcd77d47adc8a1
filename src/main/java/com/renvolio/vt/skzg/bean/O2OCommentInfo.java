/*
 * Describes one comment on a one-to-one course: a numeric id, parent name, course name, text,
 * avatar image and time, plus a comment total. Only key_id is an int; every other value is a
 * string read through a getter.
 */
package com.renvolio.vt.skzg.bean;

/**
 * 一对一课程评论
 */
public class O2OCommentInfo {
    //评论id
    private int key_id;
    //家长名字
    private String name;
    //课程名字
    private String course_name;
    //课程评论
    private String comment;
    //头像图片
    private String title_pic;
    //评论时间
    private String tab_time;
    /**
     * Starts as "0" instead of null, so a count display shows zero when no value is supplied.
     */
    private String comment_total ="0";

    public int getKey_id() {
        return key_id;
    }

    public String getName() {
        return name;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getComment() {
        return comment;
    }

    public String getTitle_pic() {
        return title_pic;
    }

    public String getTab_time() {
        return tab_time;
    }

    public String getComment_total() {
        return comment_total;
    }

    @Override
    public String toString() {
        return "O2OCommentInfo{" +
                "key_id=" + key_id +
                ", name='" + name + '\'' +
                ", course_name='" + course_name + '\'' +
                ", comment='" + comment + '\'' +
                ", title_pic='" + title_pic + '\'' +
                ", tab_time='" + tab_time + '\'' +
                ", comment_total='" + comment_total + '\'' +
                '}';
    }
}
