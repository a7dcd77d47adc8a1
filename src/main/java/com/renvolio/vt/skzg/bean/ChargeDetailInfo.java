/*
 * Read-only record of one charge entry, with every value, money included, kept as a String. No
 * code here assigns the fields, so each reads null unless something writes the private fields
 * directly.
 */
package com.renvolio.vt.skzg.bean;

public class ChargeDetailInfo {

    private String boType;
    private String money;
    private String tabTime;
    private String direct;

    public String getBoType() {
        return boType;
    }

    public String getMoney() {
        return money;
    }

    public String getTabTime() {
        return tabTime;
    }

    public String getDirect() {
        return direct;
    }

    @Override
    public String toString() {
        return "ChargeDetailInfo{" +
                "boType='" + boType + '\'' +
                ", money='" + money + '\'' +
                ", tabTime='" + tabTime + '\'' +
                ", direct='" + direct + '\'' +
                '}';
    }
}
