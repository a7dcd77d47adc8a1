/*
 * Binds bought O2O lessons into adp_bought_o2o rows, showing picture, course name, remaining over
 * total sessions and the latest order time. Two buttons act for the fragment passed in: playback
 * opens PlayVideoActivity for the order, and buy-again hands the item to the fragment's
 * validateOrder.
 */
package com.renvolio.vt.skzg.adp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.PlayVideoActivity;
import com.renvolio.vt.skzg.bean.O2OBoughtLessonInfo;
import com.renvolio.vt.skzg.common.ImageLoader;
import com.renvolio.vt.skzg.fragment.O2OBoughtFragment;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;

import java.util.List;

/**
 * 功能：O2O课程适配器
 */

public class BoughtO2OLessonAdp extends BaseAdp {

    private ImageLoader imageLoader;
    private O2OBoughtFragment o2oBoughtFragment;

    public BoughtO2OLessonAdp(O2OBoughtFragment o2oBoughtFragment, List<?> dataList) {
        super(o2oBoughtFragment.getContext(), dataList, R.layout.adp_bought_o2o);
        // The image loader is built from the fragment rather than from the context.
        imageLoader = new ImageLoader(o2oBoughtFragment);
        this.o2oBoughtFragment = o2oBoughtFragment;
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {
        // The sessions text formats left_qty then course_qty with txt_slash_split, so remaining
        // comes first and the total second.
        final O2OBoughtLessonInfo o2OBoughtLessonInfo = (O2OBoughtLessonInfo)dataList.get(position);
        if (o2OBoughtLessonInfo != null) {

            // 课程图片
            imageLoader.load((ImageView)holder.getView(R.id.img), o2OBoughtLessonInfo.getPic(), R.mipmap.head_portrait_unlogin_default);
            // 课程名称
            TextViewWriterUtil.writeValue((TextView)holder.getView(R.id.txtLesson), o2OBoughtLessonInfo.getCourse_name());
            // 课程课次
            TextViewWriterUtil.writeValue((TextView)holder.getView(R.id.txtLessonPeriod),
                    context.getResources().getString(R.string.txt_slash_split, o2OBoughtLessonInfo.getLeft_qty(),
                    o2OBoughtLessonInfo.getCourse_qty()));
            // 近期购买时间
            TextViewWriterUtil.writeValue((TextView)holder.getView(R.id.txtTime), context.getString(R.string.txt_recent_order_time, o2OBoughtLessonInfo.getLast_time()));
            // 我要回放
            holder.getView(R.id.btnPlayBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Playback is opened by the order id under "biz_id", with "type" fixed to "0".
                    bundle.putString("biz_id", o2OBoughtLessonInfo.getOrder_id());
                    bundle.putString("type", "0");
                    o2oBoughtFragment.startActivity(PlayVideoActivity.class, bundle, false);
                }
            });
            // 再次购买
            holder.getView(R.id.btnBuyAgain).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Buy-again does no navigation here; all checks and next steps belong to the
                    // fragment's validateOrder for this row's item.
                    o2oBoughtFragment.validateOrder(o2OBoughtLessonInfo);
                }
            });
        }
    }
}
