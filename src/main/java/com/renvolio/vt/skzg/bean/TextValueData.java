/*
 * One province, city or district choice, made of a display name and a code. Both fields have
 * getters only, and both appear in toString.
 */
package com.renvolio.vt.skzg.bean;

import java.io.Serializable;

/**
 * 省市区选项: text 为名称, value 为编号
 */
public class TextValueData implements Serializable {
    private String text;
    private String value;

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "TextValueData{" +
                "text='" + text + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
