/*
 * Holds three stream variants. Gson reads HD and LD from keys that match their field names, while
 * SD comes from the key "20".
 */
package com.renvolio.vt.skzg.bean;

import com.google.gson.annotations.SerializedName;

public class ClarityInfo {

    private String HD;
    private String LD;
    @SerializedName("20")
    private String SD;

    public String getSD() {
        return SD;
    }

    public String getHD() {
        return HD;
    }

    public String getLD() {
        return LD;
    }
}
