/*
 * Carries three independent lists of TextValueData for provinces, cities and districts. The
 * getters return the stored lists themselves, toString prints all three, and nothing here links a
 * city to its province.
 */
package com.renvolio.vt.skzg.bean;

import java.util.List;

public class DistrictInfoList {

    private List<TextValueData> provinces;
    private List<TextValueData> citys;
    private List<TextValueData> districts;

    public List<TextValueData> getProvinces() {
        return provinces;
    }

    public List<TextValueData> getCitys() {
        return citys;
    }

    public List<TextValueData> getDistricts() {
        return districts;
    }

    @Override
    public String toString() {
        return "DistrictInfoList{" +
                "provinces=" + provinces +
                ", citys=" + citys +
                ", districts=" + districts +
                '}';
    }
}
