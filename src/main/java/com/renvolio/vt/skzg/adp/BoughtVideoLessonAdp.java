/*
 * Binds VideoInfo items into adp_bought_video_lesson rows, showing only the title picture and the
 * title.
 */
package com.renvolio.vt.skzg.adp;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.VideoInfo;
import com.renvolio.vt.skzg.common.ImageLoader;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;

import java.util.List;

/**
 * 功能：过程性视频课程适配器
 */

public class BoughtVideoLessonAdp extends BaseAdp {

    private ImageLoader imageLoader;

    public BoughtVideoLessonAdp(Context context, List<?> dataList) {
        super(context, dataList, R.layout.adp_bought_video_lesson);
        imageLoader = new ImageLoader(context);
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {
        VideoInfo videoInfo = (VideoInfo)dataList.get(position);
        if (videoInfo != null) {
            // ic_class_default is passed as the default image for rows whose picture url does not
            // load.
            imageLoader.load((ImageView)holder.getView(R.id.imgLesson), videoInfo.getTitle_pic_url(), R.mipmap.ic_class_default);
            TextViewWriterUtil.writeValue((TextView)holder.getView(R.id.txtLesson), videoInfo.getTitle());
        }
    }
}
