/*
 * Describes one chapter video of a course, for both playback and download. It holds the file
 * location fields and the UI selection and download-progress flags. A module-and-parent grouping
 * is exposed as a combined tag. Two fields are exposed under different names: source_url as the
 * download URL, and course_name as the parent name. getTag derives its value from module and
 * parentId, so changing either through its setter changes the tag.
 */
package com.renvolio.vt.skzg.bean;

import com.renvolio.vt.skzg.util.Util;

import java.io.Serializable;

public class VideoPlayInfo implements Serializable{

    /**
     * Serializable版本号
     */
    static final long serialVersionUID = 3101456009104504615L;

    private String key_id;       //章节视频ID
    private String course_id;    //课程ID
    private String chapter_name; //章节视频名称
    private String audition;     //视频年级 1-免费 0-收费
    private int item_no;         //章节排序
    private String file_size;    //视频文件大小
    private String file_url;     //视频文件地址
    private String file_id;      //视频文件ID
    /**
     * Read and written only through getDownloadUrl and setDownloadUrl; no accessor uses the
     * field's own name.
     */
    private String source_url;   //文件下载地址
    private String play_url2;   //课程回放地址
    /**
     * isChecked, isDownloading and isDone are separate booleans; nothing here stops more than one
     * from being true at once.
     */
    private boolean isChecked;  //是否选择
    private boolean isDownloading;//是否正在下载
    private boolean isDone;//是否已下载
    /**
     * Accessed as the parent name through getParentName and setParentName, so the "parent" of a
     * chapter is its course.
     */
    private String course_name; //课程名称
    private String parentId;
    private String module;

    public void setChapter_name(String chapter_name) {
        this.chapter_name = chapter_name;
    }

    public String getPlay_url2() {
        return play_url2;
    }

    public void setItem_no(int item_no) {
        this.item_no = item_no;
    }

    public void setKey_id(String key_id) {
        this.key_id = key_id;
    }

    public String getKey_id() {
        return key_id;
    }

    public String getCourse_id() {
        return course_id;
    }

    public String getChapter_name() {
        return chapter_name;
    }

    public String getAudition() {
        return audition;
    }

    public int getItem_no() {
        return item_no;
    }

    public String getFile_size() {
        return file_size;
    }

    public String getDownloadUrl() {
        return source_url;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.source_url = downloadUrl;
    }

    public String getFile_url() {
        return file_url;
    }

    public String getFile_id() {
        return file_id;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean isDone) {
        this.isDone = isDone;
    }

    public String getModule() {
        return module;
    }

    /**
     * Delegates to Util.generateModuleAndParentIdTag, passing module before parentId; this makes
     * the tag follow whatever those two fields currently hold.
     */
    public String getTag() {
        return Util.generateModuleAndParentIdTag(module, parentId);
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return course_name;
    }

    public void setParentName(String parentName) {
        this.course_name = parentName;
    }

    @Override
    public String toString() {
        // Prints only the identifying and file fields; source_url, play_url2, the three flags,
        // course_name, parentId and module are left out. item_no is printed inside quotes even
        // though it is an int.
        return "VideoPlayInfo{" +
                "key_id='" + key_id + '\'' +
                ", course_id='" + course_id + '\'' +
                ", chapter_name='" + chapter_name + '\'' +
                ", audition='" + audition + '\'' +
                ", item_no='" + item_no + '\'' +
                ", file_size='" + file_size + '\'' +
                ", file_url='" + file_url + '\'' +
                ", file_id='" + file_id + '\'' +
                '}';
    }
}
