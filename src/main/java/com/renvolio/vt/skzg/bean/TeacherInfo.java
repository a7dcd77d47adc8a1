/*
 * Holds one teacher's profile as a plain serializable record: identity, rank, what and where they
 * teach, experience counts, review rates, price range, intro text and a favorite mark. Apart from
 * favorite_flag, no field has a setter and no constructor assigns one. Those values therefore
 * reach an instance only through code outside this class that writes private fields directly.
 * Callers then only read them back through the getters.
 */
package com.renvolio.vt.skzg.bean;

import java.io.Serializable;

public class TeacherInfo implements Serializable{

    private String key_id;  //教师id
    private int no;//编号
    private String name;//教师姓名
    /**
     * Held as a String, not a number, so code checking the gender code must compare against "1" or
     * "0" as text.
     */
    private String sex;  //性别  1-男， 0-女
    private String rank_name;//教师等级名称
    private String rank_icon;//教师等级图标
    private String subject;  //教授课程名字
    private String phase;//教师所在阶段名称---教授什么阶段
    private String grade;//教师所在年级名称---教授什么年级
    private int teach_years;//教师教龄
    private int class_qty;//任课班级数
    private int student_qty;//带过的学生数
    private int comment_count;//评价总数
    /**
     * The good, middle and bad review rates are kept as text exactly as received, so any
     * arithmetic on them needs parsing first.
     */
    private String comment_good;//好评率
    private String comment_mid;//中评率
    private String comment_bad;//差评率
    /**
     * Minimum and maximum price are Strings too, so ordering or comparing them as numbers requires
     * parsing them.
     */
    private String min_price;//课程起价/元
    private String max_price;//课程最高价/元
    private String content;//教师简介
    private String title_pic;
    private String style;
    /**
     * The one field meant to change after loading, through setFavorite_flag; it defaults to false
     * until set.
     */
    private boolean favorite_flag;

    public String getKey_id() {
        return key_id;
    }

    public int getNo() {
        return no;
    }

    public String getName() {
        return name;
    }

    public String getPhase() {
        return phase;
    }

    public String getGrade() {
        return grade;
    }

    public String getSubject() {
        return subject;
    }

    public int getTeach_years() {
        return teach_years;
    }

    public int getClass_qty() {
        return class_qty;
    }

    public int getStudent_qty() {
        return student_qty;
    }

    public int getComment_count() {
        return comment_count;
    }

    public String getComment_good() {
        return comment_good;
    }

    public String getMin_price() {
        return min_price;
    }

    public String getMax_price() {
        return max_price;
    }

    public String getSex() {
        return sex;
    }

    public String getRank_name() {
        return rank_name;
    }

    public String getRank_icon() {
        return rank_icon;
    }

    public String getContent() {
        return content;
    }

    public String getTitle_pic() {
        return title_pic;
    }

    public boolean isFavorite_flag() {
        return favorite_flag;
    }

    /**
     * Only mutator in the class, so toggling a favorite locally changes this object and nothing
     * else here.
     */
    public void setFavorite_flag(boolean favorite_flag) {
        this.favorite_flag = favorite_flag;
    }

    public String getStyle() {
        return style;
    }

    public String getComment_mid() {
        return comment_mid;
    }

    public String getComment_bad() {
        return comment_bad;
    }

    @Override
    public String toString() {
        // Prints a subset of fields: title_pic, style, favorite_flag, comment_mid and comment_bad
        // are left out. key_id and comment_good appear without quotes, unlike the other Strings.
        return "TeacherInfo{" +
                "key_id=" + key_id +
                ", no=" + no +
                ", name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", rank_name='" + rank_name + '\'' +
                ", rank_icon='" + rank_icon + '\'' +
                ", subject='" + subject + '\'' +
                ", phase='" + phase + '\'' +
                ", grade='" + grade + '\'' +
                ", teach_years=" + teach_years +
                ", class_qty=" + class_qty +
                ", student_qty=" + student_qty +
                ", comment_count=" + comment_count +
                ", comment_good=" + comment_good +
                ", min_price=" + min_price +
                ", max_price=" + max_price +
                ", content='" + content + '\'' +
                '}';
    }
}
