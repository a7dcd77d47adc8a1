/*
 * Combines a purchase flag with the video chapter list for one lesson; buyflag defaults to false
 * and videoChapters to null until the fields are populated from outside.
 */
package com.renvolio.vt.skzg.bean;

public class LessonSectionPage {
    //true 已购买 false 未购买
    private boolean buyflag;
    //课程信息
    private VideoSectionInfoList videoChapters;

    public boolean isBuyflag ()
    {
        return buyflag;
    }

    public VideoSectionInfoList getVideoChapters ()
    {
        return videoChapters;
    }

    @Override
    public String toString(){
        return "LessonSectionPage{" +
                "buyflag=" + buyflag +
                ", videoChapters=" + videoChapters +
                '}';
    }
}
