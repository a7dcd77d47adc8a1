/*
 * Binds each LessonInfo to an adp_wait_comment_lesson row. The role decides the identity label and
 * which name is shown, and the course name and date-time fill the rest. Text goes through
 * TextViewWriterUtil directly, which is the same call ViewHolder.setText makes.
 */
package com.renvolio.vt.skzg.adp;

import android.content.Context;
import android.widget.TextView;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.LessonInfo;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;

import java.util.List;

public class WaitCommentLessonAdp extends BaseAdp {

    public WaitCommentLessonAdp(Context context, List<?> dataList) {
        super(context, dataList, R.layout.adp_wait_comment_lesson);
    }

    @Override
    public void onGetView(int position, ViewHolder viewHolder) {
        LessonInfo lessonInfo = (LessonInfo) dataList.get(position);
        if (lessonInfo != null) {
            // Only the string "2" selects the student branch. Any other role, including null,
            // shows the teacher label and teacher_name. Calling equals on the literal keeps a null
            // role from throwing.
            if ("2".equals(lessonInfo.getRole())) {
                //学生
                TextViewWriterUtil.writeValue((TextView) viewHolder.getView(R.id.txtIdentity), context.getString(R.string.txt_student_with_symbol));
                TextViewWriterUtil.writeValue((TextView) viewHolder.getView(R.id.txtName), lessonInfo.getMember_name());
            } else {
                //老师
                TextViewWriterUtil.writeValue((TextView) viewHolder.getView(R.id.txtIdentity), context.getString(R.string.txt_teacher_with_symbol));
                TextViewWriterUtil.writeValue((TextView) viewHolder.getView(R.id.txtName), lessonInfo.getTeacher_name());

            }
            TextViewWriterUtil.writeValue((TextView) viewHolder.getView(R.id.txtLesson), lessonInfo.getCourse_name());
            TextViewWriterUtil.writeValue((TextView) viewHolder.getView(R.id.txtTime), lessonInfo.getDateAndTime());

        }
    }

}
