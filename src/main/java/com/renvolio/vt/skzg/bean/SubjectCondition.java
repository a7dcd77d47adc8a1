/*
 * Pairs a subject name with its identifier for subject filtering, read through getters; toString
 * prints the id unquoted and the name quoted.
 */
package com.renvolio.vt.skzg.bean;

public class SubjectCondition {
    private String key_id;
    private String subject;

    public String getKey_id() {
        return key_id;
    }

    public String getSubject() {
        return subject;
    }

    @Override
    public String toString() {
        return "SubjectCondition{" +
                "key_id=" + key_id +
                ", subject='" + subject + '\'' +
                '}';
    }
}
