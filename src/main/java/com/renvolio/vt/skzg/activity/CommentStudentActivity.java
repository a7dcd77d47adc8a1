/*
 * Lets a teacher write a comment on a student's lesson and send it to the server. The lesson
 * arrives as a LessonInfo intent extra keyed by its simple class name. Without it the screen
 * closes; otherwise the student name, course, and date and time are shown. submitComment validates
 * the trimmed text and sends it with the teacher, schedule and member fields of that lesson. On
 * success it posts a CommentSuccessEvent carrying the schedule id before closing.
 */
package com.renvolio.vt.skzg.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.LessonInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.event.CommentSuccessEvent;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.view.MultiEditInputView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CommentStudentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set once in initData and read again by submitComment to fill the request.
     */
    private LessonInfo lessonInfo;
    private MultiEditInputView edtTxtMark;
    private TextView txtIdentity;
    private TextView txtName;
    private TextView txtLesson;
    private TextView txtTime;
    private Button btnSubmit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_student;
    }

    @Override
    protected void initViews() {
        txtIdentity = (TextView) findViewById(R.id.txtIdentity);
        txtName = (TextView) findViewById(R.id.txtName);
        txtLesson = (TextView) findViewById(R.id.txtLesson);
        txtTime = (TextView) findViewById(R.id.txtTime);
        edtTxtMark = (MultiEditInputView) findViewById(R.id.edtTxtMark);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
    }

    @Override
    protected void setListeners() {
        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitleText(R.string.txt_comment_lesson);
        showBackImgLeft();
        lessonInfo = (LessonInfo) getIntent().getSerializableExtra(LessonInfo.class.getSimpleName());
        Util.log("lessonInfo:" + lessonInfo);
        if (lessonInfo == null) {
            finish();
        } else {
            TextViewWriterUtil.writeValue(txtIdentity, getString(R.string.txt_student_with_symbol));
            TextViewWriterUtil.writeValue(txtName, lessonInfo.getMember_name());
            TextViewWriterUtil.writeValue(txtLesson, lessonInfo.getCourse_name());
            TextViewWriterUtil.writeValue(txtTime, lessonInfo.getDateAndTime());
        }
    }

    @Override
    protected void loadData(boolean isRefresh) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                submitComment();
                break;
        }
    }

    private void submitComment() {
        // Trimmed before validation, so leading and trailing spaces are neither checked nor sent.
        String comment = edtTxtMark.getContentText().trim();
        // When the text is rejected, focus moves back to the input and a toast shows the error; no
        // request is sent.
        if (!ValidatorUtil.isValidString(comment)) {
            edtTxtMark.requestFocus();
            ToastUtil.show(getString(R.string.error_mark));
        } else {
            // The button stays disabled while the request is in flight, so repeated taps cannot
            // send the comment twice. Both failure callbacks enable it again.
            btnSubmit.setEnabled(false);
            showBar();
            Map<String, String> param = new HashMap<String, String>();
            // The request copies identifiers and names from the lesson passed in, so the comment
            // is filed against that schedule, teacher and student.
            param.put("teacher_id", lessonInfo.getTeacher_id());
            param.put("teacher_name", lessonInfo.getTeacher_name());
            param.put("schedule_id", lessonInfo.getSchedule_id());
            param.put("course_name", lessonInfo.getCourse_name());
            param.put("member_id", lessonInfo.getMember_id());
            param.put("member_name", lessonInfo.getMember_name());
            param.put("comment", comment);
            HttpRequest.request("http://api.school.example/acl/tc/comments/persist", param, getRequestTag(),
                    new HttpRequest.HttpResponseListener() {
                        @Override
                        public void onNetError(String url, int code) {
                            closeBar();
                            btnSubmit.setEnabled(true);
                        }

                        // 数据请求成功
                        @Override
                        public void onSuccess(String url, String data) {
                            ToastUtil.show(getString(R.string.success_comment));
                            // Subscribers receive the schedule id of the commented lesson, so they
                            // can tell which lesson now has a comment.
                            EventBus.getDefault().post(new CommentSuccessEvent(lessonInfo.getSchedule_id()));
                            finish();
                        }

                        @Override
                        public void onWebServiceError(String url, int code, String msg) {
                            closeBar();
                            btnSubmit.setEnabled(true);
                        }
                    });
        }
    }
}
