/*
 * Lets a teacher shift a scheduled lesson earlier or later by a number of minutes. initData reads
 * a TimetableInfo from the intent and closes the screen if it is absent; otherwise it fills the
 * read-only labels. The title-bar submit button checks that the minutes field parses as an
 * integer, then disables itself and sends the change. Success closes the screen, while either
 * failure callback closes the bar and re-enables the button for another try.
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

public class SetMakeUpTimeAfterOverByTeacherActivity extends BaseActivity {
    private TextView txtDate, txtType, txtTime, txtLesson, txtIdentity, txtName;
    private RadioButton radioBtnDelay, radioBtnAdvance;
    private EditText edtTxtMinutes;
    /**
     * Set in initData. initView and submit both dereference it, so they assume the null check
     * there has passed.
     */
    private TimetableInfo timetableInfo;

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
        getTitleRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void initData() {
        // The sender must store the extra under TimetableInfo's simple class name, the same key
        // read here.
        timetableInfo = (TimetableInfo) getIntent().getSerializableExtra(TimetableInfo.class.getSimpleName());
        if (timetableInfo == null) {
            finish();
            // Returning here skips initView, which would otherwise dereference the null
            // timetableInfo.
            return;
        }
        initView();
    }

    private void initView() {
        setTitleText(R.string.txt_early_late_lesson_time);
        showBackImgLeft();
        setTitleRightText(getString(R.string.txt_submit));
        //数据
        radioBtnDelay.setChecked(true);
        TextViewWriterUtil.writeValue(txtIdentity, getString(R.string.txt_student_with_symbol));
        TextViewWriterUtil.writeValue(txtDate, timetableInfo.getDate());
        TextViewWriterUtil.writeValue(txtTime, timetableInfo.getTime());
        TextViewWriterUtil.writeValue(txtLesson, timetableInfo.getCourse_name());
        TextViewWriterUtil.writeValue(txtName, timetableInfo.getMember_name());
        // Course type "1" is labelled a public lesson. Any other value, including null, is
        // labelled one-to-one.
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
        // Trimming lets input such as " 15 " pass the integer check.
        String minutes = edtTxtMinutes.getText().toString().trim();
        try {
            // Validates that the input is a number
            Integer.parseInt(minutes);
            // The button is disabled before the request so repeat taps send nothing. Only the
            // failure callbacks turn it back on.
            getTitleRightView().setEnabled(false);
            showBar();
            Map<String, String> map = new HashMap<>();
            // Advance sends "-1" and delay sends "1".
            map.put("direct", radioBtnAdvance.isChecked() ? "-1" : "1");
            map.put("schedule_id", timetableInfo.getKey_id());
            // The trimmed text is sent as typed, not the parsed int, so "015" goes out as "015".
            map.put("minutes", minutes);
            map.put("type", "1");
            HttpRequest.request("http://www.school.example/acl/tc/courselist/close", map, getRequestTag(), new HttpRequest.HttpResponseListener() {

                        @Override
                        public void onSuccess(String url, String data) {
                            // Success finishes the screen without closing the bar or re-enabling
                            // the button, since the screen goes away.
                            finish();
                        }

                        @Override
                        public void onNetError(String url, int code) {
                            closeBar();
                            getTitleRightView().setEnabled(true);
                        }

                        @Override
                        public void onWebServiceError(String url, int code,
                                                      String msg) {
                            closeBar();
                            getTitleRightView().setEnabled(true);
                        }
                    }

            );
        } catch (Exception e) {
            // This catch covers more than bad numbers. Empty or non-numeric text throws
            // NumberFormatException, but any exception while building or sending the request also
            // shows this minutes error.
            ToastUtil.show(getString(R.string.error_input_minutes));
        }

    }
}
