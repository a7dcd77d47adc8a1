/*
 * Shows episode names for the play page and the episode dialog, colouring the row at playIndex
 * yellow and every other row gray. Callers move the highlight with setPlayIndex.
 */
package com.renvolio.vt.skzg.adp;

import android.content.Context;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.VideoPlayInfo;

import java.util.List;

/**
 * 播放页选集列表（播放页和选集弹框共用），正在播放的一集高亮
 */
public class PlaySectionAdp extends BaseAdp {

    /**
     * 当前播放的下标
     */
    private int playIndex = 0;

    public PlaySectionAdp(Context context, List<VideoPlayInfo> dataList) {
        super(context, dataList, R.layout.adp_play_section);
    }

    /**
     * Only stores the index; the list shows the new highlight once its rows are bound again.
     */
    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    @Override
    public void onGetView(int position, ViewHolder viewHolder) {
        VideoPlayInfo videoPlayInfo = (VideoPlayInfo) dataList.get(position);
        if (videoPlayInfo != null) {
            viewHolder.setText(R.id.txtSection, videoPlayInfo.getChapter_name())
                    .setTextSize(R.id.txtSection, R.dimen.txtSizeNormal);
            // A colour is set in both branches, so a row's colour always matches its own position,
            // whatever the view held before.
            if (position == playIndex) {
                viewHolder.setTextColor(R.id.txtSection, R.color.txtColorYellow);
            } else {
                viewHolder.setTextColor(R.id.txtSection, R.color.txtColorGray);
            }
        }
    }
}
