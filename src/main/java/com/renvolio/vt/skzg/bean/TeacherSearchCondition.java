/*
 * Mutable filter state for searching one-to-one teachers: grade and subject by name, an audition
 * mode, a price-order flag and a page number.
 */
package com.renvolio.vt.skzg.bean;

/**
 * 一对一老师筛选条件
 */
public class TeacherSearchCondition {
    //年级(名称)
    private String grade;
    //科目(名称)
    private String subject;
    //试听: "-1" 全部, "1" 试听, "0" 非试听
    private String audition = "-1";
    //价格升序
    private boolean ascFlag;
    /**
     * Pages count from 1, so a fresh condition asks for the first page.
     */
    private int page = 1;

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAudition() {
        return audition;
    }

    public void setAudition(String audition) {
        this.audition = audition;
    }

    public boolean isAscFlag() {
        return ascFlag;
    }

    public void setAscFlag(boolean ascFlag) {
        this.ascFlag = ascFlag;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
