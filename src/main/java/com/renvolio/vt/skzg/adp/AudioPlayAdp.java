/*
 * Binds AudioPlayInfo items through BaseQuickAdapter, showing title, publish time and the file
 * length formatted by Util.getHMSTime. A played marker per row is driven by a boolean kept in the
 * "audio_play" XmlUtil store, keyed by the item's key id.
 */
package com.renvolio.vt.skzg.adp;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.AudioPlayInfo;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.XmlUtil;

import java.util.List;

/**
 * 功能：音频播放适配器
 */

public class AudioPlayAdp extends BaseQuickAdapter<AudioPlayInfo, BaseViewHolder> {

    private XmlUtil xmlUtil = new XmlUtil("audio_play");

    public AudioPlayAdp(@Nullable List data) {
        super(R.layout.adp_audio_play, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AudioPlayInfo item) {
        helper.setText(R.id.txtTitle, item.getTitle());
        helper.setText(R.id.txtDate, item.getPublishTime());
        helper.setText(R.id.txtLength, Util.getHMSTime(item.getFileLength()));
        // The stored flag for this item's key id is passed to setGone, so the marker's visibility
        // follows whatever was saved for that audio.
        helper.setGone(R.id.txtPlayDone, xmlUtil.getBoolean(item.getKeyId()));
    }
}
