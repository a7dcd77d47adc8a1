/*
 * Read-only record of one comment: identifiers, the author's uid and nickname, a time string and
 * the comment text, all kept as Strings. There are no setters, so each field stays null unless
 * written directly.
 */
package com.renvolio.vt.skzg.bean;

public class CommentInfo {

    private String keyId;
    private String version;
    private String bizId;
    private String bizKey;
    private String uid;
    private String nickName;
    private String tabTime;
    private String comment;

    public String getKeyId() {
        return keyId;
    }

    public String getVersion() {
        return version;
    }

    public String getBizId() {
        return bizId;
    }

    public String getBizKey() {
        return bizKey;
    }

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTabTime() {
        return tabTime;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Each field is printed inside quotes, so a missing value appears as null in quotes rather
     * than as an empty string.
     */
    @Override
    public String toString() {
        return "CommentInfo{" +
                "keyId='" + keyId + '\'' +
                ", version='" + version + '\'' +
                ", bizId='" + bizId + '\'' +
                ", bizKey='" + bizKey + '\'' +
                ", uid='" + uid + '\'' +
                ", nickName='" + nickName + '\'' +
                ", tabTime='" + tabTime + '\'' +
                ", comment='" + comment + '\'' +
                '}';
    }
}
