/*
 * Lets a student rate a lesson's teacher. The LessonInfo from the launching intent fills the
 * header, a request fetches the list of rating items, and one star bar is inflated per item
 * beneath an overall star bar. Submission needs a non-zero overall rating, a rating on every item
 * and a non-empty remark, and sends them with the lesson's ids and names. The submit button is
 * disabled until the items load and while a submission is pending. On success a
 * CommentSuccessEvent is posted and the screen closes.
 */
package com.renvolio.vt.skzg.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.renvolio.vt.skzg.view.StarBarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 评价老师界面
 */
public class CommentTeacherActivity extends BaseActivity implements View.OnClickListener{
    private TextView txtIdentity;
    private TextView txtName;
    private TextView txtLesson;
    private TextView txtTime;
    private LinearLayout lltStars;
    private StarBarView starBarViewTotal;
    private MultiEditInputView edtTxtMark;
    private Button btnSubmit;
    private LessonInfo lessonInfo;
    /**
     * Rating item captions from the server; null until the query succeeds, and their order sets
     * the order of starBarViewList and of the submitted detail string.
     */
    private String[] starMenus;
    /**
     * One star bar per entry of starMenus, in the same index order; created only after the items
     * have loaded.
     */
    private List<StarBarView> starBarViewList;

    @Override
    protected int getLayoutId() { return R.layout.activity_comment_teacher; }

    @Override
    protected void initViews() {
        txtIdentity = (TextView) findViewById(R.id.txtIdentity);
        txtName = (TextView) findViewById(R.id.txtName);
        txtLesson = (TextView) findViewById(R.id.txtLesson);
        txtTime = (TextView) findViewById(R.id.txtTime);
        lltStars = (LinearLayout) findViewById(R.id.lltStars);
        starBarViewTotal = (StarBarView) findViewById(R.id.starBarViewTotal);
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

        //获取上一页面传递的LessonInfo
        lessonInfo = (LessonInfo)getIntent().getSerializableExtra(LessonInfo.class.getSimpleName());
        Util.log("lessonInfo:" + lessonInfo);
        // Without a lesson there is nothing to show or submit, so the screen closes instead of
        // leaving empty fields.
        if (lessonInfo == null)
            finish();
        else {
            TextViewWriterUtil.writeValue(txtIdentity, getString(R.string.txt_teacher_with_symbol));
            TextViewWriterUtil.writeValue(txtName, lessonInfo.getTeacher_name());
            TextViewWriterUtil.writeValue(txtLesson, lessonInfo.getCourse_name());
            TextViewWriterUtil.writeValue(txtTime, lessonInfo.getDateAndTime());
            btnSubmit.setEnabled(false);    //评分项加载完成前禁用提交按钮
            loadData(false);
        }
    }

    //初始化评分项
    private void initStarMenus() {
        //初始化list
        starBarViewList = new ArrayList<>();
        // A null array (for example a JSON body of null) or an empty one leaves nothing to rate,
        // so the screen closes and submitComment never runs without item ratings.
        if (starMenus != null && starMenus.length > 0) {
            for (String menu : starMenus) {
                //初始化页面
                View view = LayoutInflater.from(this).inflate(R.layout.item_star, null);
                lltStars.addView(view);
                //显示评分说明
                TextView txtDesc = (TextView) view.findViewById(R.id.txtDesc);
                TextViewWriterUtil.writeValue(txtDesc, menu);
                StarBarView starBarView = (StarBarView) view.findViewById(R.id.starBarView);
                starBarViewList.add(starBarView);
            }
        } else
            finish();   //没有评分项则退出
    }

    @Override
    protected void loadData(boolean isRefresh) {
        showBar();
        HttpRequest.request("https://www.school.example/acl/sc/comments/querys", null, getRequestTag(), new HttpRequest.HttpResponseListener() {
            //网络异常退出
            @Override
            public void onNetError(String url, int code) { finish(); }
            //读取星星信息，initStarMenus刷新页面
            @Override
            public void onSuccess(String url, String data) {
                closeBar();
                // The body is parsed as a JSON string array, so a body of ["a","b"] gives two
                // rating items.
                starMenus = new Gson().fromJson(data, new TypeToken<String[]>(){}.getType());
                Util.log("starMenus:" + starMenus);
                // Enabled before the rows are built; if the list is empty, initStarMenus closes
                // the screen anyway.
                btnSubmit.setEnabled(true);
                initStarMenus();
            }
            //web服务异常退出
            @Override
            public void onWebServiceError(String url, int code, String msg) { finish(); }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                submitComment();
                break;
        }
    }

    //提交信息
    private void submitComment() {
        // The cast truncates, so an overall rating below 1 counts as 0 and is rejected, and 3.5 is
        // sent as 3.
        int totalStarRating = (int)starBarViewTotal.getStarRating();
        //提交时如果评价信息不足 提示
        if (totalStarRating == 0) {
            ToastUtil.show(getString(R.string.error_star_rating));
            return;
        }
        StringBuffer sbRating = new StringBuffer();
        // Every item must be rated, and the first unrated bar stops submission with the same
        // message as a missing overall rating. Ratings of 5, 4 and 3 build "5,4,3," here, and the
        // trailing comma is then removed to give "5,4,3".
        for (int i = 0; i < starBarViewList.size(); i++) {
            StarBarView starBarView = starBarViewList.get(i);
            if (starBarView.getStarRating() <= 0) {
                ToastUtil.show(getString(R.string.error_star_rating));
                return;
            } else
                sbRating.append((int)starBarView.getStarRating()).append(",");  //加入到评价中
        }
        //去除最后一个评价后面的","
        sbRating = sbRating.deleteCharAt(sbRating.length() - 1);

        String mark = edtTxtMark.getContentText().trim();   //读取评论信息
        //如果评论信息无效/为空
        if (!ValidatorUtil.isValidString(mark)) {
            // Focus moves to the remark box so the user can type the missing remark straight away.
            edtTxtMark.requestFocus();
            ToastUtil.show(getString(R.string.error_mark));
            return;
        }

        //网络请求
        btnSubmit.setEnabled(false);
        // The button was disabled just above so repeated taps cannot send duplicate comments while
        // this request is pending; only the two error callbacks re-enable it.
        showBar();
        Map<String, String> params = new HashMap<>();
        params.put("schedule_id", lessonInfo.getSchedule_id());
        params.put("course_name", lessonInfo.getCourse_name());
        params.put("teacher_id", lessonInfo.getTeacher_id());
        params.put("teacher_name", lessonInfo.getTeacher_name());
        params.put("member_id", lessonInfo.getMember_id());
        params.put("member_name", lessonInfo.getMember_name());
        params.put("total", String.valueOf(totalStarRating));
        params.put("comment", mark);
        // Per-item ratings as one comma-separated string, in the same order as the rating items.
        params.put("detail", sbRating.toString());
        HttpRequest.request("https://www.school.example/acl/sc/comments/persist", params, getRequestTag(),
                new HttpRequest.HttpResponseListener() {
            //网络异常，刷新界面关闭进度条
            @Override
            public void onNetError(String url, int code) {
                closeBar();
                btnSubmit.setEnabled(true); //重新激活提交按钮
            }
            //提交成功提示信息
            @Override
            public void onSuccess(String url, String data) {
                // After the toast, a CommentSuccessEvent carrying the schedule id goes to any
                // EventBus subscriber. The screen then closes without re-enabling the button.
                ToastUtil.show(getString(R.string.success_comment));
                //发送评价成功事件
                EventBus.getDefault().post(new CommentSuccessEvent(lessonInfo.getSchedule_id()));
                finish();
            }
            //web服务异常，刷新界面关闭进度条
            @Override
            public void onWebServiceError(String url, int code, String msg) {
                closeBar();
                btnSubmit.setEnabled(true);
            }
        });
    }
}
