/*
 * Binds each VideoPlayInfo to an adp_play_section row, showing only the chapter name in txtSection
 * with the dark text color and normal size, and logs each name as it is bound.
 */
package com.renvolio.vt.skzg.adp;

import android.content.Context;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.VideoPlayInfo;
import com.renvolio.vt.skzg.util.Util;

import java.util.List;

public class VideoSectionAdp extends BaseAdp {


    public VideoSectionAdp(Context context, List<?> dataList) {
        super(context, dataList, R.layout.adp_play_section);
    }


    @Override
    public void onGetView(int position, ViewHolder viewHolder) {
        VideoPlayInfo videoPlayInfo = (VideoPlayInfo) dataList.get(position);
        // A null entry is skipped, which leaves the row showing whatever it last displayed.
        if (videoPlayInfo != null) {
            viewHolder.setText(R.id.txtSection, videoPlayInfo.getChapter_name())
                    .setTextColor(R.id.txtSection,R.color.txtColorDark)
                    .setTextSize(R.id.txtSection,R.dimen.txtSizeNormal);
            Util.log("videoPlayInfo.getChapter_name():"+videoPlayInfo.getChapter_name());
        }
    }


}
