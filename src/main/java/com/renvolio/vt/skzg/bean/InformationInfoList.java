/*
 * Wraps one page of article entries together with the highest page number, both read-only.
 */
package com.renvolio.vt.skzg.bean;

import java.util.List;

public class InformationInfoList {
    private List<InformationInfo> articles;
    private int max_page;

    public List<InformationInfo> getArticles() {
        return articles;
    }

    public int getMax_page() {
        return max_page;
    }
}
