/*
 * Lists the video courses the user has favourited. Each row shows the description, tags, price or
 * free label, teacher and title. The delete button sends a cancel request to the favourite service
 * with biz_id "video". On success the course is removed from dataList and the list is redrawn.
 * Tapping the row content passes the course to the fragment's toDetail. The fragment supplies the
 * context, the progress bar and the request tag.
 */
package com.renvolio.vt.skzg.adp;

import android.view.View;
import android.widget.TextView;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.ClassInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.fragment.MyFavoriteVideoFragment;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的视频课收藏对象
 */
public class MyFavoriteVideoAdp extends BaseAdp {

    private MyFavoriteVideoFragment myFavoriteVideoFragment;

    public MyFavoriteVideoAdp(MyFavoriteVideoFragment myFavoriteVideoFragment, List<?> dataList) {
        super(myFavoriteVideoFragment.getContext(), dataList, R.layout.adp_my_favorite_video);
        this.myFavoriteVideoFragment = myFavoriteVideoFragment;
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {
        final ClassInfo classInfo = (ClassInfo) dataList.get(position);
        if (classInfo != null) {
            //设置内容、设置标签、设置价格、设置老师、设置标题
            TextViewWriterUtil.writeValue((TextView) holder.getView(R.id.txtContent), classInfo.getDescription());
            TextViewWriterUtil.writeValueWithGone((TextView) holder.getView(R.id.txtTag), classInfo.getTags());
            // Free courses show the txt_free string in the price field instead of a formatted
            // price.
            if (!classInfo.isFree()) {   //如果不是免费课程则写价格
                TextViewWriterUtil.writeValue((TextView) holder.getView(R.id.txtPrice), context.getString(R.string.txt_price_with_symbol
                        , classInfo.getPrice()));
            } else {
                TextViewWriterUtil.writeValue((TextView) holder.getView(R.id.txtPrice), context.getString(R.string.txt_free));
            }
            TextViewWriterUtil.writeValue((TextView) holder.getView(R.id.txtTeacher), classInfo.getTeacher_name());
            TextViewWriterUtil.writeValue((TextView) holder.getView(R.id.txtTitle), classInfo.getTitle());

            //删除按钮监听
            holder.getView(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelFavorite(classInfo);
                }
            });

            //整个内容关联事件
            holder.getView(R.id.lltContent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myFavoriteVideoFragment.toDetail(classInfo);  //到课程详情屏幕
                }
            });
        }
    }


    //取消收藏
    private void cancelFavorite(final ClassInfo classInfo) {
        myFavoriteVideoFragment.showBar();
        Map<String, String> params = new HashMap<String, String>();
        params.put("biz_key", classInfo.getKey_id());
        // "video" tells the shared cancel endpoint that the key id belongs to a video course.
        params.put("biz_id", "video");
        HttpRequest.request("https://www.school.example/acl/sc/favorite/cancel", params, myFavoriteVideoFragment.getRequestTag(),
                new HttpRequest.HttpResponseListener() {
                    @Override
                    public void onSuccess(String url, String data) {
                        myFavoriteVideoFragment.closeBar();
                        // The item is dropped only after the server confirms the cancel, then the
                        // list is redrawn.
                        dataList.remove(classInfo);  //删除这条收藏后即更新显示
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onWebServiceError(String url, int code, String msg) {
                        // On failure the bar closes and the course stays in the list.
                        myFavoriteVideoFragment.closeBar();
                    }

                    @Override
                    public void onNetError(String url, int code) {
                        myFavoriteVideoFragment.closeBar();
                    }
                });
    }

}
