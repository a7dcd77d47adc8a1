/*
 * Holds a chosen province, city and district, each a TextValueData. The values are set once in the
 * constructor and after that are only read. The constructor does not check them, so any of them
 * may be null.
 */
package com.renvolio.vt.skzg.event;

import com.renvolio.vt.skzg.bean.TextValueData;

public class ChooseDistrictEvent {
    private TextValueData province;
    private TextValueData city;
    private TextValueData district;

    public ChooseDistrictEvent(TextValueData province, TextValueData city, TextValueData district) {
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public TextValueData getProvince() {
        return province;
    }

    public TextValueData getCity() {
        return city;
    }

    public TextValueData getDistrict() {
        return district;
    }
}
