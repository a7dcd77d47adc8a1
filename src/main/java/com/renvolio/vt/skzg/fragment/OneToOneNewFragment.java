/*
 * Shows a pageable list of teachers that can be filtered by grade, subject tab, audition and
 * several sort orders, fetching each page over HttpRequest and parsing it with Gson. Start-up runs
 * onContentReady and then reload, which first detours through getGrades to fix a default grade and
 * only then sends the home query that fills the subject tabs and creates the list adapter. After
 * that, each tab, grade, sort or filter change edits teacherSearchCondition or paramsQuery and
 * calls search, which rebuilds page 1, while pull-up appends later pages. The sort buttons exist
 * twice, here and inside the adapter, so the fragment copies labels, icons, checked state and tab
 * scroll across both, with isUserCtrl and position checks keeping the sync from looping. Requests
 * other than the grade list are tagged with getRequestTag(), and search and reload cancel that tag
 * before sending.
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
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.TeacherDetailInfoNewActivity;
import com.renvolio.vt.skzg.adp.OneToOneNewAdp;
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
 * Registers itself as click, checked-change and pull-to-refresh listener for its own views, so
 * onClick, onCheckedChanged and the two pull callbacks below all read and write the same shared
 * fields.
 */
public class OneToOneNewFragment extends BaseFragment implements View.OnClickListener, RadioButton.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener2 {
    /**
     * Shown together with stickCtrlHeader when there is no banner image, and hidden when there is
     * one; see bindListenerByService.
     */
    private View viewHidden;
    /**
     * Parent fragment captured in getLayoutId; setGrade writes the chosen grade into its left
     * title text view.
     */
    private O2OAndOrganizationFragment o2OAndOrganizationFragment;
    /**
     * 顶部虚拟view
     */
    private View stickCtrlHeader;

    /**
     * Fragment-level sort buttons inside radioGroup; the adapter exposes its own
     * radioBtnComprehensive, radioBtnAudition and radioBtnPrice, which the code below updates
     * alongside these.
     */
    private RadioButton radioBtnAccumulative;
    private RadioButton radioBtnAudition;
    public RadioButton radioBtnPrice;
    private RadioButton radioBtnComprehensive;
    private TabLayout tabLayout;
    public RadioGroup radioGroup;
    private PullToRefreshListView lViOneToOne;

    /**
     * Arrow icons for the sort buttons, given bounds in onContentReady; drawableArrowAllN is the
     * state resetFilterIconStatus puts on every button, the other three mark the active button or
     * the price direction.
     */
    public Drawable drawableArrowAllC;
    public Drawable drawableArrowAllN;
    public Drawable drawableArrowUpC;
    public Drawable drawableArrowDownC;
    /**
     * 筛选：全部和组合筛选
     */
    private FilterPop filterPopComprehensive;
    /**
     * 筛选：全部和试听课
     */
    private FilterPop filterPopAudition;

    /**
     * Teacher rows shown by the adapter; assigned once from the first home query, after which
     * search and pull-up only clear, refill or append to this same list and then notify the
     * adapter.
     */
    private List<TeacherInfo> teacherInfoList;
    /**
     * 条件：年级选择弹框
     */
    private AlertWidget alertWidgetGrades;
    /**
     * Request parameters reused by every search and reload; loadParams rewrites audition, ascFlag,
     * page and page_size on each call, sortby is set only by the sort buttons and the
     * comprehensive popup, and keyword stays empty.
     */
    private Map<String, String> paramsQuery;

    /**
     * 学科列表
     */
    public List<SubjectCondition> subjectInfoList;
    /**
     * Grades returned by getGrades; the first entry becomes the default grade and the whole list
     * fills the grade dialog.
     */
    private List<GradeCondition> gradeConditionList;
    /**
     * banner
     */
    private BannerInfo bannerInfo = null;

    /**
     * One flag per sort button telling onClick whether its button was already checked before this
     * tap: a repeat tap opens the popup or flips the price order, a first tap only sets the flag.
     * Comprehensive starts true because onContentReady checks that button.
     */
    public boolean isComprehensiveChecked = true;
    public boolean isAuditionChecked = false;
    public boolean isPriceChecked = false;
    private OneToOneNewAdp oneToOneAdp;
    public TeacherSearchCondition teacherSearchCondition;
    /**
     * 判断是否是用户控制还是界面切换
     */
    public boolean isUserCtrl = true;
    /**
     * 综合筛选的选择值
     */
    private String valueComprehensiveCheck = "0";
    /**
     * Becomes true on the first successful grade fetch; until then reload does nothing but call
     * getGrades, which calls reload(false) again once the default grade is known.
     */
    private boolean isLoadedGrades = false;

    @Override
    protected int getLayoutId() {
        // The parent is captured here, before any view exists; the cast throws ClassCastException
        // if the parent is any other fragment type.
        o2OAndOrganizationFragment = (O2OAndOrganizationFragment) getParentFragment();
        return R.layout.fragment_one_to_one;
    }

    @Override
    protected void initViews() {
        // Looks up every control in the inflated content view; initData and onContentReady
        // dereference these fields, so they must be set first.
        tabLayout = getViewChildContent().findViewById(R.id.tabLayout);
        viewHidden = getViewChildContent().findViewById(R.id.viewHidden);
        stickCtrlHeader = getViewChildContent().findViewById(R.id.stickCtrlHeader);
        radioGroup = (RadioGroup) Util.findViewById(getViewChildContent(), R.id.radioGroup);
        radioBtnAccumulative = (RadioButton) Util.findViewById(getViewChildContent(), R.id.radioBtnAccumulative);
        radioBtnAudition = (RadioButton) Util.findViewById(getViewChildContent(), R.id.radioBtnAudition);
        radioBtnPrice = (RadioButton) Util.findViewById(getViewChildContent(), R.id.radioBtnPrice);
        radioBtnComprehensive = (RadioButton) Util.findViewById(getViewChildContent(), R.id.radioBtnComprehensive);
        lViOneToOne = getViewChildContent().findViewById(R.id.lViOneToOne);
    }

    @Override
    protected void initData() {
        //tab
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
        //条目
        lViOneToOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
        // Pull-down and pull-up gestures go to onPullDownToRefresh and onPullUpToLoad below.
        lViOneToOne.setOnRefreshListener(this);
        //二级筛选
        radioBtnPrice.setOnClickListener(this);
        // Each sort button has both a click and a checked-change listener: Android delivers the
        // checked change before the click, so onCheckedChanged switches the sort and onClick then
        // uses the per-button flags to tell a first tap from a repeat tap.
        radioBtnAudition.setOnClickListener(this);
        radioBtnComprehensive.setOnClickListener(this);
        radioBtnAccumulative.setOnClickListener(this);
        //radiogroup
        radioBtnAccumulative.setOnCheckedChangeListener(this);
        radioBtnAudition.setOnCheckedChangeListener(this);
        radioBtnComprehensive.setOnCheckedChangeListener(this);
        radioBtnPrice.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onContentReady() {
        // paramsQuery must exist before radioGroup.check below, because that check fires
        // onCheckedChanged, which finishes the activity when paramsQuery is null. At that moment
        // the adapter is still null, so the callback only records sortby and search returns
        // without a request.
        paramsQuery = new HashMap<>();
        paramsQuery.put("sortby", valueComprehensiveCheck);
        paramsQuery.put("keyword", "");
        teacherSearchCondition = new TeacherSearchCondition();
        // An empty grade makes getGrades replace it with the first grade from the server.
        teacherSearchCondition.setGrade("");
        radioGroup.check(R.id.radioBtnComprehensive);
        // Bounds are set to each drawable's minimum size because setCompoundDrawables, unlike its
        // WithIntrinsicBounds variant, draws the drawable at whatever bounds it already has.
        drawableArrowAllC = getResources().getDrawable(R.mipmap.ic_v_arrow_all_c);
        drawableArrowAllC.setBounds(0, 0, drawableArrowAllC.getMinimumWidth(), drawableArrowAllC.getMinimumHeight());
        drawableArrowAllN = getResources().getDrawable(R.mipmap.ic_v_arrow_all_n);
        drawableArrowAllN.setBounds(0, 0, drawableArrowAllN.getMinimumWidth(), drawableArrowAllN.getMinimumHeight());
        drawableArrowUpC = getResources().getDrawable(R.mipmap.ic_v_arrow_up_c);
        drawableArrowUpC.setBounds(0, 0, drawableArrowUpC.getMinimumWidth(), drawableArrowUpC.getMinimumHeight());
        drawableArrowDownC = getResources().getDrawable(R.mipmap.ic_v_arrow_down_c);
        drawableArrowDownC.setBounds(0, 0, drawableArrowDownC.getMinimumWidth(), drawableArrowDownC.getMinimumHeight());
        // First load; with isLoadedGrades still false this goes through getGrades before the home
        // query is sent.
        reload(false);
    }

    /**
     * Reloads page 1 of teachers for the current conditions and does nothing until the first
     * reload has created the adapter. isPullRefresh picks the feedback: false shows the progress
     * bar, true leaves the pull-to-refresh indicator in charge.
     */
    public void search(final boolean isPullRefresh) {
        if (oneToOneAdp == null) {
            return;
        }
        if (!isPullRefresh) {
            showBar();
        }
        // Cancels requests still pending under this fragment's tag so an older response cannot
        // overwrite a newer one, then resets the page to 1 before loadParams copies it into
        // paramsQuery.
        cancelByTag(getRequestTag());
        teacherSearchCondition.setPage(1);
        loadParams();
        HttpRequest.request("http://www.course-host.example/ecourse/o2o/m/search", paramsQuery, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                // A network error in a normal search only hides the bar, leaving the current rows
                // visible; during a pull it ends the refresh as failed.
                if (!isPullRefresh) {
                    closeBar();
                } else {
                    lViOneToOne.onRefreshComplete(false);
                }
            }

            @Override
            public void onSuccess(String url, String data) {
                // The rows are replaced in place: teacherInfoList is cleared and refilled rather
                // than reassigned, then notifyDataSetChanged makes the adapter redraw, and page 1
                // with the server total sets the pull states.
                showContent(true);
                TeacherInfoList info = new Gson().fromJson(data, TeacherInfoList.class);
                teacherInfoList.clear();
                teacherInfoList.addAll(info.getList());
                oneToOneAdp.notifyDataSetChanged();
                //设置下拉上拉状态
                Util.judgePullRefreshStatus(lViOneToOne, 1, info.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                // Service errors close the bar and end any pull refresh, whichever path started
                // the search.
                closeBar();
                lViOneToOne.onRefreshComplete(false);
            }
        });
    }

    /**
     * Copies teacherSearchCondition into paramsQuery. For grade and subject, a value equal to the
     * R.string.txt_all text is sent as an empty string, any other value accepted by isValidString
     * is sent as is, and a rejected value leaves the earlier map entry untouched.
     */
    private void loadParams() {
        //年级
        if (ValidatorUtil.isValidString(teacherSearchCondition.getGrade())) {
            if (getString(R.string.txt_all).equals(teacherSearchCondition.getGrade())) {
                paramsQuery.put("grade", "");
            } else {
                paramsQuery.put("grade", teacherSearchCondition.getGrade());
            }
        }
        //科目
        if (ValidatorUtil.isValidString(teacherSearchCondition.getSubject())) {
            if (getString(R.string.txt_all).equals(teacherSearchCondition.getSubject())) {
                paramsQuery.put("subject", "");
            } else {
                paramsQuery.put("subject", teacherSearchCondition.getSubject());
            }
        }
        //排序
        paramsQuery.put("audition", teacherSearchCondition.getAudition());
        // ascFlag is sent as the text true or false, and every request asks for 20 rows at the
        // page currently held in the condition.
        paramsQuery.put("ascFlag", String.valueOf(teacherSearchCondition.isAscFlag()));
        paramsQuery.put("page", String.valueOf(teacherSearchCondition.getPage()));
        paramsQuery.put("page_size", "20");
    }

    /*
    * 获取服务广告头部
    * */
    private void getBanner(final boolean isPullRefresh) {
        // Fetches ads for position 2 and device app; on success keeps only the first entry as
        // bannerInfo and then calls reload with the same refresh flag, so the banner is known
        // before reload builds the adapter with it.
        if (!isPullRefresh) {
            showBar();
        }
        Map<String, String> params = new HashMap<>();
        params.put("positionId", "2");
        params.put("device", "app");
        HttpRequest.request("http://www.course-host.example/cms/cms/api/ad/list", params, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                if (!isPullRefresh) {
                    showNetError(true);
                } else {
                    lViOneToOne.onRefreshComplete(false);
                }
            }

            @Override
            public void onSuccess(String url, String data) {
                List<BannerInfo> bannerInfoList = new Gson().fromJson(data, new TypeToken<List<BannerInfo>>() {
                }.getType());
                if (ValidatorUtil.isValidList(bannerInfoList)) {
                    bannerInfo = bannerInfoList.get(0);
                }
                reload(isPullRefresh);
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                if (!isPullRefresh) {
                    closeBar();
                } else {
                    lViOneToOne.onRefreshComplete(false);
                }
            }
        });
    }

    @Override
    protected void reload(final boolean isRefresh) {
        // Until grades are loaded the call turns into a grade fetch and the home query is not
        // sent; getGrades later calls reload(false).
        if (!isLoadedGrades){
            getGrades();
            return;
        }
        // Cancels pending tagged requests, then sends the home query with the current parameters.
        cancelByTag(getRequestTag());
        loadParams();
        HttpRequest.request("http://www.course-host.example/ecourse/o2o/m/home/query", paramsQuery, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                // On the first load a failure replaces the page with the network-error view;
                // during a refresh only the pull indicator is closed.
                if (!isRefresh) {
                    showNetError(true);
                } else {
                    lViOneToOne.onRefreshComplete(false);
                }
            }

            @Override
            public void onSuccess(String url, String data) {
                // The first load takes the teacher list, adds one tab per subject in server order
                // and only then creates the adapter, so tab callbacks fired meanwhile reach search
                // with a null adapter and send nothing. A refresh refills the existing list in
                // place. Both paths end with bindListenerByService.
                OneToOnePageInfo info = new Gson().fromJson(data, OneToOnePageInfo.class);
                showContent(true);
                //设置数据
                if (!isRefresh) {
                    teacherInfoList = info.getTeachers().getList();
                    subjectInfoList = info.getSubject();
                    for (int i = 0; i < subjectInfoList.size(); i++) {
                        tabLayout.addTab(tabLayout.newTab()
                                .setCustomView(R.layout.item_tab)
                                .setText(subjectInfoList.get(i).getSubject()));
                    }
                    // bannerInfo is whatever getBanner stored before this point, or null when it
                    // has not run.
                    oneToOneAdp = new OneToOneNewAdp(OneToOneNewFragment.this, bannerInfo, teacherInfoList);
                    lViOneToOne.setAdapter(oneToOneAdp);
                } else {
                    lViOneToOne.onRefreshComplete(true);
                    teacherInfoList.clear();
                    teacherInfoList.addAll(info.getTeachers().getList());
                    oneToOneAdp.notifyDataSetChanged();
                }
                //设置下拉上拉状态
                Util.judgePullRefreshStatus(lViOneToOne, 1, info.getTeachers().getTotal());
                //监听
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

    /**
     * 保存年级到标题栏中
     */
    public void setGrade() {
        // Copies the current grade into the parent's left title text; it does nothing while the
        // parent, the condition or that text view is missing, for example before onContentReady
        // creates the condition.
        if (o2OAndOrganizationFragment != null && teacherSearchCondition!=null && o2OAndOrganizationFragment.getTxtTitleLeftNew()!=null) {
            o2OAndOrganizationFragment.getTxtTitleLeftNew().setText(teacherSearchCondition.getGrade());
        }
    }

    /*
       * 获取老师年级列表
       * */
    private void getGrades() {
        // The grade request has no parameters and a null tag instead of getRequestTag(). On
        // success it marks grades as loaded, keeps a grade already chosen or else takes the first
        // one, shows it in the title and re-enters reload(false), which now reaches the home
        // query.
        HttpRequest.request("http://www.course-host.example/ecourse/o2o/m/home/grades/query", null, null, new HttpRequest.HttpResponseListener() {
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
                    teacherSearchCondition.setGrade(gradeConditionList.get(0).getGrade());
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
     * Mirrors a horizontal scroll position onto tabLayout; scrolling only when x differs keeps a
     * paired strip from echoing the same position back and forth.
     */
    public void notifySetChangedStickCtrlHeader(int x, int y) {
        if (tabLayout != null && x != tabLayout.getScrollX()) {
            tabLayout.scrollTo(x, y);
        }
    }

    /**
     * Selects the tab only when it is not already selected, so onTabSelected, and with it a
     * search, runs only on a real change.
     */
    public void setTabSelected(int position) {
        if (tabLayout != null && tabLayout.getSelectedTabPosition() != position) {
            tabLayout.selectTab(tabLayout.getTabAt(position));
        }
    }

    /**
     * Without a banner image both viewHidden and stickCtrlHeader stay visible and no scroll
     * listeners are added. With one, viewHidden is hidden and stickCtrlHeader follows the list:
     * invisible when the first visible row is 1, visible once it is beyond 1, unchanged at row 0.
     * Example: scrolling from row 3 back to row 1 hides it; moving on to row 2 shows it.
     */
    private void bindListenerByService() {
        if (bannerInfo == null || !ValidatorUtil.isValidString(bannerInfo.getImg())) {
            viewHidden.setVisibility(View.VISIBLE);
            stickCtrlHeader.setVisibility(View.VISIBLE);
            return;
        }else{
            viewHidden.setVisibility(View.GONE);
        }
        //滚动时，控制stickCtrlHeader
        lViOneToOne.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (stickCtrlHeader != null) {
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
        //记录条目滚动位置
        tabLayout.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Each horizontal scroll of this tab strip is passed to the adapter with its x and
                // y.
                if (oneToOneAdp != null) {
                    oneToOneAdp.notifySetChangedTabLayout(x, y);
                }
            }
        });
    }

    /*
    * 弹框选择年级
    * */
    public void alertChooseGrade() {
        // Does nothing until grades are loaded. The dialog and its buttons are built on the first
        // call only; later calls reshow the same dialog, so its buttons reflect the grade list as
        // it was then.
        if (ValidatorUtil.isValidList(gradeConditionList)) {
            if (alertWidgetGrades == null) {
                alertWidgetGrades = new AlertWidget(getActivity());
                alertWidgetGrades.show(R.layout.filter_grades_radiogroup);
                alertWidgetGrades.setCanceledOnTouchOutside(true);
                //设置样式
                int margin = getResources().getDimensionPixelOffset(R.dimen.marginBig);
                // Width per grade button is the dialog width minus four margins, split three ways.
                // Example: a 600 px dialog with a 30 px margin gives (600 - 120) / 3 = 160 px, and
                // each button then adds margin / 2 = 15 px on every side.
                int itemWidth = (getResources().getDimensionPixelOffset(R.dimen.alert_filter_width) - margin * 4) / 3;
                //获取控件
                RadioGroupEX radioGroupEX = (RadioGroupEX)alertWidgetGrades.getWindow().findViewById(R.id.radioGroup);
                //设置RadioButton
                for (int i = 0; i < gradeConditionList.size(); i++) {
                    radioGroupEX.addView(getGradeRadioBtn(itemWidth, margin, gradeConditionList.get(i)));
                }
            } else {
                alertWidgetGrades.show();
            }
        }
    }

    private RadioButton getGradeRadioBtn(int itemWidth, int margin, final GradeCondition gradeCondition) {
        //初始化RadioButton
        final RadioButton radioBtn = new RadioButton(getActivity());
        // The checked state is set before the listener is attached below, so marking the current
        // grade here does not trigger a search.
        if (gradeCondition.getGrade().equals(teacherSearchCondition.getGrade())) {
            radioBtn.setChecked(true);
        }
        // The view id comes from key_id, so key_id must parse as an int; a non-numeric value
        // throws NumberFormatException.
        radioBtn.setId(Integer.parseInt(gradeCondition.getKey_id()));
        radioBtn.setText(gradeCondition.getGrade());
        radioBtn.setTag(gradeCondition);
        radioBtn.setTextSize(14);
        // With the button drawable removed, only the text colour state list and the background
        // selector show which grade is checked.
        radioBtn.setButtonDrawable(null);
        radioBtn.setTextColor(getResources().getColorStateList(R.color.radio_btn_grade));
        radioBtn.setBackground(getResources().getDrawable(R.drawable.radio_btn_comment_grade));
        //设置宽度
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(itemWidth, RadioGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin / 2, margin / 2,
                margin / 2, margin / 2);
        radioBtn.setLayoutParams(params);
        //居中显示
        radioBtn.setGravity(Gravity.CENTER);
        //监听
        radioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the newly checked button acts: it closes the dialog, stores its grade,
                // updates the title and searches page 1; the button losing its check is ignored.
                if (isChecked) {
                    alertWidgetGrades.close();
                    teacherSearchCondition.setGrade(gradeCondition.getGrade());
                    setGrade();
                    search(false);
                }
            }
        });
        return radioBtn;
    }

    /*
        * 显示综合筛选
        * */
    public void showFilterComprehensive(View v) {
        // The popup is built once, with three options carrying sort values 0, 1 and 4 and the
        // first one preselected.
        if (filterPopComprehensive == null) {
            List<CtrlItem> items = new ArrayList<CtrlItem>();
            items.add(new CtrlItem(getString(R.string.txt_comprehensive_filter), "0",
                    true));
            items.add(new CtrlItem(getString(R.string.txt_good_rate), "1", false));
            items.add(new CtrlItem(getString(R.string.txt_register_newest), "4", false));
            filterPopComprehensive = new FilterPop((BaseActivity) getActivity(), items);
            filterPopComprehensive
                    .setOnItemClickListener(new FilterPop.OnItemClickListener() {

                        @Override
                        public void onItemChecked(int index, CtrlItem item) {
                            // The chosen value is kept in valueComprehensiveCheck so that checking
                            // the comprehensive button again later restores it through
                            // onCheckedChanged; both the fragment's and the adapter's button
                            // labels take the option text.
                            valueComprehensiveCheck = item.getValue();
                            paramsQuery.put("sortby", valueComprehensiveCheck);
                            if (oneToOneAdp != null && oneToOneAdp.radioBtnComprehensive != null) {
                                oneToOneAdp.radioBtnComprehensive.setText(item.getText());
                            }
                            radioBtnComprehensive.setText(item.getText());
                            search(false);
                        }

                    });
        }
        // Opening the popup also highlights the comprehensive arrow on the adapter's button and on
        // this fragment's.
        filterPopComprehensive.show(v, 2, 3);
        oneToOneAdp.setFilterIconStatus(R.id.radioBtnComprehensive);
        setFilterIconStatus(R.id.radioBtnComprehensive);
    }

    /*
     * 显示试听课
     * */
    public void showFilterAudition(View v) {

        // The popup is built once with options sending audition values -1, 1 and 0, the first
        // preselected.
        if (filterPopAudition == null) {
            List<CtrlItem> items = new ArrayList<CtrlItem>();
            items.add(new CtrlItem(getString(R.string.txt_all_lessons), "-1", true));
            items.add(new CtrlItem(getString(R.string.txt_audition), "1", false));
            items.add(new CtrlItem(getString(R.string.txt_not_audition), "0", false));
            filterPopAudition = new FilterPop((BaseActivity) getActivity(), items);
            filterPopAudition
                    .setOnItemClickListener(new FilterPop.OnItemClickListener() {

                        @Override
                        public void onItemChecked(int index, CtrlItem item) {
                            // Picking the option already in effect changes nothing and sends no
                            // request.
                            if (!teacherSearchCondition.getAudition().equals(
                                    item.getValue())) {
                                teacherSearchCondition.setAudition(item.getValue());
                                radioBtnAudition.setText(item.getText());
                                if (oneToOneAdp != null && oneToOneAdp.radioBtnAudition != null) {
                                    oneToOneAdp.radioBtnAudition.setText(item.getText());
                                }
                                search(false);
                            }
                        }

                    });
        }
        filterPopAudition.show(v, 2, 3);
        oneToOneAdp.setFilterIconStatus(R.id.radioBtnAudition);
        setFilterIconStatus(R.id.radioBtnAudition);
    }

    /**
     * 设置筛选图标
     */
    private void setFilterIconStatus(int id) {
        // Returns early until initViews has found the buttons. Otherwise every button is reset to
        // the inactive arrow and the one named by id is highlighted; for price the arrow follows
        // ascFlag, down when true and up when false, on both the adapter's button and this one.
        // The accumulative id only logs.
        if (radioBtnComprehensive == null) {
            return;
        }
        resetFilterIconStatus();
        switch (id) {
            case R.id.radioBtnComprehensive:
                radioBtnComprehensive.setCompoundDrawables(null, null, drawableArrowAllC, null);
                break;
            case R.id.radioBtnAudition:
                radioBtnAudition.setCompoundDrawables(null, null, drawableArrowAllC, null);
                break;
            case R.id.radioBtnPrice:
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
            case R.id.radioBtnAccumulative:
                Util.log("累计课时");
                break;
            default:
                break;
        }
    }

    /**
     * Resets only this fragment's three arrow buttons; the adapter's copies keep their icons.
     */
    private void resetFilterIconStatus() {
        //所有置为浅色
        radioBtnComprehensive.setCompoundDrawables(null, null, drawableArrowAllN, null);
        radioBtnAudition.setCompoundDrawables(null, null, drawableArrowAllN, null);
        radioBtnPrice.setCompoundDrawables(null, null, drawableArrowAllN, null);
    }

    /**
     * 通知adp更改Radiogroup控件状态
     *
     * @param id radioBtn的id
     */
    private void notifyAdpCheckChanged(int id) {
        // Forwards the newly checked id so the adapter's radio group matches this one. When
        // isUserCtrl is false the change is not forwarded, which stops the two groups from
        // re-triggering each other, and the flag is reset so the next change is forwarded; a null
        // adapter also resets the flag.
        if (!isUserCtrl || oneToOneAdp == null) {
            isUserCtrl = true;
            return;
        }
        oneToOneAdp.notifySetChangedRadioGroup(id);
    }

    @Override
    public void onClick(View v) {
        // Runs after onCheckedChanged for the same tap. For comprehensive and audition, a tap on a
        // button that was already checked opens its popup, while a tap that just checked it only
        // records that, so the popup appears on the second tap.
        switch (v.getId()) {
            case R.id.radioBtnComprehensive:
                if (isComprehensiveChecked) {
                    showFilterComprehensive(radioBtnComprehensive);
                } else {
                    isComprehensiveChecked = true;
                }
                radioBtnComprehensive.setCompoundDrawables(null, null, drawableArrowAllC, null);
                break;
            case R.id.radioBtnAccumulative:
                // Accumulative has no popup; its tap only clears the arrow highlights.
                resetFilterIconStatus();
                break;
            case R.id.radioBtnAudition:
                if (isAuditionChecked) {
                    showFilterAudition(radioBtnAudition);
                } else {
                    isAuditionChecked = true;
                }
                radioBtnAudition.setCompoundDrawables(null, null, drawableArrowAllC, null);
                break;
            // The first tap after switching to price records the check and keeps the current
            // direction, since onCheckedChanged already searched with it; each later tap flips
            // ascFlag and searches again. Example: ascFlag false, two taps: the first searches
            // with false, the second flips to true and searches.
            case R.id.radioBtnPrice:
                resetFilterIconStatus();
                if (isPriceChecked) {
                    teacherSearchCondition.setAscFlag(!teacherSearchCondition.isAscFlag());
                    search(false);
                } else {
                    isPriceChecked = true;
                }
                // The arrow shows up while ascFlag is true and down while it is false, on both the
                // adapter's button and this one.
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
            default:
                break;
        }
    }

    /**
     * 修改排序方式
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A checked change before onContentReady has created paramsQuery finishes the host
        // activity instead of searching. Otherwise only the newly checked button is handled: each
        // case sets or removes sortby, clears the other buttons' flags so their next tap counts as
        // a first tap, tells the adapter and searches page 1.
        if (paramsQuery == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.radioBtnComprehensive:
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
                case R.id.radioBtnAudition:
                    // The audition button sends no sortby at all; its filtering comes from the
                    // audition parameter set through its popup.
                    paramsQuery.remove("sortby");
                    isComprehensiveChecked = false;
                    isPriceChecked = false;
                    notifyAdpCheckChanged(buttonView.getId());
                    search(false);
                    break;
                case R.id.radioBtnPrice:
                    paramsQuery.put("sortby", "3");
                    isComprehensiveChecked = false;
                    isAuditionChecked = false;
                    notifyAdpCheckChanged(buttonView.getId());
                    search(false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean isShowTitleInit() {
        // No title bar from the base class; the grade is shown in the parent's title through
        // setGrade instead.
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView, int page) {
        // Pull-down reruns page 1 without the progress bar.
        search(true);
    }

    @Override
    public void onPullUpToLoad(PullToRefreshBase refreshView, final int page) {
        // Loads the page number supplied by the pull library and appends its rows; unlike search
        // it does not cancel pending requests first, and errors only close the pull indicator.
        // Example: with 20 rows per page, page 3 adds rows 41 to 60.
        teacherSearchCondition.setPage(page);
        loadParams();
        HttpRequest.request("http://www.course-host.example/ecourse/o2o/m/search", paramsQuery, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                lViOneToOne.onRefreshComplete(false);
            }

            @Override
            public void onSuccess(String url, String data) {
                TeacherInfoList info = new Gson().fromJson(data, TeacherInfoList.class);
                // Rows are appended, never cleared, so pages accumulate until the next search or
                // refresh replaces them.
                teacherInfoList.addAll(info.getList());
                oneToOneAdp.notifyDataSetChanged();
                //设置下拉上拉状态
                Util.judgePullRefreshStatus(lViOneToOne, page, info.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                lViOneToOne.onRefreshComplete(false);
            }
        });
    }
}
