/*
 * Shows one teacher's detail page: it reads a teacher id from the launching intent, fetches that
 * teacher's profile and on-sale lessons from the server, and fills the header, the lesson rows and
 * the favorite icon. A login event triggers the same load again, so the whole page is rebuilt
 * after the user signs in. Ordering a lesson, from a row button or from the popup behind the
 * bottom order button, first calls a time-selection endpoint and only opens the order screen when
 * that call succeeds. As the sticky layout scrolls, the toolbar switches between a transparent
 * look and a titled, colored bar.
 */
package com.renvolio.vt.skzg.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.MyPagerAdapter;
import com.renvolio.vt.skzg.bean.O2OBuyCondition;
import com.renvolio.vt.skzg.bean.OnSellLesson;
import com.renvolio.vt.skzg.bean.OneToOneTeacherDetailInfo;
import com.renvolio.vt.skzg.bean.TeacherInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.common.ImageLoader;
import com.renvolio.vt.skzg.event.LoginEvent;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.view.StickyNavLayout;
import com.renvolio.vt.skzg.view.pop.OnSellLessonsPop;
import com.renvolio.vt.skzg.view.shape_imgview.CustomShapeImageView;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 名师风采详情
 */
public class TeacherDetailInfoActivity extends BaseActivity implements View.OnClickListener{

    private View subIncludeToolbar;

    private LinearLayout lltTop;

    private LinearLayout lltOnSell;

    private Toolbar toolBar;
    private View titleCutLine;
    private TextView txtTitle;
    private ImageButton imgBack;
    private ImageButton imgFavoriteCtrl;

    private CustomShapeImageView imgHead;
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;

    private StickyNavLayout stickyNavLayout;

    private TextView txtName;
    private TextView txtNumber;
    private TextView txtSeniority;
    private TextView txtTaught;

    private TextView txtOnSellLessonTitle;

    private Button btnOrder;

    /**
     * Scroll offset in pixels at which the toolbar title appears; it is set once in initData from
     * 165 dp.
     */
    private float teacherNameY;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_teacher_detail_info;
    }

    @Override
    protected void initViews() {
        subIncludeToolbar = findViewById(R.id.subIncludeToolbar);

        lltTop = (LinearLayout) findViewById(R.id.lltTop);

        lltOnSell = (LinearLayout) findViewById(R.id.lltOnSell);

        toolBar = (Toolbar) subIncludeToolbar.findViewById(R.id.toolBar);

        titleCutLine = subIncludeToolbar.findViewById(R.id.titleCutLine);

        txtTitle = (TextView) subIncludeToolbar.findViewById(R.id.txtTitle);

        imgBack = (ImageButton) subIncludeToolbar.findViewById(R.id.imgLeft);

        imgFavoriteCtrl = (ImageButton) subIncludeToolbar.findViewById(R.id.imgRight);

        imgHead = (CustomShapeImageView) findViewById(R.id.imgHead);

        stickyNavLayout = (StickyNavLayout) findViewById(R.id.id_stick);

        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.id_stickynavlayout_indicator);

        viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);

        txtName = (TextView) findViewById(R.id.txtName);
        txtNumber = (TextView) findViewById(R.id.txtNumber);
        txtSeniority = (TextView) findViewById(R.id.txtSeniority);
        txtTaught = (TextView) findViewById(R.id.txtTaught);

        txtOnSellLessonTitle = (TextView) findViewById(R.id.txtOnSellLessonTitle);

        btnOrder = (Button) findViewById(R.id.btnOrder);
    }

    @Override
    protected void setListeners() {
        imgBack.setOnClickListener(this);
        imgFavoriteCtrl.setOnClickListener(this);
        btnOrder.setOnClickListener(this);
        // The order button stays disabled until initView runs after a successful load, so the
        // lesson popup can't be opened before teacherInfo and the lesson list exist.
        btnOrder.setEnabled(false);
    }

    @Override
    protected void initData() {
        // A missing or invalid id closes the screen at once, before the bus registration and the
        // network call below.
        teacherId = getIntent().getStringExtra("teacher_id");

        if(!ValidatorUtil.isValidString(teacherId))
        {
            finish();
            return;
        }

        showContent(false);
        // Starts with the transparent, untitled toolbar; hideTitle needs the views from initViews
        // to be assigned already.
        hideTitle();
        imgBack.setImageResource(R.mipmap.ic_back_gray);
        imgBack.setVisibility(View.VISIBLE);
        txtTitle.setTextColor(getResources().getColor(android.R.color.white));
        teacherNameY = Util.dip2px(165);

        imgFavoriteCtrl.setVisibility(View.VISIBLE);
        // Registration here is what lets onLoginEvent receive login events; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);

        loadData(false);
    }

    @Override
    protected void loadData(boolean isRefresh) {
        // The same request serves the first load and the reload after login; any network or
        // service error replaces the content with the error view.
        showBar();

        Map<String, String> params = new HashMap<String, String>();
        params.put("teacher_id", teacherId);
        HttpRequest.request("http://www.school.example/ecourse/o2o/m/detail/show/", params, getRequestTag(),
               new HttpRequest.HttpResponseListener() {
                   @Override
                   public void onNetError(String url, int code) {
                        showNetError(true);
                   }

                   @Override
                   public void onSuccess(String url, String data) {
                       showContent(true);

                       // The response is parsed as a whole; teacherInfo and the lesson list are
                       // replaced together, and initView then redraws every bound view from them.
                       OneToOneTeacherDetailInfo oneToOneTeacherDetailInfo = new Gson().fromJson(data, OneToOneTeacherDetailInfo.class);

                       teacherInfo = oneToOneTeacherDetailInfo.getTeacher();
                       onSellLessonList = oneToOneTeacherDetailInfo.getSelling();
                       // 课程列表换了，弹窗按新列表重建
                       onSellLessonsPop = null;

                       initView();
                   }

                   @Override
                   public void onWebServiceError(String url, int code, String msg) {
                        showNetError(true);
                   }
        });
    }

    @Subscribe
    public void onLoginEvent(LoginEvent loginEvent)
    {
        // Reloads the teacher detail after login, so the page is rebuilt from a fresh response.
        loadData(false);
    }

    private String teacherId;
    private TeacherInfo teacherInfo;
    private List<OnSellLesson> onSellLessonList;
    private ImageLoader imageLoader;

    /**
     * Runs after every successful load, so each step must tolerate running more than once on the
     * same views.
     */
    private void initView() {
        btnOrder.setEnabled(true);
        judgeFavoriteStatus();
        TextViewWriterUtil.writeValue(txtTitle, teacherInfo.getName());
        TextViewWriterUtil.writeValue(txtName, teacherInfo.getName());
        TextViewWriterUtil.writeValue(txtNumber, getString(R.string.txt_number, teacherInfo.getNo()));
        TextViewWriterUtil.writeValue(txtSeniority, getString(R.string.txt_seniority,teacherInfo.getTeach_years()));
        TextViewWriterUtil.writeValue(txtTaught, getString(R.string.txt_taught,teacherInfo.getClass_qty()));

        // Old rows are cleared first; without this a reload after login would append a second copy
        // of every lesson row.
        lltOnSell.removeAllViews();
        // With no lessons, the section title is hidden and the container stays empty.
        if(ValidatorUtil.isValidList(onSellLessonList))
        {
            txtOnSellLessonTitle.setVisibility(View.VISIBLE);
            for(OnSellLesson lesson : onSellLessonList)
            {
                lltOnSell.addView(getCellView(lesson));
            }
        }
        else
        {
            txtOnSellLessonTitle.setVisibility(View.GONE);
        }

        // A new loader is made on each load and shows the default image until the teacher's
        // picture arrives.
        imageLoader = new ImageLoader(this);
        imageLoader.load(imgHead, teacherInfo.getTitle_pic(), R.mipmap.ic_o2o_default);

        ArrayList fragmentList = new ArrayList<>();
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
        slidingTabLayout.setViewPager(viewPager);

        // The listener below drives the toolbar's title state from the scroll offset.
        stickyNavLayout.setOnStickStateChangeListener(onStickStateChangeListener);
    }

    /**
     * Keeps the icon in step with teacherInfo's favorite flag; it is called after a load and after
     * every successful toggle.
     */
    private void judgeFavoriteStatus() {
        if(teacherInfo.isFavorite_flag())
        {
            imgFavoriteCtrl.setImageResource(R.mipmap.ic_favorite_c);
        }
        else
        {
            imgFavoriteCtrl.setImageResource(R.mipmap.ic_favorite_n);
        }
    }

    private StickyNavLayout.onStickStateChangeListener onStickStateChangeListener = new StickyNavLayout.onStickStateChangeListener() {
        @Override
        public void isStick(boolean isStick) {

        }

        @Override
        public void scrollY(int y) {
            if(toolBar != null)
            {
                // Compares the scroll offset with teacherNameY: if the threshold works out to 330
                // px, an offset of 200 keeps the title hidden, while 330 or more shows it.
                if(teacherNameY <= y)
                {
                    showTitle();
                }
                else
                {
                    hideTitle();
                }
            }
        }

        @Override
        public void scrollPercent(float fraction) {

        }
    };


    /**
     * Builds one lesson row; a row is inflated with no parent, and the caller adds it to
     * lltOnSell.
     */
    private View getCellView(final OnSellLesson lesson)
    {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.item_onsell_lesson, null);

        TextView txtSubject = (TextView) view.findViewById(R.id.txtSubject);
        TextView txtGrade = (TextView) view.findViewById(R.id.txtGrade);
        TextView txtAudition = (TextView) view.findViewById(R.id.txtAudition);
        TextView txtPrice = (TextView) view.findViewById(R.id.txtPrice);
        Button btnCtrl = (Button) view.findViewById(R.id.btnCtrl);

        // Only the string "1" counts as an audition lesson: it shows the audition label and the
        // audition button text, and any other value, null included, gets the order text.
        if("1".equals(lesson.getAudition()))
        {
            txtAudition.setVisibility(View.VISIBLE);
            btnCtrl.setText(getString(R.string.txt_immediately_audition));
        }
        else
        {
            btnCtrl.setText(getString(R.string.txt_immediately_order_lesson));
        }

        btnCtrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ordering requires login; when isLogin returns false, nothing else happens here.
                if(isLogin())
                {
                    validateOrder(lesson);
                }
            }
        });

        TextViewWriterUtil.writeValue(txtSubject,lesson.getSubject());
        TextViewWriterUtil.writeValue(txtGrade,lesson.getGrade());
        TextViewWriterUtil.writeValue(txtPrice,getString(R.string.txt_price_with_symbol,lesson.getPrice()));

        return view;
    }

    /**
     * Used both by the row buttons and by the popup, so both paths run the same server check
     * before ordering.
     */
    public void validateOrder(final OnSellLesson lesson) {
        showBar();
        Map<String, String> params = new HashMap<String, String>();
        params.put("audition", lesson.getAudition());
        // The request sends the teacher key from teacherInfo, while the order condition below uses
        // the teacher id stored on the lesson.
        params.put("teacher_id",teacherInfo.getKey_id());
        params.put("course_id",lesson.getKey_id());

        HttpRequest.request("http://www.school.example/acl/ecourse/pay/m/selecttime", params, getRequestTag(),
                new HttpRequest.HttpResponseListener() {
                    @Override
                    public void onNetError(String tag, int status) {
                        closeBar();
                    }

                    // The response body is not read; any successful reply moves on to the order
                    // screen.
                    @Override
                    public void onSuccess(String tag, String resp) {
                        closeBar();

                        // The condition travels in a Bundle under its class's simple name as the
                        // key, which the receiving screen must use to read it back.
                        Bundle data = new Bundle();
                        O2OBuyCondition o2OBuyCondition = new O2OBuyCondition(lesson.getTeacher_id(),
                                lesson.getAudition(),
                                lesson.getPrice(),
                                lesson.getKey_id());
                        data.putSerializable(O2OBuyCondition.class.getSimpleName(), o2OBuyCondition);
                        startActivity(OrderLessonActivity.class, data, false);
                    }

                    @Override
                    public void onWebServiceError(String tag, int status, String errMsg) {
                        // Both error callbacks only close the progress bar, leaving the user on
                        // this page.
                        closeBar();
                    }
                });
    }

    /**
     * Lazily built popup for the current lesson list; it is reset to null whenever a new list is
     * loaded.
     */
    private OnSellLessonsPop onSellLessonsPop;

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.btnOrder:
                // Opening the lesson popup and toggling the favorite both require login; the back
                // button does not.
                if(isLogin())
                {
                    showOnSellLessonsPop();
                }
                break;
            case R.id.imgLeft:
                finish();
                break;
            case R.id.imgRight:
                if(isLogin())
                {
                    ctrlFavorite();
                }
                break;
        }
    }

    /**
     * Picks the cancel endpoint when the teacher is already a favorite and the add endpoint
     * otherwise, then flips the local flag only on success.
     */
    private void ctrlFavorite() {
        showBar();
        Map<String, String> params = new HashMap<String, String>();
        params.put("biz_key", teacherInfo.getKey_id());
        // The favorite is keyed by the teacher's key id together with the fixed business id "o2o".
        params.put("biz_id","o2o");
        HttpRequest.request(teacherInfo.isFavorite_flag() ? "http://www.school.example/acl/sc/favorite/cancel" :
                "http://www.school.example/acl/sc/favorite/do", params,
                getRequestTag(),
                new HttpRequest.HttpResponseListener() {
                    @Override
                    public void onNetError(String url, int code) {
                        closeBar();
                    }

                    @Override
                    public void onSuccess(String url, String data) {
                        closeBar();
                        // On success the local flag is inverted and the icon redrawn; on any error
                        // the flag and icon keep their old state.
                        teacherInfo.setFavorite_flag(!teacherInfo.isFavorite_flag());
                        judgeFavoriteStatus();
                    }

                    @Override
                    public void onWebServiceError(String url, int code, String msg) {
                        closeBar();
                    }
                });
    }

    private void showOnSellLessonsPop()
    {
        if(ValidatorUtil.isValidList(onSellLessonList))
        {
            if(onSellLessonsPop == null)
            {
                // The item position indexes straight into onSellLessonList, which stays valid
                // because the popup is rebuilt whenever that list is replaced.
                onSellLessonsPop = new OnSellLessonsPop(this, onSellLessonList, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        validateOrder(onSellLessonList.get(position));
                    }
                });
            }
            onSellLessonsPop.show(btnOrder, 1, 3);
        }
        else
        {
            // With an empty or missing list, a toast replaces the popup.
            ToastUtil.show("暂无可购买课程！");
        }
    }

    /**
     * Hidden state: no title, a transparent toolbar and no divider line, so the header shows
     * through.
     */
    private void hideTitle()
    {
        txtTitle.setVisibility(View.GONE);
        toolBar.setBackgroundResource(android.R.color.transparent);
        titleCutLine.setVisibility(View.GONE);
    }

    /**
     * Shown state: title visible, the primary-color background and the divider line restored.
     */
    private void showTitle()
    {
        txtTitle.setVisibility(View.VISIBLE);
        toolBar.setBackgroundResource(R.color.colorPrimary);
        titleCutLine.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData so the bus stops delivering login events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
