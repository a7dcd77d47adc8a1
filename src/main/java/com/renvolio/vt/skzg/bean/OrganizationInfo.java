/*
 * Mutable, Serializable record of an organization: a name, a phone and up to five logo addresses,
 * each with a getter and a setter. OrganizationAdp shows the name, the phone and logo1.
 */
package com.renvolio.vt.skzg.bean;

import java.io.Serializable;

/**
 * 机构信息
 */
public class OrganizationInfo implements Serializable {
    private String name;
    private String phone;
    /**
     * This is the logo that OrganizationAdp loads into its list rows.
     */
    private String logo1;
    private String logo2;
    private String logo3;
    private String logo4;
    private String logo5;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLogo1() {
        return logo1;
    }

    public void setLogo1(String logo1) {
        this.logo1 = logo1;
    }

    public String getLogo2() {
        return logo2;
    }

    public void setLogo2(String logo2) {
        this.logo2 = logo2;
    }

    public String getLogo3() {
        return logo3;
    }

    public void setLogo3(String logo3) {
        this.logo3 = logo3;
    }

    public String getLogo4() {
        return logo4;
    }

    public void setLogo4(String logo4) {
        this.logo4 = logo4;
    }

    public String getLogo5() {
        return logo5;
    }

    public void setLogo5(String logo5) {
        this.logo5 = logo5;
    }

    /**
     * Only name and phone appear in the text; none of the five logo fields is included.
     */
    @Override
    public String toString() {
        return "OrganizationInfo{" +
                "name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }
}
