/*
 * Shows the one-to-one teacher list and re-runs the teacher search whenever a subject tab, grade,
 * sort button or filter popup changes. Start-up runs in sequence: getBanner, then reload, which
 * fetches grades first and calls reload again. Only that second reload builds the subject tabs and
 * OneToOneAdp, and search does nothing until the adapter exists. The requests share one mutable
 * paramsQuery map: loadParams refreshes it from teacherSearchCondition, and the sort buttons and
 * popup write its sortby entry directly. The adapter holds copies of the sort buttons and tab
 * strip, so checks, labels, arrow icons and tab scroll are pushed both ways, and isUserCtrl stops
 * one echo.
 */
package com.renvolio.vt.skzg.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.SingleLessonTypeSearchActivity;
import com.renvolio.vt.skzg.activity.TeacherDetailInfoNewActivity;
import com.renvolio.vt.skzg.adp.OneToOneAdp;
import com.renvolio.vt.skzg.bean.BannerInfo;
import com.renvolio.vt.skzg.bean.CtrlItem;
import com.renvolio.vt.skzg.bean.GradeCondition;
import com.renvolio.vt.skzg.bean.OneToOnePageInfo;
import com.renvolio.vt.skzg.bean.SubjectCondition;
import com.renvolio.vt.skzg.bean.TeacherInfo;
import com.renvolio.vt.skzg.bean.TeacherInfoList;
import com.renvolio.vt.skzg.bean.TeacherSearchCondition;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.view.AlertWidget;
import com.renvolio.vt.skzg.view.RadioGroupEX;
import com.renvolio.vt.skzg.view.pop.FilterPop;
import com.renvolio.vt.skzg.view.tab.ObservableScrollView;
import com.renvolio.vt.skzg.view.tab.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一对一
 */
public class OneToOneFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView lViOneToOne;
    private List<GradeCondition> gradeConditionList;
    /**
     * Teacher rows shown by the adapter. The first full load sets the list; after that it is
     * cleared and refilled (search, refresh) or appended to (load more), each time followed by
     * notifyDataSetChanged.
     */
    private List<TeacherInfo> teacherInfoList;
    public List<SubjectCondition> subjectInfoList;
    private TabLayout tabLayout;
    private BannerInfo bannerInfo = null;
    private OneToOneAdp oneToOneAdp;
    /**
     * Holds the current grade, subject, audition filter, price order and page. loadParams copies
     * it into paramsQuery before every search, home query and load-more request.
     */
    public TeacherSearchCondition teacherSearchCondition;
    /**
     * One query map is reused by the search, home query and load-more requests, so its entries
     * survive between calls. sortby is written by the sort buttons and the popup, keyword is set
     * only once, and an empty grade or subject leaves the previous value in place.
     */
    private Map<String, String> paramsQuery;

    /**
     * Both views stay visible for good only when there is no banner image; with a banner,
     * stickCtrlHeader follows the list scroll.
     */
    private View viewHidden, stickCtrlHeader;
    public RadioGroup radioGroup;
    private RadioButton radioBtnAccumulative, radioBtnAudition, radioBtnComprehensive;
    public RadioButton radioBtnPrice;

    private AlertWidget alertWidgetGrades;
    private FilterPop filterPopComprehensive, filterPopAudition;

    /**
     * Each flag records that its sort button was already checked before the current tap, so a
     * repeated tap opens its popup or flips the price order instead of just selecting.
     * Comprehensive starts true because onContentReady checks that button first.
     */
    public boolean isComprehensiveChecked = true, isAuditionChecked = false, isPriceChecked = false;
    /**
     * One-shot switch: set it to false before checking a button in code, and notifyAdpCheckChanged
     * will not forward that check to the adapter. It goes back to true after every call.
     */
    public boolean isUserCtrl = true;
    /**
     * sortby code of the item last picked in the comprehensive popup. It is reused whenever the
     * comprehensive button is checked again.
     */
    private String valueComprehensiveCheck = "0";

    public Drawable drawableArrowAllC, drawableArrowAllN, drawableArrowUpC, drawableArrowDownC;

    /**
     * Set once the grade list arrives; until then reload fetches grades instead of the page.
     */
    private boolean isLoadedGrades = false;

    /**
     * 返回布局文件的id
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_one_to_one;
    }

    /**
     * 初始化所有的孩子控件
     */
    @Override
    protected void initViews() {
        tabLayout = (TabLayout) getViewChildContent().findViewById(R.id.tabLayout);
        viewHidden = getViewChildContent().findViewById(R.id.viewHidden);
        stickCtrlHeader = getViewChildContent().findViewById(R.id.stickCtrlHeader);
        radioGroup = (RadioGroup) Util.findViewById(getViewChildContent(), R.id.radioGroup);

        radioBtnAccumulative = (RadioButton) Util.findViewById(getViewChildContent(), R.id.radioBtnAccumulative);
        radioBtnAudition = (RadioButton) Util.findViewById(getViewChildContent(), R.id.radioBtnAudition);
        radioBtnPrice = (RadioButton) Util.findViewById(getViewChildContent(), R.id.radioBtnPrice);
        radioBtnComprehensive = (RadioButton) Util.findViewById(getViewChildContent(), R.id.radioBtnComprehensive);

        lViOneToOne = (PullToRefreshListView) getViewChildContent().findViewById(R.id.lViOneToOne);
    }

    /**
     * 设置控件的监听
     */
    @Override
    protected void initData() {
        // Selecting a subject tab mirrors the selection into the adapter's tab copy, stores the
        // tab text as the subject and runs a fresh page-1 search. loadParams turns the txt_all
        // label into an empty subject.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (oneToOneAdp != null) {
                    oneToOneAdp.setTabSelected(tab.getPosition());
                }

                teacherSearchCondition.setSubject(tab.getText().toString());
                search(false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        lViOneToOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // If a row's item is not a TeacherInfo, the cast throws. The stack trace is
                // printed and the tap opens nothing.
                try {
                    TeacherInfo teacherInfo = (TeacherInfo) parent.getAdapter().getItem(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("teacher_id", teacherInfo.getKey_id());
                    startActivity(TeacherDetailInfoNewActivity.class, bundle, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The fragment itself handles both pull-down refresh and pull-up loading.
        lViOneToOne.setOnRefreshListener(this);
        getTitleLeft().setOnClickListener(this);
        // Each sort button gets both a click listener and a checked-change listener. On a tap,
        // CompoundButton toggles before it calls onClick, so onCheckedChanged runs first and
        // clears the other buttons' flags.
        radioBtnPrice.setOnClickListener(this);
        radioBtnAudition.setOnClickListener(this);
        radioBtnComprehensive.setOnClickListener(this);
        radioBtnAccumulative.setOnClickListener(this);
        radioBtnAccumulative.setOnCheckedChangeListener(this);
        radioBtnAudition.setOnCheckedChangeListener(this);
        radioBtnComprehensive.setOnCheckedChangeListener(this);
        radioBtnPrice.setOnCheckedChangeListener(this);

        getImgRight().setOnClickListener(this);
    }

    @Override
    protected void onContentReady() {

        setTitle(R.string.txt_one_to_one);
        setImgRightResource(R.mipmap.ic_search_gray);

        // Grade stays empty when there is no logged-in user; getGrades later replaces an empty
        // grade with the server's first grade.
        String grade = "";
        if (MyApp.getInstance().getUserInfo() != null) {
            grade = MyApp.getInstance().getUserInfo().getGrade();
        }
        if (ValidatorUtil.isValidString(grade)) {
            setTitleLeft(grade);
        }

        // sortby starts from the comprehensive default code, and keyword is only ever set to empty
        // here.
        paramsQuery = new HashMap<>();
        paramsQuery.put("sortby", valueComprehensiveCheck);
        paramsQuery.put("keyword", "");

        teacherSearchCondition = new TeacherSearchCondition();
        teacherSearchCondition.setGrade(grade);

        // If this check reaches onCheckedChanged, search returns at once because oneToOneAdp is
        // still null, so no search request goes out before the first page load.
        radioGroup.check(R.id.radioBtnComprehensive);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set here.
        // Otherwise the arrows would keep empty bounds and have zero size.
        drawableArrowAllC = getResources().getDrawable(R.mipmap.ic_v_arrow_all_c);
        drawableArrowAllC.setBounds(0, 0, drawableArrowAllC.getMinimumWidth(), drawableArrowAllC.getMinimumHeight());
        drawableArrowAllN = getResources().getDrawable(R.mipmap.ic_v_arrow_all_n);
        drawableArrowAllN.setBounds(0, 0, drawableArrowAllN.getMinimumWidth(), drawableArrowAllN.getMinimumHeight());
        drawableArrowUpC = getResources().getDrawable(R.mipmap.ic_v_arrow_up_c);
        drawableArrowUpC.setBounds(0, 0, drawableArrowUpC.getMinimumWidth(), drawableArrowUpC.getMinimumHeight());
        drawableArrowDownC = getResources().getDrawable(R.mipmap.ic_v_arrow_down_c);
        drawableArrowDownC.setBounds(0, 0, drawableArrowDownC.getMinimumWidth(), drawableArrowDownC.getMinimumHeight());

        // Starts the load chain: banner, then reload, which fetches grades first and then the
        // first page.
        getBanner(false);
    }

    /**
     * Replaces the list with page 1 for the current filters. silent marks a pull-down refresh: it
     * shows no progress bar and reports errors through onRefreshComplete(false) instead of closing
     * the bar.
     */
    public void search(final boolean silent) {

        // Before the first page load there is no adapter or list to fill, so the call is ignored.
        if (oneToOneAdp != null) {
            if (!silent) {
                showBar();
            }
            cancelByTag(getRequestTag());
            // Any filter change restarts paging; loadParams then writes page=1 into the query.
            teacherSearchCondition.setPage(1);
            loadParams();
            HttpRequest.request("http://www.edu-app.example/ecourse/o2o/m/search", paramsQuery, getRequestTag(), new HttpRequest.HttpResponseListener() {
                @Override
                public void onNetError(String url, int code) {
                    if (!silent) {
                        closeBar();
                    } else {
                        lViOneToOne.onRefreshComplete(false);
                    }
                }

                @Override
                public void onSuccess(String url, String data) {
                    showContent(true);
                    TeacherInfoList teacherInfoListPage = new Gson().fromJson(data, TeacherInfoList.class);

                    teacherInfoList.clear();
                    teacherInfoList.addAll(teacherInfoListPage.getList());
                    oneToOneAdp.notifyDataSetChanged();
                    // Page is fixed at 1 here, so the pull-up state is judged from the first page
                    // against the reported total.
                    Util.judgePullRefreshStatus(lViOneToOne, 1, teacherInfoListPage.getTotal());
                }

                @Override
                public void onWebServiceError(String url, int code, String msg) {
                    if (!silent) {
                        closeBar();
                    } else {
                        lViOneToOne.onRefreshComplete(false);
                    }
                }
            });
        }
    }

    /**
     * Copies teacherSearchCondition into paramsQuery. A grade or subject equal to the txt_all
     * label is sent as an empty string, and an empty grade or subject is skipped so the old entry
     * stays. ascFlag goes out as "true" or "false", and page_size is always 20.
     */
    private void loadParams() {
        if (ValidatorUtil.isValidString(teacherSearchCondition.getGrade())) {
            if (getString(R.string.txt_all).equals(teacherSearchCondition.getGrade())) {
                paramsQuery.put("grade", "");
            } else {
                paramsQuery.put("grade", teacherSearchCondition.getGrade());
            }
        }

        if (ValidatorUtil.isValidString(teacherSearchCondition.getSubject())) {
            if (getString(R.string.txt_all).equals(teacherSearchCondition.getSubject())) {
                paramsQuery.put("subject", "");
            } else {
                paramsQuery.put("subject", teacherSearchCondition.getSubject());
            }
        }

        paramsQuery.put("audition", teacherSearchCondition.getAudition());
        paramsQuery.put("ascFlag", String.valueOf(teacherSearchCondition.isAscFlag()));
        paramsQuery.put("page", String.valueOf(teacherSearchCondition.getPage()));
        paramsQuery.put("page_size", "20");
    }

    /**
     * 获取一对一广告
     */
    private void getBanner(final boolean silent) {
        // silent is passed on to reload as its refresh flag. A non-silent load shows the progress
        // bar and, on a network failure, the full error page.
        if (!silent) {
            showBar();
        }

        // Fixed query values sent with every banner request.
        Map<String, String> params = new HashMap<>();
        params.put("positionId", "2");
        params.put("device", "app");
        HttpRequest.request("http://www.edu-app.example/cms/cms/api/ad/list", params, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                if (!silent) {
                    showNetError(true);
                } else {
                    lViOneToOne.onRefreshComplete(false);
                }
            }

            @Override
            public void onSuccess(String url, String data) {
                List<BannerInfo> bannerInfos = new Gson().fromJson(data, new TypeToken<List<BannerInfo>>() {
                }.getType());
                // Only the first banner is kept. An empty list leaves bannerInfo as it was, and if
                // it is still null, bindListenerByService uses the layout without a banner.
                if (ValidatorUtil.isValidList(bannerInfos)) {
                    bannerInfo = bannerInfos.get(0);//只取第一张图片
                }

                // Either failure stops the chain here. Success always continues to reload, whether
                // or not a banner came back.
                reload(silent);
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                if (!silent) {
                    closeBar();
                } else {
                    lViOneToOne.onRefreshComplete(false);
                }
            }
        });
    }

    @Override
    protected void reload(final boolean isRefresh) {

        // isRefresh is ignored on this branch: getGrades always calls reload(false) after storing
        // the grades, so the first page load is a full build.
        if (!isLoadedGrades) {
            getGrades();
        } else {
            cancelByTag(getRequestTag());
            loadParams();
            HttpRequest.request("http://www.edu-app.example/ecourse/o2o/m/home/query", paramsQuery, getRequestTag(), new HttpRequest.HttpResponseListener() {
                @Override
                public void onNetError(String url, int code) {
                    if (!isRefresh) {
                        showNetError(true);
                    } else {
                        lViOneToOne.onRefreshComplete(false);
                    }
                }

                @Override
                public void onSuccess(String url, String data) {
                    OneToOnePageInfo oneToOnePageInfo = new Gson().fromJson(data, OneToOnePageInfo.class);
                    showContent(true);
                    // A non-refresh load builds the subject tabs and a new adapter. Repeating it
                    // without clearing tabLayout would add every subject tab a second time.
                    if (!isRefresh) {
                        // The teacher list from the response becomes the backing list; later loads
                        // change it in place instead of replacing it.
                        teacherInfoList = oneToOnePageInfo.getTeachers().getList();
                        subjectInfoList = oneToOnePageInfo.getSubject();

                        for (int i = 0; i < subjectInfoList.size(); i++) {
                            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.item_tab).setText(subjectInfoList.get(i).getSubject()));
                        }

                        // The adapter takes bannerInfo, which getBanner has already set before it
                        // calls reload.
                        oneToOneAdp = new OneToOneAdp(OneToOneFragment.this, bannerInfo, teacherInfoList);
                        lViOneToOne.setAdapter(oneToOneAdp);
                    } else {
                        lViOneToOne.onRefreshComplete(true);
                        teacherInfoList.clear();
                        teacherInfoList.addAll(oneToOnePageInfo.getTeachers().getList());
                        oneToOneAdp.notifyDataSetChanged();
                    }
                    Util.judgePullRefreshStatus(lViOneToOne, 1, oneToOnePageInfo.getTeachers().getTotal());
                    // Runs on every successful load, because the banner decides whether the sticky
                    // header tracks scrolling.
                    bindListenerByService();
                }

                @Override
                public void onWebServiceError(String url, int code, String msg) {
                    if (!isRefresh) {
                        showNetError(true);
                    } else {
                        lViOneToOne.onRefreshComplete(false);
                    }
                }
            });
        }
    }

    private void getGrades() {
        // Sent with no parameters and no request tag.
        HttpRequest.request("http://www.edu-app.example/ecourse/o2o/m/home/grades/query", null, null, new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                showNetError(true);
            }

            @Override
            public void onSuccess(String url, String data) {
                isLoadedGrades = true;

                gradeConditionList = new Gson().fromJson(data, new TypeToken<List<GradeCondition>>() {
                }.getType());

                if (!ValidatorUtil.isValidString(teacherSearchCondition.getGrade())) {
                    // When the user profile gave no grade, the first grade from the server becomes
                    // the default.
                    teacherSearchCondition.setGrade(gradeConditionList.get(0).getGrade());
                }

                setTitleLeft(teacherSearchCondition.getGrade());
                // isLoadedGrades is already true, so this call takes the page-query branch.
                reload(false);
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                showNetError(true);
            }
        });
    }

    /**
     * 同步吸顶控件的位置
     */
    public void notifySetChangedStickCtrlHeader(int l, int t) {
        // Moves the sticky tab strip to (l, t), but only when its x offset differs. With the
        // strip's listener in bindListenerByService, this keeps the strip and the adapter's copy
        // scrolled alike.
        if (tabLayout != null) {
            if (l != tabLayout.getScrollX()) {
                tabLayout.scrollTo(l, t);
            }
        }
    }

    public void setTabSelected(int position) {
        if (tabLayout != null) {
            // A different position fires onTabSelected and so starts a new search; an equal
            // position is skipped.
            if (tabLayout.getSelectedTabPosition() != position) {
                tabLayout.selectTab(tabLayout.getTabAt(position));
            }
        }
    }

    private void bindListenerByService() {
        // With a banner image, the sticky header shows only after the list scrolls past its first
        // rows; without one, both header views stay visible.
        if (bannerInfo != null && ValidatorUtil.isValidString(bannerInfo.getImg())) {
            viewHidden.setVisibility(View.GONE);

            lViOneToOne.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (stickCtrlHeader != null) {
                        // For example, firstVisibleItem 1 hides the sticky header, 2 or more shows
                        // it, and 0 leaves its visibility as it is.
                        if (firstVisibleItem == 1) {
                            if (stickCtrlHeader.getVisibility() == View.VISIBLE) {
                                stickCtrlHeader.setVisibility(View.INVISIBLE);
                            }
                        } else if (firstVisibleItem > 1) {
                            if (stickCtrlHeader.getVisibility() == View.INVISIBLE) {
                                stickCtrlHeader.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });

            // Forwards the sticky strip's scroll to the adapter so its tab copy follows.
            tabLayout.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
                @Override
                public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                    if (oneToOneAdp != null) {
                        oneToOneAdp.notifySetChangedTabLayout(x, y);
                    }
                }
            });
        } else {
            viewHidden.setVisibility(View.VISIBLE);
            stickCtrlHeader.setVisibility(View.VISIBLE);
        }
    }

    private void alertChooseGrade() {
        // Nothing opens until the grade list has loaded.
        if (ValidatorUtil.isValidList(gradeConditionList)) {
            // The dialog and its buttons are built once. Later calls only show it again, so the
            // last checked grade stays checked.
            if (alertWidgetGrades == null) {
                alertWidgetGrades = new AlertWidget(getActivity());
                alertWidgetGrades.show(R.layout.filter_grades_radiogroup);
                alertWidgetGrades.setCanceledOnTouchOutside(true);

                int margin = getResources().getDimensionPixelOffset(R.dimen.marginBig);
                // Fits three buttons per row. For example, an alert width of 300 and a margin of
                // 12 give (300 - 48) / 3 = 84 px per button; with margin / 2 on each side, a row
                // takes 3 × 96 = 288 px.
                int width = (getResources().getDimensionPixelOffset(R.dimen.alert_filter_width) - margin * 4) / 3;
                RadioGroupEX radioGroupGrades = (RadioGroupEX) alertWidgetGrades.getWindow().findViewById(R.id.radioGroup);

                for (int i = 0; i < gradeConditionList.size(); i++) {
                    radioGroupGrades.addView(getGradeRadioBtn(width, margin, gradeConditionList.get(i)));
                }
            } else {
                alertWidgetGrades.show();
            }
        }
    }

    private RadioButton getGradeRadioBtn(int width, int margin, final GradeCondition grade) {
        RadioButton radioButton = new RadioButton(getActivity());

        // The button is checked before its listener is attached, so marking the current grade
        // starts no search.
        if (grade.getGrade().equals(teacherSearchCondition.getGrade())) {
            radioButton.setChecked(true);
        }

        // key_id must parse as an int; it becomes the view id the RadioGroup uses to keep one
        // grade checked.
        radioButton.setId(Integer.parseInt(grade.getKey_id()));
        radioButton.setText(grade.getGrade());
        radioButton.setTag(grade);
        radioButton.setTextSize(14f);
        // A null button drawable hides the radio circle; the background and the color list show
        // the checked state.
        radioButton.setButtonDrawable(null);
        radioButton.setTextColor(getResources().getColorStateList(R.color.radio_btn_grade));
        radioButton.setBackground(getResources().getDrawable(R.drawable.radio_btn_comment_grade));
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(width, RadioGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
        radioButton.setLayoutParams(layoutParams);
        radioButton.setGravity(Gravity.CENTER);

        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the newly checked button reacts; the button being unchecked also calls
                // back, with false.
                if (isChecked) {
                    alertWidgetGrades.close();

                    teacherSearchCondition.setGrade(grade.getGrade());
                    setTitleLeft(grade.getGrade());
                    search(false);
                }
            }
        });

        return radioButton;
    }

    public void showFilterComprehensive(final View anchor) {
        // The popup is created once; later calls reuse it.
        if (filterPopComprehensive == null) {
            List<CtrlItem> ctrlItemList = new ArrayList<>();
            // Each item pairs a label with the sortby code it sends.
            ctrlItemList.add(new CtrlItem(getString(R.string.txt_comprehensive_filter), "0", true));
            ctrlItemList.add(new CtrlItem(getString(R.string.txt_good_rate), "1", false));
            ctrlItemList.add(new CtrlItem(getString(R.string.txt_register_newest), "4", false));

            filterPopComprehensive = new FilterPop((BaseActivity) getActivity(), ctrlItemList);
            filterPopComprehensive.setOnItemClickListener(new FilterPop.OnItemClickListener() {
                @Override
                public void onItemChecked(int position, CtrlItem ctrlItem) {
                    // The code is kept so that checking the comprehensive button again later sends
                    // the same sort.
                    valueComprehensiveCheck = ctrlItem.getValue();
                    paramsQuery.put("sortby", valueComprehensiveCheck);

                    if (oneToOneAdp != null) {
                        if (oneToOneAdp.radioBtnComprehensive != null) {
                            // The picked label is shown on both the adapter's copy and the
                            // fragment's own button.
                            oneToOneAdp.radioBtnComprehensive.setText(ctrlItem.getText());
                        }
                    }

                    radioBtnComprehensive.setText(ctrlItem.getText());
                    search(false);
                }
            });
        }

        filterPopComprehensive.show(anchor, 2, 3);

        oneToOneAdp.setFilterIconStatus(R.id.radioBtnComprehensive);
        setFilterIconStatus(R.id.radioBtnComprehensive);
    }

    public void showFilterAudition(final View anchor) {
        if (filterPopAudition == null) {
            List<CtrlItem> ctrlItemList = new ArrayList<>();
            // The picked value reaches the audition parameter through teacherSearchCondition.
            ctrlItemList.add(new CtrlItem(getString(R.string.txt_all_lessons), "-1", true));
            ctrlItemList.add(new CtrlItem(getString(R.string.txt_audition), "1", false));
            ctrlItemList.add(new CtrlItem(getString(R.string.txt_not_audition), "0", false));

            filterPopAudition = new FilterPop((BaseActivity) getActivity(), ctrlItemList);
            filterPopAudition.setOnItemClickListener(new FilterPop.OnItemClickListener() {
                @Override
                public void onItemChecked(int position, CtrlItem ctrlItem) {
                    // Picking the current value again changes nothing and sends no request.
                    if (!teacherSearchCondition.getAudition().equals(ctrlItem.getValue())) {
                        teacherSearchCondition.setAudition(ctrlItem.getValue());
                        radioBtnAudition.setText(ctrlItem.getText());

                        if (oneToOneAdp != null) {
                            if (oneToOneAdp.radioBtnAudition != null) {
                                oneToOneAdp.radioBtnAudition.setText(ctrlItem.getText());
                            }
                        }

                        search(false);
                    }
                }
            });
        }

        filterPopAudition.show(anchor, 2, 3);

        oneToOneAdp.setFilterIconStatus(R.id.radioBtnAudition);
        setFilterIconStatus(R.id.radioBtnAudition);
    }

    private void setFilterIconStatus(int type) {
        // Resets all three arrows to the neutral icon, then highlights the one for type.
        // Accumulative has no arrow and only logs.
        if (radioBtnComprehensive != null) {
            resetFilterIconStatus();
            switch (type) {
                case R.id.radioBtnComprehensive:
                    radioBtnComprehensive.setCompoundDrawables(null, null, drawableArrowAllC, null);
                    break;
                case R.id.radioBtnAccumulative:
                    Util.log("累计课时");
                    break;
                case R.id.radioBtnPrice:
                    // Here the price arrow follows ascFlag: true shows the down arrow, on both the
                    // fragment's button and the adapter's copy.
                    if (teacherSearchCondition != null && teacherSearchCondition.isAscFlag()) {
                        if (oneToOneAdp.radioBtnPrice != null) {
                            oneToOneAdp.radioBtnPrice.setCompoundDrawables(null, null, drawableArrowDownC, null);
                        }

                        radioBtnPrice.setCompoundDrawables(null, null, drawableArrowDownC, null);
                    } else {
                        if (oneToOneAdp.radioBtnPrice != null) {
                            oneToOneAdp.radioBtnPrice.setCompoundDrawables(null, null, drawableArrowUpC, null);
                        }

                        radioBtnPrice.setCompoundDrawables(null, null, drawableArrowUpC, null);
                    }
                    break;
                case R.id.radioBtnAudition:
                    radioBtnAudition.setCompoundDrawables(null, null, drawableArrowAllC, null);
                    break;
            }
        }

    }

    private void resetFilterIconStatus() {
        // The accumulative button has no arrow, so only these three are reset.
        radioBtnComprehensive.setCompoundDrawables(null, null, drawableArrowAllN, null);
        radioBtnAudition.setCompoundDrawables(null, null, drawableArrowAllN, null);
        radioBtnPrice.setCompoundDrawables(null, null, drawableArrowAllN, null);
    }

    private void notifyAdpCheckChanged(int radioBtnId) {
        // Forwards a check to the adapter's mirrored radio group unless isUserCtrl was cleared for
        // this one call.
        if (isUserCtrl) {
            if (oneToOneAdp != null) {
                oneToOneAdp.notifySetChangedRadioGroup(radioBtnId);
            }
        }
        isUserCtrl = true;
    }

    /**
     * 不消耗返回事件，返回false
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imgRight:
                Bundle bundle = new Bundle();
                bundle.putString("type", "0");
                startActivity(SingleLessonTypeSearchActivity.class, bundle, false);
                break;
            case R.id.txtTitleLeft:
                alertChooseGrade();
                break;
            case R.id.radioBtnComprehensive:
                // First tap on an unchecked Comprehensive: onCheckedChanged checks it and
                // searches, and this branch only sets the flag. A second tap finds the flag set
                // and opens the sort popup.
                if (isComprehensiveChecked) {
                    showFilterComprehensive(radioBtnComprehensive);
                } else {
                    isComprehensiveChecked = true;
                }
                radioBtnComprehensive.setCompoundDrawables(null, null, drawableArrowAllC, null);
                break;
            case R.id.radioBtnAccumulative:
                // Accumulative has no popup, so a tap only clears the arrows.
                resetFilterIconStatus();
                break;
            case R.id.radioBtnPrice:
                resetFilterIconStatus();

                // A tap on the already checked price button flips ascFlag and searches. The first
                // tap only sets the flag, because onCheckedChanged has already searched with
                // sortby 3.
                if (isPriceChecked) {
                    teacherSearchCondition.setAscFlag(!teacherSearchCondition.isAscFlag());
                    search(false);
                } else {
                    isPriceChecked = true;
                }

                // The arrow follows the current ascFlag: true shows the up arrow.
                if (teacherSearchCondition.isAscFlag()) {

                    if (oneToOneAdp.radioBtnPrice != null) {
                        oneToOneAdp.radioBtnPrice.setCompoundDrawables(null, null, drawableArrowUpC, null);
                    }

                    radioBtnPrice.setCompoundDrawables(null, null, drawableArrowUpC, null);
                } else {

                    if (oneToOneAdp.radioBtnPrice != null) {
                        oneToOneAdp.radioBtnPrice.setCompoundDrawables(null, null, drawableArrowDownC, null);
                    }

                    radioBtnPrice.setCompoundDrawables(null, null, drawableArrowDownC, null);
                }
                break;
            case R.id.radioBtnAudition:
                // Same two-tap rule as comprehensive: the first tap selects, and a later tap opens
                // the audition popup.
                if (isAuditionChecked) {
                    showFilterAudition(radioBtnAudition);
                } else {
                    isAuditionChecked = true;
                }
                radioBtnAudition.setCompoundDrawables(null, null, drawableArrowAllC, null);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked callbacks are ignored. Each check clears the other popup buttons' flags, so
        // their next tap only selects.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.radioBtnComprehensive:
                    // Restores the code picked in the comprehensive popup, "0" until something
                    // else is picked.
                    paramsQuery.put("sortby", valueComprehensiveCheck);
                    isAuditionChecked = false;
                    isPriceChecked = false;

                    notifyAdpCheckChanged(buttonView.getId());
                    search(false);
                    break;
                case R.id.radioBtnAccumulative:
                    paramsQuery.put("sortby", "2");
                    isComprehensiveChecked = false;
                    isAuditionChecked = false;
                    isPriceChecked = false;

                    notifyAdpCheckChanged(buttonView.getId());
                    search(false);
                    break;
                case R.id.radioBtnPrice:
                    // Fixed sortby code for this button; ascFlag, sent separately, sets the
                    // direction.
                    paramsQuery.put("sortby", "3");

                    isComprehensiveChecked = false;
                    isAuditionChecked = false;

                    notifyAdpCheckChanged(buttonView.getId());
                    search(false);
                    break;
                case R.id.radioBtnAudition:
                    // This button sends no sortby, only the audition filter from
                    // teacherSearchCondition.
                    paramsQuery.remove("sortby");
                    isComprehensiveChecked = false;
                    isPriceChecked = false;

                    notifyAdpCheckChanged(buttonView.getId());
                    search(false);
                    break;
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView, int page) {
        // Pull-down reloads page 1 silently, so errors end the refresh state instead of closing
        // the progress bar.
        search(true);
    }

    @Override
    public void onPullUpToLoad(PullToRefreshBase refreshView, final int page) {
        // Load-more takes the page number from the list widget and appends the rows instead of
        // replacing them.
        teacherSearchCondition.setPage(page);
        loadParams();
        HttpRequest.request("http://www.edu-app.example/ecourse/o2o/m/search", paramsQuery, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                lViOneToOne.onRefreshComplete(false);
            }

            @Override
            public void onSuccess(String url, String data) {
                lViOneToOne.onRefreshComplete(true);
                TeacherInfoList teacherInfoListPage = new Gson().fromJson(data, TeacherInfoList.class);
                teacherInfoList.addAll(teacherInfoListPage.getList());
                oneToOneAdp.notifyDataSetChanged();
                // Passes the loaded page so the pull state is judged against the reported total.
                Util.judgePullRefreshStatus(lViOneToOne, page, teacherInfoListPage.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                lViOneToOne.onRefreshComplete(false);
            }
        });
    }
}
