/*
 * Adapter for search results built on BaseQuickAdapter; each row shows a result's title and a
 * readable label for its type. convert maps the string type code through getTypeName, so the label
 * depends only on that code.
 */
package com.renvolio.vt.skzg.adp;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.LessonSearchResult;

import java.util.List;

/**
 * 功能：搜索结果适配器（老师、公开课、视频课、机构）
 */

public class LessonSearchResultAdp extends BaseQuickAdapter<LessonSearchResult, BaseViewHolder> {

    public LessonSearchResultAdp(@Nullable List<LessonSearchResult> data) {
        super(R.layout.adp_lesson_search_result, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LessonSearchResult item) {
        helper.setText(R.id.txtTitle, item.getTitle());
        helper.setText(R.id.txtType, getTypeName(item.getType()));
    }

    /**
     * 结果类型：0老师，1公开课，2视频课，3机构
     */
    private String getTypeName(String type) {
        // A null code and any code other than "0" to "3" both give an empty label; for example "4"
        // shows a blank type.
        if (type == null) {
            return "";
        }
        switch (type) {
            case "0":
                return "老师";
            case "1":
                return "公开课";
            case "2":
                return "视频课";
            case "3":
                return "机构";
            default:
                return "";
        }
    }
}
