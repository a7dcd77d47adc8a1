/*
 * Shows each recorded lesson as a single text line holding its play URL.
 */
package com.renvolio.vt.skzg.adp;

import android.content.Context;
import android.widget.TextView;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.qcloud.RecordInfo;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;

import java.util.List;

/**
 * 我的录播课程对象
 */
public class MyLessonsAdp extends BaseAdp {

    public MyLessonsAdp(Context context, List<?> dataList) {
        super(context, dataList, R.layout.adp_my_lessons);
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {
        final RecordInfo recordInfo = (RecordInfo) dataList.get(position);
        if (recordInfo != null) {
            // The play URL is the only field shown for a recording.
            TextViewWriterUtil.writeValue((TextView) holder.getView(R.id.txtContent), recordInfo.getPlayUrl());
        }
    }
}
