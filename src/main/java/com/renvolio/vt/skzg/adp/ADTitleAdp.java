/*
 * Feeds a vertical scrolling banner with information titles. getView inflates one adp_ad_main row,
 * and setItem writes an item's title into that row and makes a tap open WebActivity with the
 * item's url under the key "url". Navigation goes through the MainFragment given to the
 * constructor.
 */
package com.renvolio.vt.skzg.adp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.WebActivity;
import com.renvolio.vt.skzg.bean.InformationInfo;
import com.renvolio.vt.skzg.fragment.MainFragment;
import com.taobao.library.BaseBannerAdapter;
import com.taobao.library.VerticalBannerView;

import java.util.List;

/**
 * 功能：滚动广告标题适配器
 */

public class ADTitleAdp extends BaseBannerAdapter<InformationInfo> {

    private MainFragment mainFragment;

    public ADTitleAdp(MainFragment mainFragment, List<InformationInfo> dataList) {
        super(dataList);
        this.mainFragment = mainFragment;
    }

    @Override
    public View getView(VerticalBannerView parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.adp_ad_main, null);
    }

    @Override
    public void setItem(View view, final InformationInfo info) {
        TextView txtAd = (TextView)view.findViewById(R.id.txtAd);
        txtAd.setText(info.getTitle());

        // The listener captures the final info passed to this setItem call, so a tap opens the url
        // of the item bound to that row at the moment of the tap.
        txtAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", info.getUrl());
                mainFragment.startActivity(WebActivity.class, bundle, false);
            }
        });
    }
}
