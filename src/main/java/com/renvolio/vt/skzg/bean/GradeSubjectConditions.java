/*
 * Holds two filter lists, grade conditions and subject conditions, behind getters only; nothing in
 * the class assigns them, so both stay null until populated from outside.
 */
package com.renvolio.vt.skzg.bean;

import java.util.List;

public class GradeSubjectConditions {

    //grades
    private List<GradeCondition> grades;
    //subjects
    private List<SubjectCondition> subjects;

    public List<GradeCondition> getGrades() {
        return grades;
    }

    public List<SubjectCondition> getSubjects() {
        return subjects;
    }

    @Override
    public String toString() {
        return "GradeSubjectConditions{" +
                "grades=" + grades +
                ", sujects=" + subjects +
                '}';
    }
}
