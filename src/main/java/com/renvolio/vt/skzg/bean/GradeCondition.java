/*
 * Simple mutable pair of two strings, a grade label and a key_id, with only getters and setters.
 */
package com.renvolio.vt.skzg.bean;

public class GradeCondition {

    private String grade;
    private String key_id;


    public String getGrade() {
        return grade;
    }

    public String getKey_id() {
        return key_id;
    }


    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setKey_id(String key_id) {
        this.key_id = key_id;
    }

    /**
     * grade is printed in quotes, but key_id is not.
     */
    @Override
    public String toString() {
        return "GradeCondition{" +
                "grade='" + grade + '\'' +
                ", key_id=" + key_id +
                '}';
    }

}
