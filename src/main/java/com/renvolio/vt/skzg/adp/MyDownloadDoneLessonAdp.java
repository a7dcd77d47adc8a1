/*
 * Binds finished downloads to list rows, one per lesson, with the lesson name and a count text
 * built from getChildNum; for example, a count of 3 shows "已下载3个". A null entry is left unbound.
 */
package com.renvolio.vt.skzg.adp;

import android.content.Context;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.DownloadDoneLesson;

import java.util.List;

/**
 * 下载完成的课程：课程名和已下载的章节数
 */
public class MyDownloadDoneLessonAdp extends BaseAdp {

    public MyDownloadDoneLessonAdp(Context context, List<DownloadDoneLesson> dataList) {
        super(context, dataList, R.layout.adp_my_download_done_lesson);
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {
        DownloadDoneLesson downloadDoneLesson = (DownloadDoneLesson) dataList.get(position);
        if (downloadDoneLesson != null) {
            holder.setText(R.id.txtName, downloadDoneLesson.getName())
                    .setText(R.id.txtNum, "已下载" + downloadDoneLesson.getChildNum() + "个");
        }
    }
}
