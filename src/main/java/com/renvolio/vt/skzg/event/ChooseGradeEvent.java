/*
 * Carries a single GradeCondition, which is set at construction and read through its getter, and
 * nothing else.
 */
package com.renvolio.vt.skzg.event;

import com.renvolio.vt.skzg.bean.GradeCondition;

public class ChooseGradeEvent {
    private GradeCondition gradeCondition;

    public ChooseGradeEvent(GradeCondition gradeCondition) {
        this.gradeCondition = gradeCondition;
    }

    public GradeCondition getGradeCondition() {
        return gradeCondition;
    }
}
