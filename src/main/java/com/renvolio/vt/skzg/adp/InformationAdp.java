/*
 * Binds news entries to list rows: a cover image, title, optional excerpt and date. The
 * ImageLoader is built from the owning fragment, and the adapter's context comes from that
 * fragment's getContext(), which returns null if the fragment is not attached when the adapter is
 * constructed.
 */
package com.renvolio.vt.skzg.adp;

import android.widget.ImageView;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.InformationInfo;
import com.renvolio.vt.skzg.common.ImageLoader;
import com.renvolio.vt.skzg.fragment.InformationFragment;

import java.util.List;

/**
 * 资讯列表：图片、标题、摘要、日期
 */
public class InformationAdp extends BaseAdp {

    private ImageLoader imageLoader;

    public InformationAdp(InformationFragment informationFragment, List<InformationInfo> dataList) {
        super(informationFragment.getContext(), dataList, R.layout.adp_information);
        this.imageLoader = new ImageLoader(informationFragment);
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {
        InformationInfo informationInfo = (InformationInfo) dataList.get(position);
        if (informationInfo != null) {
            imageLoader.load((ImageView) holder.getView(R.id.img), informationInfo.getTitle_img(), R.drawable.default_image);
            // Only the excerpt goes through setTextWithGone; title and date always use plain
            // setText.
            holder.setText(R.id.txtTitle, informationInfo.getTitle())
                    .setTextWithGone(R.id.txtExcerpt, informationInfo.getPost_excerpt())
                    .setText(R.id.txtDate, informationInfo.getPost_date());
        }
    }
}
