/*
 * Binds each VideoPlayInfo in the list to an adp_video_download_info row. The chapter name goes
 * into txtSection in the dark text color at normal size, and imgStatus shows the item's download
 * state.
 */
package com.renvolio.vt.skzg.adp;

import android.content.Context;
import android.view.View;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.VideoPlayInfo;

import java.util.List;

public class VideoDownloadInfoAdp extends BaseAdp {


    public VideoDownloadInfoAdp(Context context, List<?> dataList) {
        super(context, dataList, R.layout.adp_video_download_info);
    }


    @Override
    public void onGetView(int position, ViewHolder viewHolder) {
        VideoPlayInfo videoPlayInfo = (VideoPlayInfo) dataList.get(position);
        if (videoPlayInfo != null) {
            viewHolder
                    .setText(R.id.txtSection, videoPlayInfo.getChapter_name())
                    .setTextColor(R.id.txtSection,R.color.txtColorDark)
                    .setTextSize(R.id.txtSection,R.dimen.txtSizeNormal);
            // Done is checked before downloading, so an item flagged as both shows the done icon.
            if(videoPlayInfo.isDone()) {
                viewHolder.getView(R.id.imgStatus).setVisibility(View.VISIBLE);
                viewHolder.setImageResource(R.id.imgStatus,R.mipmap.ic_download_done);
            }else if(videoPlayInfo.isDownloading()) {
                viewHolder.getView(R.id.imgStatus).setVisibility(View.VISIBLE);
                viewHolder.setImageResource(R.id.imgStatus,R.mipmap.ic_downloading);
            }else {
                // The icon must be hidden here because a reused row would otherwise keep the
                // previous item's icon.
                viewHolder.getView(R.id.imgStatus).setVisibility(View.GONE);
            }
        }
    }


}
