/*
 * Pairs a category name with its identifier, read through getters, and toString prints both values
 * quoted for logging.
 */
package com.renvolio.vt.skzg.bean;

public class LessonClassification {
    private String cate_name;
    private String key_id;

    public String getCate_name() {
        return cate_name;
    }

    public String getKey_id() {
        return key_id;
    }

    @Override
    public String toString() {
        return "LessonClassification{" +
                "cate_name='" + cate_name + '\'' +
                ", key_id='" + key_id + '\'' +
                '}';
    }
}
