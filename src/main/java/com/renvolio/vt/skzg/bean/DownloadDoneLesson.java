/*
 * Mutable, Serializable record of a downloaded lesson: a display name, a childNum count and a
 * moduleAndId string. All three are set at construction and can be changed later through setters.
 * Being Serializable lets it be put into a Bundle or Intent.
 */
package com.renvolio.vt.skzg.bean;

import java.io.Serializable;

public class DownloadDoneLesson implements Serializable {


    private String name;
    private int childNum;
    private String moduleAndId;

    public DownloadDoneLesson(String name, int childNum, String moduleAndId) {
        this.name = name;
        this.childNum = childNum;
        this.moduleAndId = moduleAndId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getChildNum() {
        return childNum;
    }

    public void setChildNum(int childNum) {
        this.childNum = childNum;
    }

    public String getModuleAndId() {
        return moduleAndId;
    }

    public void setModuleAndId(String moduleAndId) {
        this.moduleAndId = moduleAndId;
    }

    /**
     * Quotes the two strings but prints childNum without quotes.
     */
    @Override
    public String toString() {
        return "DownloadDoneLesson{" +
                "name='" + name + '\'' +
                ", childNum=" + childNum +
                ", moduleAndId='" + moduleAndId + '\'' +
                '}';
    }
}
