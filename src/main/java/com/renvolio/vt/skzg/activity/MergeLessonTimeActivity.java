/*
 * Shows one timetable entry passed in the launching Intent and lets the user move its start
 * earlier or later by a number of minutes, then sends that change to the server. initData reads
 * the TimetableInfo extra and finishes the screen when it is absent. Otherwise initView fills the
 * labels, which relies on initViews having already bound them. The title-right view triggers
 * submit. submit checks that the minutes parse as an integer, disables that view while the request
 * runs, closes the screen on success and re-enables the view on either failure callback.
 */
package com.renvolio.vt.skzg.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.TimetableInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 提前/延时上课
 */
public class MergeLessonTimeActivity extends BaseActivity {

    /**
     * Entry from the Intent; initData finishes the activity when it is null, so initView and
     * submit can dereference it.
     */
    private TimetableInfo timetableInfo;

    /**
     * Only radioBtnAdvance is read in submit; radioBtnDelay is just preselected so a direction is
     * always chosen.
     */
    private RadioButton radioBtnAdvance, radioBtnDelay;
    private EditText edtTxtMinutes;

    private TextView txtDate, txtType, txtTime, txtLesson, txtIdentity, txtName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_merge_lesson_time;
    }

    @Override
    protected void initViews() {
        radioBtnDelay = (RadioButton) findViewById(R.id.radioBtnDelay);
        radioBtnAdvance = (RadioButton) findViewById(R.id.radioBtnAdvance);
        edtTxtMinutes = (EditText) findViewById(R.id.edtTxtMinutes);

        txtDate = (TextView) findViewById(R.id.txtDate);
        txtType = (TextView) findViewById(R.id.txtType);
        txtTime = (TextView) findViewById(R.id.txtTime);
        txtLesson = (TextView) findViewById(R.id.txtLesson);
        txtIdentity = (TextView) findViewById(R.id.txtIdentity);
        txtName = (TextView) findViewById(R.id.txtName);
    }

    @Override
    protected void setListeners() {
        // The title-right view, labelled as submit in initView, is the only trigger for sending
        // the change.
        getTitleRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MergeLessonTimeActivity.this.submit();
            }
        });
    }

    @Override
    protected void initData() {
        timetableInfo = (TimetableInfo) getIntent().getSerializableExtra(
                TimetableInfo.class.getSimpleName());
        // Without the extra there is nothing to show or submit, so the screen closes instead of
        // dereferencing null.
        if (timetableInfo == null) {
            finish();
        } else {
            initView();
        }
    }

    private void initView() {
        setTitleText(R.string.txt_early_late_lesson_time);
        showBackImgLeft();
        setTitleRightText(getString(R.string.txt_submit));

        // With Delay preselected, submit sends "1" unless the user switches to Advance.
        radioBtnDelay.setChecked(true);

        TextViewWriterUtil.writeValue(txtIdentity, getString(R.string.txt_student_with_symbol));

        TextViewWriterUtil.writeValue(txtDate, timetableInfo.getDate());

        TextViewWriterUtil.writeValue(txtTime, timetableInfo.getTime());

        TextViewWriterUtil.writeValue(txtLesson, timetableInfo.getCourse_name());

        TextViewWriterUtil.writeValue(txtName, timetableInfo.getMember_name());

        // Only course type "1" shows the public-lesson label; any other value, including null,
        // shows one-to-one.
        if ("1".equals(timetableInfo.getCourse_type())) {
            TextViewWriterUtil.writeValue(txtType, getString(R.string.txt_public_lesson));
        } else {
            TextViewWriterUtil.writeValue(txtType, getString(R.string.txt_one_to_one));
        }
    }

    @Override
    protected void loadData(boolean isRefresh) {

    }

    private void submit() {
        // Trimming lets input such as " 15 " parse as 15.
        String min = edtTxtMinutes.getText().toString().trim();

        try {
            // The parsed value is discarded, so this only checks format: empty text or "1.5"
            // throws and reaches the catch, while any value parseInt accepts, such as 0, is sent
            // as typed.
            Integer.parseInt(min);

            // Disabled before sending so repeated taps cannot post the change twice; failures
            // re-enable it and success closes the screen.
            getTitleRightView().setEnabled(false);

            Map<String, String> map = new HashMap<>();

            // radioBtnAdvance.isChecked() --> direct = -1
            map.put("direct", radioBtnAdvance.isChecked() ? "-1" : "1");
            // The server identifies the entry by its key id, while "direct" carries -1 for earlier
            // and 1 for later.
            map.put("schedule_id", timetableInfo.getKey_id());
            map.put("minutes", min);
            HttpRequest.request("https://www.lessons.example/acl/tc/courselist/merge", map, getRequestTag(),
                    new HttpRequest.HttpResponseListener() {
                @Override
                public void onWebServiceError(String url, int code, String msg) {
                    // Both failure paths restore the submit view so the user can correct the input
                    // and retry.
                    closeBar();
                    getTitleRightView().setEnabled(true);
                }

                @Override
                public void onSuccess(String url, String data) {
                    finish();
                    ToastUtil.show(getString(R.string.success_modify));
                }

                @Override
                public void onNetError(String url, int code) {
                    closeBar();
                    getTitleRightView().setEnabled(true);
                }
            });
        } catch (Exception e) {
            // Any exception thrown inside the try ends here with the minutes-input message, not
            // only a parse failure.
            ToastUtil.show(getString(R.string.error_input_minutes));
        }
    }
}
