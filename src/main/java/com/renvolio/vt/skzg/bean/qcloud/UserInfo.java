/*
 * Carries a user's profile as plain fields with getters and setters, except for the signature,
 * which is not stored in a field but read from and written to the "user_info" store through
 * XmlUtil under the key "headSignature". Several accessors do not match their field names:
 * getId/setId and getUsertradeid/setUsertradeid share the usertradeid field, and getPhone/setPhone
 * read and write mobile. Province, city and district each appear both as a display value
 * (reside_*) and as an id (*_id), and the class never keeps the two in step.
 */
package com.renvolio.vt.skzg.bean.qcloud;

import com.renvolio.vt.skzg.util.XmlUtil;

/**
 * 用户信息
 */

public class UserInfo {

    private String sid;
    private String avatar;
    private String sign;
    /**
     * role and roleLive are ints, so a value that was never set reads as 0 rather than null,
     * unlike the String fields.
     */
    private int role ;
    private int roleLive ;
    private String user_id ;
    private String token ;
    private String reside_province;
    private String reside_city;
    private String reside_district;
    private String addr;
    private String province_id;
    private String city_id;
    private String district_id;
    private String rank_name;
    private String rank_icon;
    private String username;
    private String mobile;
    private String qcUserSig;
    private String nickname;
    private String grade ;
    private String usertradeid ;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Each call builds a new XmlUtil for "user_info" and passes the current time in milliseconds,
     * as text, as the second argument, so that argument is different on every call.
     */
    public String getSignature() {
        return new XmlUtil("user_info").getString("headSignature",String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Writes to the same store and key that getSignature reads, so the value belongs to that store
     * rather than to this object, and other UserInfo instances see it too.
     */
    public void setSignature(String signature) {
        new XmlUtil("user_info").put("headSignature", signature);
    }

    /**
     * Returns usertradeid, not user_id, so a call to setId is seen through getUsertradeid and the
     * other way round.
     */
    public String getId() {
        return usertradeid;
    }

    public void setId(String id) {
        this.usertradeid = id;
    }


    public String getRank_icon() {
        return rank_icon;
    }

    public String getRank_name() {
        return rank_name;
    }

    public String getUser_id() {
        return user_id;
    }



    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getQcUserSig() {
        return qcUserSig;
    }

    public void setQcUserSig(String qcUserSig) {
        this.qcUserSig = qcUserSig;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }




    public int getRoleLive() {
        return roleLive;
    }

    public void setRoleLive(int roleLive) {
        this.roleLive = roleLive;
    }


    public String getReside_province() {
        return reside_province;
    }

    public void setReside_province(String reside_province) {
        this.reside_province = reside_province;
    }
    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }
    public String getDistrict_id() {
        return district_id;
    }

    public void setDistrict_id(String district_id) {
        this.district_id = district_id;
    }
    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }


    public String getReside_district() {
        return reside_district;
    }

    public void setReside_district(String reside_district) {
        this.reside_district = reside_district;
    }

    /**
     * user_id is kept apart from usertradeid, and setting it has no effect on what getId returns.
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
    public String getUsertradeid() {
        return usertradeid;
    }

    public void setUsertradeid(String usertradeid) {
        this.usertradeid = usertradeid;
    }

    public void setRank_name(String rank_name) {
        this.rank_name = rank_name;
    }

    public void setRank_icon(String rank_icon) {
        this.rank_icon = rank_icon;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getReside_city() {
        return reside_city;
    }

    public void setReside_city(String reside_city) {
        this.reside_city = reside_city;
    }

    /**
     * The phone accessors are the only way to reach the mobile field, because there is no
     * getMobile or setMobile.
     */
    public String getPhone() {
        return mobile;
    }
    public void setPhone(String mobile) {
        this.mobile = mobile;
    }
}
