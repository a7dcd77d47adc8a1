/*
 * Holds the result of registration as three strings: a uid, a user id and a user name. The class
 * is Serializable, and toString prints the three values quoted.
 */
package com.renvolio.vt.skzg.bean;

import java.io.Serializable;

/**
 * 注册信息
 */
public class RegisterInfo implements Serializable {
    private String uid;
    //用户id
    private String user_id;
    //用户名称
    private String user_name;

    public String getUid() {
        return uid;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    @Override
    public String toString() {
        return "RegisterInfo{" +
                "uid='" + uid + '\'' +
                ", user_id='" + user_id + '\'' +
                ", user_name='" + user_name + '\'' +
                '}';
    }
}
