/*
 * Binds ClassInfo items into public-class rows, showing a title picture with ic_class_default
 * passed as the default image, the title, the teacher name through a format string, and the date
 * and start time. The isLive flag is stored from the constructor.
 */
package com.renvolio.vt.skzg.adp;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.ClassInfo;
import com.renvolio.vt.skzg.common.ImageLoader;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.Util;

import java.util.List;

/**
 * 功能：公开课课程适配器
 */

public class BoughtPublicClassAdp extends BaseAdp {

    private ImageLoader imageLoader;
    private boolean isLive;

    public BoughtPublicClassAdp(Context context, List<?> dataList, boolean isLive) {
        super(context, dataList, R.layout.adp_bought_public_class_lesson);
        imageLoader = new ImageLoader(context);
        this.isLive = isLive;
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {
        ClassInfo classInfo = (ClassInfo)dataList.get(position);
        // Every bound item is logged through its string form, including null elements, before the
        // null check.
        Util.log("classInfo:" + classInfo);
        if (classInfo != null) {
            imageLoader.load((ImageView)holder.getView(R.id.imgLesson), classInfo.getTitle_pic(), R.mipmap.ic_class_default);

                TextViewWriterUtil.writeValue((TextView)holder.getView(R.id.txtLesson), classInfo.getTitle());
                TextViewWriterUtil.writeValue((TextView)holder.getView(R.id.txtTeacher), context.getResources().getString(R.string.txt_teacher_appellation, classInfo.getTeacher_name()));
                // The time is cdate and stime joined by one space; a null part appears as the text
                // "null" through string concatenation.
                TextViewWriterUtil.writeValue((TextView)holder.getView(R.id.txtTime), classInfo.getCdate() + " " +classInfo.getStime());

        }
    }
}
