/*
 * Lists the teachers the user has favourited. Each row shows the image, grade, subject, name,
 * minimum price, rating, number and classes taught. The delete button sends a cancel request to
 * the favourite service with biz_id "o2o". On success the teacher is removed from dataList and the
 * list is redrawn. Tapping the row content hands the teacher to the fragment's toDetail. The
 * fragment supplies the context, the image loader, the progress bar and the request tag.
 */
package com.renvolio.vt.skzg.adp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.TeacherInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.common.ImageLoader;
import com.renvolio.vt.skzg.fragment.MyFavoriteO2OFragment;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的O2O收藏对象
 */
public class MyFavoriteO2OAdp extends BaseAdp {

    private ImageLoader imageLoader;
    /**
     * Source of context, image loading, progress bar, request tag and detail navigation.
     */
    private MyFavoriteO2OFragment myFavoriteO2OFragment;

    public MyFavoriteO2OAdp(MyFavoriteO2OFragment myFavoriteO2OFragment, List<?> dataList) {
        super(myFavoriteO2OFragment.getContext(), dataList, R.layout.adp_my_favorite_o2o);
        this.imageLoader = new ImageLoader(myFavoriteO2OFragment);
        this.myFavoriteO2OFragment = myFavoriteO2OFragment;
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {
        final TeacherInfo teacherInfo = (TeacherInfo) dataList.get(position);
        if (teacherInfo != null) {
            //加载主图、设置年级、设置科目、设置老师名称、设置价格
            imageLoader.load((ImageView) holder.getView(R.id.img), teacherInfo.getTitle_pic(), R.mipmap.ic_o2o_default);
            TextViewWriterUtil.writeValue((TextView) holder.getView(R.id.txtGrade), teacherInfo.getGrade());
            TextViewWriterUtil.writeValue((TextView) holder.getView(R.id.txtSubject), teacherInfo.getSubject());
            TextViewWriterUtil.writeValue((TextView) holder.getView(R.id.txtTeacher), teacherInfo.getName());
            TextViewWriterUtil.writeValue((TextView) holder.getView(R.id.txtPrice), context.getString(R.string.txt_price_with_symbol
                    , String.valueOf(teacherInfo.getMin_price())));
            TextViewWriterUtil.writeValue((TextView) holder.getView(R.id.txtRate), context.getString(R.string.txt_rate, teacherInfo.getComment_good()));
            TextViewWriterUtil.writeValue((TextView) holder.getView(R.id.txtNumber), context.getString(R.string.txt_number, teacherInfo.getNo()));
            TextViewWriterUtil.writeValue((TextView) holder.getView(R.id.txtTaught), context.getString(R.string.txt_taught, teacherInfo.getClass_qty()));

            //删除按钮监听
            holder.getView(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelFavorite(teacherInfo);
                }
            });

            //整个内容关联事件
            holder.getView(R.id.rltContent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myFavoriteO2OFragment.toDetail(teacherInfo);  //到老师详情屏幕
                }
            });
        }
    }

    //取消收藏
    private void cancelFavorite(final TeacherInfo teacherInfo) {
        myFavoriteO2OFragment.showBar();
        Map<String, String> params = new HashMap<String, String>();
        // The teacher's key id identifies which favourite to cancel.
        params.put("biz_key", teacherInfo.getKey_id());
        // The same cancel endpoint also serves video favourites; "o2o" selects the teacher kind.
        params.put("biz_id", "o2o");
        HttpRequest.request("https://www.school.example/acl/sc/favorite/cancel", params, myFavoriteO2OFragment.getRequestTag(),
                new HttpRequest.HttpResponseListener() {
                    @Override
                    public void onSuccess(String url, String data) {
                        myFavoriteO2OFragment.closeBar();
                        // Removal is by object. If the item is already gone, remove returns false
                        // and the redraw leaves the list unchanged.
                        dataList.remove(teacherInfo);  //删除这条收藏后即更新显示
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onWebServiceError(String url, int code, String msg) {
                        // On failure the bar closes and the teacher stays in the list.
                        myFavoriteO2OFragment.closeBar();
                    }

                    @Override
                    public void onNetError(String url, int code) {
                        myFavoriteO2OFragment.closeBar();
                    }
                });
    }
}
