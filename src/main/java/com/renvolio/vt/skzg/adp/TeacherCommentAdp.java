/*
 * Fills comment rows for a list in a TeacherCommentFragment: an avatar through
 * ImageLoader.loadHeadPortrait, then the commenter's name, course, score, comment text and time.
 * The fragment gives the Context for BaseAdp and owns the image loader.
 */
package com.renvolio.vt.skzg.adp;

import android.widget.ImageView;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.O2OCommentInfo;
import com.renvolio.vt.skzg.common.ImageLoader;
import com.renvolio.vt.skzg.fragment.TeacherCommentFragment;

import java.util.List;

/**
 * 老师评论列表：头像、家长名字、课程、评分、评论、时间
 */
public class TeacherCommentAdp extends BaseAdp {

    private ImageLoader imageLoader;

    public TeacherCommentAdp(TeacherCommentFragment teacherCommentFragment, List<O2OCommentInfo> dataList) {
        super(teacherCommentFragment.getContext(), dataList, R.layout.adp_teacher_comment);
        this.imageLoader = new ImageLoader(teacherCommentFragment);
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {
        O2OCommentInfo commentInfo = (O2OCommentInfo) dataList.get(position);
        if (commentInfo != null) {
            // loadHeadPortrait takes no placeholder argument, unlike the logo loading in
            // OrganizationAdp.
            imageLoader.loadHeadPortrait((ImageView) holder.getView(R.id.imgHead), commentInfo.getTitle_pic());
            holder.setText(R.id.txtName, commentInfo.getName())
                    .setText(R.id.txtLesson, commentInfo.getCourse_name())
                    .setText(R.id.txtTotal, "评分：" + commentInfo.getComment_total())
                    .setText(R.id.txtComment, commentInfo.getComment())
                    .setText(R.id.txtTime, commentInfo.getTab_time());
        }
    }
}
