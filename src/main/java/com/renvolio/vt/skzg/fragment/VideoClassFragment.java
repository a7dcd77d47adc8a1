/*
 * Shows a pull-to-refresh list of video classes fetched 20 at a time from the course query
 * endpoint, filtered by grade, subject and type. The first reload only fetches the grade and
 * subject categories, takes the first subject as the default, then calls reload again to fetch
 * page 1. Pull-down repeats page 1, pull-up appends later pages, and the filter dialog's submit
 * runs search with whatever grade and subject its radio buttons last stored. grade, subject and
 * type are shared by every query. classInfoList is the one list the adapter holds, so later loads
 * clear and refill it instead of replacing it.
 */
package com.renvolio.vt.skzg.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.VideoLessonDetailInfoActivity;
import com.renvolio.vt.skzg.adp.VideoClassAdp;
import com.renvolio.vt.skzg.bean.ClassInfo;
import com.renvolio.vt.skzg.bean.ClassInfoList;
import com.renvolio.vt.skzg.bean.GradeCondition;
import com.renvolio.vt.skzg.bean.GradeSubjectConditions;
import com.renvolio.vt.skzg.bean.SubjectCondition;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.event.LoginEvent;
import com.renvolio.vt.skzg.event.LogoutEvent;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.view.AlertWidget;
import com.renvolio.vt.skzg.view.RadioGroupEX;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VideoClassFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView lViVideoClass;
    private VideoClassAdp videoClassAdp;
    private List<ClassInfo> classInfoList;
    private AlertWidget alertWidgetFilter;
    /**
     * Sent as the type parameter of every class query. It is public, so it can be set from outside
     * before the next reload or search.
     */
    public String type = "0";
    /**
     * Starts empty, so the first query sends an empty grade. Only the grade radio buttons change
     * it.
     */
    private String grade = "";
    /**
     * Null until the categories load, then the first subject in the response. Only the subject
     * radio buttons change it after that.
     */
    private String subject;

    /**
     * Parsed category lists, kept for the filter dialog, which builds its buttons from them.
     */
    private GradeSubjectConditions gradeSubjectConditions;
    /**
     * While false, reload fetches categories instead of classes. It becomes true only on a
     * successful category response.
     */
    private boolean isLoadedGradesAndSubjects;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_class;
    }

    @Override
    protected void initViews() {
        lViVideoClass = (PullToRefreshListView) getViewChildContent().findViewById(R.id.id_stickynavlayout_innerscrollview);
    }

    @Override
    protected void initData() {
        lViVideoClass.setOnRefreshListener(this);
        lViVideoClass.setOnItemClickListener(this);
    }

    @Override
    protected void onContentReady() {
        // Paired with the unregister in onDestroy, so login and logout events reach this fragment
        // only while it exists.
        EventBus.getDefault().register(this);
        setToolbarVisible(false);
        reload(false);
    }

    /**
     * Sends the category request with no parameters. On success it marks the categories loaded,
     * sets subject to the first subject and re-enters reload(false) so the class query now runs.
     * Either failure shows the error view. An empty subject list makes get(0) throw inside the
     * callback.
     */
    private void getGradesAndSubjects() {
        HttpRequest.request("https://www.courses.example/ecourse/video/m/cates", null, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                showNetError(true);
            }

            @Override
            public void onSuccess(String url, String data) {
                isLoadedGradesAndSubjects = true;
                gradeSubjectConditions = new Gson().fromJson(data, GradeSubjectConditions.class);
                subject = gradeSubjectConditions.getSubjects().get(0).getSubject();
                reload(false);
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                showNetError(true);
            }
        });
    }

    /**
     * isRefresh is true only for a pull-down: the spinner is skipped and failures just end the
     * refresh animation. When false, the spinner shows and failures show the error view. The class
     * query always asks for page 1 with 20 items.
     */
    @Override
    protected void reload(final boolean isRefresh) {
        if (!isRefresh) {
            showBar();
        }

        // A pull-down that arrives before the categories have loaded also takes this path and
        // fetches categories again.
        if (!isLoadedGradesAndSubjects) {
            getGradesAndSubjects();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("grade", grade);
            params.put("subject", subject);
            params.put("type", type);
            params.put("page_size", "20");
            params.put("page", 1 + "");
            HttpRequest.request("https://www.courses.example/ecourse/video/m/query", params, getRequestTag(), new HttpRequest.HttpResponseListener() {
                @Override
                public void onNetError(String url, int code) {
                    if (!isRefresh) {
                        showNetError(true);
                    } else {
                        lViVideoClass.onRefreshComplete(false);
                    }
                }

                @Override
                public void onSuccess(String url, String data) {
                    ClassInfoList classInfoList = new Gson().fromJson(data, ClassInfoList.class);
                    showContent(true);
                    // The first success builds the adapter around the response's own list. Later
                    // successes clear and refill that same list, so the adapter sees the change
                    // through notifyDataSetChanged without being replaced.
                    if (VideoClassFragment.this.classInfoList == null) {
                        VideoClassFragment.this.classInfoList = classInfoList.getList();
                        videoClassAdp = new VideoClassAdp(VideoClassFragment.this, VideoClassFragment.this.classInfoList);
                        lViVideoClass.setAdapter(videoClassAdp);
                    } else {
                        VideoClassFragment.this.classInfoList.clear();
                        VideoClassFragment.this.classInfoList.addAll(classInfoList.getList());
                        videoClassAdp.notifyDataSetChanged();
                    }
                    // Passes page 1 and the reported total to the shared helper, the same call
                    // that pull-up makes with its own page number.
                    Util.judgePullRefreshStatus(lViVideoClass, 1, classInfoList.getTotal());
                }

                @Override
                public void onWebServiceError(String url, int code, String msg) {
                    if (!isRefresh) {
                        showNetError(true);
                    } else {
                        lViVideoClass.onRefreshComplete(false);
                    }
                }
            });
        }
    }

    /**
     * Re-runs the page-1 query with the current filter fields, as the filter dialog's submit does.
     * Unlike reload, it clears classInfoList and notifies videoClassAdp directly, so both must
     * already exist from a successful reload. On failure it only closes the spinner, and the old
     * rows stay shown.
     */
    public void search() {
        showBar();
        Map<String, String> params = new HashMap<>();
        params.put("grade", grade);
        params.put("subject", subject);
        params.put("type", type);
        params.put("page_size", "20");
        params.put("page", 1 + "");
        HttpRequest.request("https://www.courses.example/ecourse/video/m/query", params, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                closeBar();
            }

            @Override
            public void onSuccess(String url, String data) {
                showContent(true);
                ClassInfoList classInfoList = new Gson().fromJson(data, ClassInfoList.class);

                VideoClassFragment.this.classInfoList.clear();
                VideoClassFragment.this.classInfoList.addAll(classInfoList.getList());
                videoClassAdp.notifyDataSetChanged();
                Util.judgePullRefreshStatus(lViVideoClass, 1, classInfoList.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                closeBar();
            }
        });
    }

    /**
     * Builds the dialog on the first call, with one radio button per loaded grade and subject, so
     * gradeSubjectConditions must already be set. Later calls reshow the same dialog, so the
     * buttons keep their checked state between openings. The view argument is not read.
     */
    public void showFilterAlert(TextView view) {
        if (alertWidgetFilter == null) {
            alertWidgetFilter = new AlertWidget(getContext());
            alertWidgetFilter.show(R.layout.filter_grades_subjects_radiogroup);
            alertWidgetFilter.setCanceledOnTouchOutside(true);
            int margin = this.getResources().getDimensionPixelOffset(R.dimen.marginBig);
            // Fits three buttons per row: the dialog width, less four margins, is split three
            // ways. For example, 600 px and a 20 px margin give (600 - 80) / 3 = 173 px per
            // button.
            int width = (getResources().getDimensionPixelOffset(R.dimen.alert_filter_width) - 4 * margin) / 3;


            RadioGroupEX radioGroupSubjects = (RadioGroupEX) alertWidgetFilter.getWindow().findViewById(R.id.radioGroupSubjects);
            RadioGroupEX radioGroupGrades = (RadioGroupEX) alertWidgetFilter.getWindow().findViewById(R.id.radioGroupGrades);
            ((Button) alertWidgetFilter.getWindow().findViewById(R.id.btnSubmit)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog, has the adapter update its filter button, then queries
                    // with the grade and subject the radio listeners already wrote.
                    alertWidgetFilter.close();
                    videoClassAdp.setFilterBtn();
                    search();
                }
            });
            for (int i = 0; i < gradeSubjectConditions.getGrades().size(); i++) {
                GradeCondition condition = gradeSubjectConditions.getGrades().get(i);
                radioGroupGrades.addView(getGradeRadioBtn(width, margin, condition));
            }
            for (int k = 0; k < gradeSubjectConditions.getSubjects().size(); k++) {
                SubjectCondition condition = gradeSubjectConditions.getSubjects().get(k);
                radioGroupSubjects.addView(getSubjectRadioBtn(width, margin, condition));
            }
        } else {
            alertWidgetFilter.show();
        }
    }

    /**
     * Joins grade and subject with a comma, skipping either one when it is empty or equals the
     * "all" text. With grade "Grade 7" and subject "Math" it returns "Grade 7,Math". If both are
     * skipped, it returns the plain filter label.
     */
    public String getFilterTxt() {
        StringBuffer sbText = new StringBuffer();
        if (ValidatorUtil.isValidString(grade) && !grade.equals(getString(R.string.txt_all))) {
            sbText.append(grade);
        }
        if (ValidatorUtil.isValidString(subject) && !subject.equals(getString(R.string.txt_all))) {
            if (sbText.length() > 0) {
                sbText.append(",");
            }
            sbText.append(subject);
        }
        return sbText.length() == 0 ? getString(R.string.txt_filter) : sbText.toString();
    }

    /**
     * Pre-checks the button that matches the current grade. Its listener writes grade as soon as
     * the button is checked, before submit, so a dismissed dialog still leaves the new grade for
     * the next query. The tag carries the button's condition.
     */
    private RadioButton getGradeRadioBtn(int width, int margin, final GradeCondition condition) {
        final RadioButton radioBtn = getRadioBtn(width, margin);
        radioBtn.setId(View.generateViewId());
        if (ValidatorUtil.isValidString(grade) && grade.equals(condition.getGrade())) {
            radioBtn.setChecked(true);
        }
        radioBtn.setText(condition.getGrade());
        radioBtn.setTag(condition);
        radioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    grade = condition.getGrade();
                }
            }
        });
        return radioBtn;
    }

    /**
     * Works like the grade builder, but for subject. Because subject defaults to the first loaded
     * subject, that button starts checked on the first opening.
     */
    private RadioButton getSubjectRadioBtn(int width, int margin, final SubjectCondition condition) {
        final RadioButton radioBtn = getRadioBtn(width, margin);
        if (ValidatorUtil.isValidString(subject) && subject.equals(condition.getSubject())) {
            radioBtn.setChecked(true);
        }
        radioBtn.setText(condition.getSubject());
        radioBtn.setTag(condition);
        radioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    subject = condition.getSubject();
                }
            }
        });
        return radioBtn;
    }

    /**
     * Shared look for every filter button: the radio circle is hidden, and text colour and
     * background come from state lists, so the checked state shows only through them. Each button
     * has a fixed width, half a margin on every side and centred text.
     */
    private RadioButton getRadioBtn(int width, int margin) {
        RadioButton radioBtn = new RadioButton(getActivity());
        radioBtn.setId(View.generateViewId());
        radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.txtSizeNormal));
        int padding = getResources().getDimensionPixelOffset(R.dimen.marginSmall);
        radioBtn.setPadding(padding, padding, padding, padding);
        radioBtn.setButtonDrawable(android.R.color.transparent);
        radioBtn.setTextColor(getResources().getColorStateList(R.color.radio_btn_grade));
        radioBtn.setBackground(getResources().getDrawable(R.drawable.radio_btn_comment_grade));

        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
        radioBtn.setLayoutParams(params);
        radioBtn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        return radioBtn;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public String getTitle() {
        return getString(R.string.txt_video_lesson);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Reads the item at position - 1 from the parent's adapter. Any exception, such as a
            // bad cast or an index out of range, is printed and the click does nothing.
            ClassInfo classInfo = (ClassInfo) parent.getAdapter().getItem(position - 1);
            Bundle bundle = new Bundle();
            bundle.putString("course_id", classInfo.getKey_id());
            startActivity(VideoLessonDetailInfoActivity.class, bundle, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView, int page) {
        // Repeats the page-1 load in refresh mode, without the spinner.
        reload(true);
    }

    @Override
    public void onPullUpToLoad(PullToRefreshBase refreshView, final int page) {
        Map<String, String> params = new HashMap<>();
        params.put("grade", grade);
        params.put("subject", subject);
        params.put("type", type);
        params.put("page_size", "20");
        // page comes from the pull-to-refresh view. Results are appended to the shown list,
        // and the total count passed on lets the helper decide whether more pages remain.
        params.put("page", page + "");
        HttpRequest.request("https://www.courses.example/ecourse/video/m/query", params, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                lViVideoClass.onRefreshComplete(false);
            }

            @Override
            public void onSuccess(String url, String data) {
                ClassInfoList classInfoList = new Gson().fromJson(data, ClassInfoList.class);
                // Appends to the list the adapter holds, so a page-1 load must already have
                // created both.
                VideoClassFragment.this.classInfoList.addAll(classInfoList.getList());
                videoClassAdp.notifyDataSetChanged();
                Util.judgePullRefreshStatus(lViVideoClass, page, classInfoList.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                lViVideoClass.onRefreshComplete(false);
            }
        });
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        reload(false);

    }

    @Subscribe
    public void onLogoutEvent(LogoutEvent event) {
        reload(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
