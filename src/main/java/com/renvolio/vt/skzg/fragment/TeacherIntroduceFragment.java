/*
 * Shows a teacher's grade, subject and style from the TeacherInfo passed in the arguments under
 * this class's simple name. It makes no requests, so initData and reload do nothing and the three
 * text views are filled once in onContentReady.
 */
package com.renvolio.vt.skzg.fragment;

import android.widget.TextView;

import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.TeacherInfo;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.Util;

public class TeacherIntroduceFragment extends BaseFragment {

    private TeacherInfo teacherInfo;
    private TextView txtGrade;
    private TextView txtSubject;
    private TextView txtStyle;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_teacher_introduce;
    }

    @Override
    protected void initViews() {
        txtGrade = Util.findViewById(getViewChildContent(), R.id.txtGrade);
        txtSubject = Util.findViewById(getViewChildContent(), R.id.txtSubject);
        txtStyle = Util.findViewById(getViewChildContent(), R.id.txtStyle);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onContentReady() {
        teacherInfo = (TeacherInfo) getArguments().getSerializable(this.getClass().getSimpleName());
        setTitle(R.string.txt_teacher_introduce);
        setToolbarVisible(false);
        // When the argument is missing, the three text views keep the contents from the layout.
        if (teacherInfo != null) {
            TextViewWriterUtil.writeValue(txtGrade, teacherInfo.getGrade());
            TextViewWriterUtil.writeValue(txtSubject, teacherInfo.getSubject());
            TextViewWriterUtil.writeValue(txtStyle, teacherInfo.getStyle());
        }
    }

    @Override
    protected void reload(boolean isRefresh) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public String getTitle() {
        // Uses the same string resource that onContentReady passes to setTitle.
        return MyApp.getInstance().getString(R.string.txt_teacher_introduce);
    }
}
