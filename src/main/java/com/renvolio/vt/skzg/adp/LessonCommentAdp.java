/*
 * Binds lesson comments to list rows, filling the nickname, time and comment text from each
 * CommentInfo. A row whose entry is null is skipped entirely, so none of the three text setters
 * runs for it.
 */
package com.renvolio.vt.skzg.adp;

import android.content.Context;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.CommentInfo;

import java.util.List;

/**
 * 课程评论列表：昵称、时间、评论
 */
public class LessonCommentAdp extends BaseAdp {

    public LessonCommentAdp(Context context, List<CommentInfo> dataList) {
        super(context, dataList, R.layout.adp_lesson_comment);
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {
        CommentInfo commentInfo = (CommentInfo) dataList.get(position);
        if (commentInfo != null) {
            holder.setText(R.id.txtName, commentInfo.getNickName())
                    .setText(R.id.txtTime, commentInfo.getTabTime())
                    .setText(R.id.txtComment, commentInfo.getComment());
        }
    }
}
