/*
 * Lists organizations filtered by grade, 20 per page. The first load fetches the grade list, picks
 * a default grade, writes it into the parent's title and only then queries page 1. A pull-down
 * refills page 1 into the same list, and a pull-up appends the next page. Choosing a grade in the
 * dialog built by alertChooseGrade resets to page 1 under that grade. organizationInfoList is the
 * same list object the adapter displays, so every load changes it in place and then notifies the
 * adapter.
 */
package com.renvolio.vt.skzg.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.OrganizationDetailInfoActivity;
import com.renvolio.vt.skzg.adp.OrganizationAdp;
import com.renvolio.vt.skzg.bean.GradeCondition;
import com.renvolio.vt.skzg.bean.OrganizationInfo;
import com.renvolio.vt.skzg.bean.OrganizationInfoList;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.view.AlertWidget;
import com.renvolio.vt.skzg.view.RadioGroupEX;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 机构列表：按年级筛选，分页加载，点击进入机构详情
 */
public class OrganizationFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {

    /**
     * Set in getLayoutId from the parent fragment; it stays null when there is no parent, and
     * setGrade checks for that.
     */
    private O2OAndOrganizationFragment o2OAndOrganizationFragment;
    private PullToRefreshListView lViOrganization;
    private OrganizationAdp organizationAdp;
    /**
     * Created from the first page-1 response and handed to the adapter; later loads clear or
     * extend this same object instead of replacing it.
     */
    private List<OrganizationInfo> organizationInfoList;
    private List<GradeCondition> gradeConditionList;
    /**
     * 条件：年级选择弹框
     */
    private AlertWidget alertWidgetGrades;
    /**
     * 当前年级（年级名称，“全部”时不限）
     */
    private String grade;
    /**
     * Stays false until the grade query succeeds, and reload does nothing but fetch grades while
     * it is false.
     */
    private boolean isLoadedGrades = false;

    @Override
    protected int getLayoutId() {
        o2OAndOrganizationFragment = (O2OAndOrganizationFragment) getParentFragment();
        return R.layout.fragment_organization;
    }

    @Override
    protected void initViews() {
        lViOrganization = Util.findViewById(getViewChildContent(), R.id.lViOrganization);
    }

    @Override
    protected void initData() {
        lViOrganization.setOnRefreshListener(this);
        lViOrganization.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The item is read through the list view's own adapter rather than
                    // organizationAdp, so rows the pull-to-refresh list adds before the data are
                    // counted in position. Any failure is only printed.
                    OrganizationInfo organizationInfo = (OrganizationInfo) parent.getAdapter().getItem(position);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(OrganizationInfo.class.getSimpleName(), organizationInfo);
                    startActivity(OrganizationDetailInfoActivity.class, bundle, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onContentReady() {
        reload(false);
    }

    @Override
    protected void reload(final boolean isRefresh) {
        // 先取年级，取到后再加载机构
        if (!isLoadedGrades) {
            // getGrades calls reload(false) itself once grades arrive, so a pull-down made before
            // then turns into a full-screen load.
            getGrades();
            return;
        }
        if (!isRefresh) {
            showBar();
        }
        // Pull-up requests are sent under this same tag.
        cancelByTag(getRequestTag());
        HttpRequest.request("http://www.course-host.example/ecourse/org/m/query", getParams(1), getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                // A first load shows the full-screen network error; a refresh only ends the pull
                // state as failed.
                if (!isRefresh) {
                    showNetError(true);
                } else {
                    lViOrganization.onRefreshComplete(false);
                }
            }

            @Override
            public void onSuccess(String url, String data) {
                showContent(true);
                OrganizationInfoList info = new Gson().fromJson(data, OrganizationInfoList.class);
                // The first success creates the adapter over the parsed list. Later successes
                // clear that list and refill it, so the adapter keeps its reference.
                if (organizationAdp == null) {
                    organizationInfoList = info.getList();
                    organizationAdp = new OrganizationAdp(OrganizationFragment.this, organizationInfoList);
                    lViOrganization.setAdapter(organizationAdp);
                } else {
                    organizationInfoList.clear();
                    organizationInfoList.addAll(info.getList());
                    organizationAdp.notifyDataSetChanged();
                }
                // Page 1 and the server's total are passed on; onPullUpToLoad makes the same call
                // with the page it loaded.
                Util.judgePullRefreshStatus(lViOrganization, 1, info.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                // A server-side error on a first load only hides the progress bar and keeps
                // whatever content is already shown.
                if (!isRefresh) {
                    closeBar();
                } else {
                    lViOrganization.onRefreshComplete(false);
                }
            }
        });
    }

    /**
     * Builds the query for one page. If grade equals the R.string.txt_all text, grade is sent
     * empty; otherwise the grade name is sent. page_size is always 20, so asking for page 3 sends
     * page=3 and page_size=20.
     */
    private Map<String, String> getParams(int page) {
        Map<String, String> params = new HashMap<>();
        // “全部”不限年级
        if (getString(R.string.txt_all).equals(grade)) {
            params.put("grade", "");
        } else {
            params.put("grade", grade);
        }
        params.put("page", String.valueOf(page));
        params.put("page_size", "20");
        return params;
    }

    /*
     * 获取年级列表
     * */
    private void getGrades() {
        // Both failure paths show the network error page, because nothing can be listed until the
        // grades are known.
        showBar();
        HttpRequest.request("http://www.course-host.example/ecourse/o2o/m/home/grades/query", null, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                showNetError(true);
            }

            @Override
            public void onSuccess(String url, String data) {
                // The flag is set before reload(false) below; otherwise reload would fetch grades
                // again instead of querying organizations.
                isLoadedGrades = true;
                gradeConditionList = new Gson().fromJson(data, new TypeToken<List<GradeCondition>>() {
                }.getType());
                // A grade that is already chosen is kept; only an empty or missing one falls back
                // to the first entry in the list.
                if (!ValidatorUtil.isValidString(grade)) {
                    grade = gradeConditionList.get(0).getGrade();
                }
                setGrade();
                reload(false);
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                showNetError(true);
            }
        });
    }

    /**
     * 保存年级到标题栏中
     */
    public void setGrade() {
        // The grade is written into the parent's left title text; this is skipped when the parent,
        // the grade or that view is null.
        if (o2OAndOrganizationFragment != null && grade != null && o2OAndOrganizationFragment.getTxtTitleLeftNew() != null) {
            o2OAndOrganizationFragment.getTxtTitleLeftNew().setText(grade);
        }
    }

    /*
     * 弹框选择年级
     * */
    public void alertChooseGrade() {
        // Nothing happens until the grades have loaded into a non-empty list.
        if (ValidatorUtil.isValidList(gradeConditionList)) {
            // The dialog and its buttons are built on the first call only. Later calls reshow the
            // same dialog, so its buttons reflect the grade list as it was at first opening.
            if (alertWidgetGrades == null) {
                alertWidgetGrades = new AlertWidget(getActivity());
                alertWidgetGrades.show(R.layout.filter_grades_radiogroup);
                alertWidgetGrades.setCanceledOnTouchOutside(true);
                int margin = getResources().getDimensionPixelOffset(R.dimen.marginBig);
                // 每行三个
                int itemWidth = (getResources().getDimensionPixelOffset(R.dimen.alert_filter_width) - margin * 4) / 3;
                RadioGroupEX radioGroupEX = (RadioGroupEX) alertWidgetGrades.getWindow().findViewById(R.id.radioGroup);
                for (int i = 0; i < gradeConditionList.size(); i++) {
                    radioGroupEX.addView(getGradeRadioBtn(itemWidth, margin, gradeConditionList.get(i)));
                }
            } else {
                alertWidgetGrades.show();
            }
        }
    }

    private RadioButton getGradeRadioBtn(int itemWidth, int margin, final GradeCondition gradeCondition) {
        RadioButton radioBtn = new RadioButton(getActivity());
        // The current grade is checked before the change listener is attached at the end, so
        // showing the dialog does not trigger a reload.
        if (gradeCondition.getGrade().equals(grade)) {
            radioBtn.setChecked(true);
        }
        // The grade's key_id becomes the view id the radio group uses to keep a single choice; a
        // key_id that is not an integer throws NumberFormatException here.
        radioBtn.setId(Integer.parseInt(gradeCondition.getKey_id()));
        radioBtn.setText(gradeCondition.getGrade());
        radioBtn.setTextSize(14);
        // The default radio circle is removed, so only the background drawable and the text color
        // show which grade is selected.
        radioBtn.setButtonDrawable(null);
        radioBtn.setTextColor(getResources().getColorStateList(R.color.radio_btn_grade));
        radioBtn.setBackground(getResources().getDrawable(R.drawable.radio_btn_comment_grade));
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(itemWidth, RadioGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
        radioBtn.setLayoutParams(params);
        radioBtn.setGravity(Gravity.CENTER);
        radioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 选中年级后关闭弹框，更新标题并从第一页重新加载
                if (isChecked) {
                    alertWidgetGrades.close();
                    grade = gradeCondition.getGrade();
                    setGrade();
                    reload(false);
                }
            }
        });
        return radioBtn;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView, int page) {
        reload(true);
    }

    @Override
    public void onPullUpToLoad(PullToRefreshBase refreshView, final int page) {
        // Unlike reload, this sends no cancel and shows no progress bar, and it appends to the
        // list. It relies on a page-1 load having already created organizationInfoList and the
        // adapter.
        HttpRequest.request("http://www.course-host.example/ecourse/org/m/query", getParams(page), getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                lViOrganization.onRefreshComplete(false);
            }

            @Override
            public void onSuccess(String url, String data) {
                OrganizationInfoList info = new Gson().fromJson(data, OrganizationInfoList.class);
                organizationInfoList.addAll(info.getList());
                organizationAdp.notifyDataSetChanged();
                Util.judgePullRefreshStatus(lViOrganization, page, info.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                lViOrganization.onRefreshComplete(false);
            }
        });
    }

    @Override
    public boolean isShowTitleInit() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
