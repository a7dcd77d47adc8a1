/*
 * Shows a video course's details. initData reads course_id from the intent and closes the screen
 * if it is invalid. loadData posts the id to detailUrl, parses the JSON reply into classInfo with
 * Gson, and fills the header, price and counter views through bindClassInfo. classInfo is the
 * state every later step shares: the thumb-up and favorite taps send its key with bizId to the
 * server, and only on success change its flags and counts locally and redraw the icons. A login
 * event reloads the details, and the EventBus subscription opened in initData is closed in
 * onDestroy.
 */
package com.renvolio.vt.skzg.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.ClassInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.common.ImageLoader;
import com.renvolio.vt.skzg.event.LoginEvent;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import jaydenxiao.com.expandabletextview.ExpandableTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 视频的课程详情
 */
public class BaseLessonDetailInfoVideoNewActivity extends BaseActivity implements View.OnClickListener {

    protected ImageView bgImage;
    protected TextView lessonName;
    protected ExpandableTextView content;
    protected TextView teacher;
    protected TextView time;
    protected ImageView goodImage;
    protected LinearLayout goodLayout;
    protected TextView goodNum;
    protected LinearLayout favoriteLayout;
    protected ImageView favoriteImage;
    protected TextView favoriteNum;

    protected SlidingTabLayout tabLayout;
    protected ViewPager viewPager;


    protected TextView newPrice;
    protected TextView oldPrice;
    protected TextView orderedNum;
    protected Button orderButton;
    protected ImageLoader imageLoader;

    /**
     * Parsed detail response. It stays null until the first successful load in loadData, and
     * bindClassInfo, onClick and the thumb and favorite handlers all read it.
     */
    protected ClassInfo classInfo;
    /**
     * Detail endpoint used by loadData; while it is null, loadData sends no request at all.
     */
    protected String detailUrl;
    /**
     * Sent as biz_id alongside classInfo's key with both the thumb-up and the favorite requests.
     */
    protected String bizId;
    protected String courseId;
    protected boolean isLoaded = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lesson_detail_info_video_new;
    }

    @Override
    protected void initViews() {
        bgImage = (ImageView) findViewById(R.id.imgBg);
        lessonName = (TextView) findViewById(R.id.txtLessonName);
        content = (ExpandableTextView) findViewById(R.id.txtContent);
        teacher = (TextView) findViewById(R.id.txtTeacher);
        time = (TextView) findViewById(R.id.txtTime);
        goodLayout = (LinearLayout) findViewById(R.id.lltGood);
        goodImage = (ImageView) findViewById(R.id.imgGood);
        goodNum = (TextView) findViewById(R.id.txtGoodNum);
        favoriteLayout = (LinearLayout) findViewById(R.id.lltFavorite);
        favoriteImage = (ImageView) findViewById(R.id.imgFavorite);
        favoriteNum = (TextView) findViewById(R.id.txtFavoriteNum);

        tabLayout = (SlidingTabLayout) findViewById(R.id.id_stickynavlayout_indicator);
        viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);


        newPrice = (TextView) findViewById(R.id.txtNewPrice);
        oldPrice = (TextView) findViewById(R.id.txtOldPrice);
        orderedNum = (TextView) findViewById(R.id.txtOrderedNum);
        orderButton = (Button) findViewById(R.id.btnOrder);
    }

    @Override
    protected void setListeners() {
        favoriteLayout.setOnClickListener(this);
        goodLayout.setOnClickListener(this);
        orderButton.setOnClickListener(this);

        // The order button stays disabled until bindClassInfo runs after a successful detail
        // response, so it cannot be pressed before classInfo exists.
        orderButton.setEnabled(false);
    }

    @Override
    public boolean isShowTitleInit() {
        return false;
    }

    @Override
    protected void initData() {
        // Registration happens before the course_id check, so even when finish() is called the
        // unregister in onDestroy has a matching registration.
        EventBus.getDefault().register(this);
        courseId = getIntent().getStringExtra("course_id");
        // A missing or invalid course_id ends the screen at once, and both the image loader
        // creation and the initial load are then skipped.
        if (!ValidatorUtil.isValidString(courseId)) {
            finish();
        } else {
            imageLoader = new ImageLoader(BaseLessonDetailInfoVideoNewActivity.this);

            loadInitialData();
        }
    }

    @Override
    protected void loadData(boolean isRefresh) {
        if (detailUrl != null) {
            showBar();
            Map<String, String> params = new HashMap<>();
            params.put("course_id", courseId);
            params.put("preview", "2");
            HttpRequest.request(detailUrl, params, getRequestTag(), new HttpRequest.HttpResponseListener() {

                @Override
                public void onNetError(String url, int code) {
                    showNetError(true);
                }

                @Override
                public void onSuccess(String url, String data) {
                    showContent(true);
                    // Gson maps the whole JSON body onto a new ClassInfo that replaces any earlier
                    // one, so a reload after login rebinds every view from the fresh data.
                    classInfo = new Gson().fromJson(data, ClassInfo.class);
                    bindClassInfo();
                }

                @Override
                public void onWebServiceError(String url, int code, String msg) {
                    // A service error only hides the progress bar and leaves whatever content was
                    // already shown.
                    closeBar();
                }
            });
        }
    }

    protected void bindClassInfo() {
        orderButton.setEnabled(true);
        // The description is written only when it is a valid string; otherwise the text view keeps
        // what it already holds.
        if (ValidatorUtil.isValidString(classInfo.getDescription())) {
            content.setText(classInfo.getDescription());
        }
        refreshThumbState();
        refreshFavoriteState();
        // title_name is preferred, and title is used only when title_name is null.
        TextViewWriterUtil.writeValue(lessonName, classInfo.getTitle_name() == null ? classInfo.getTitle() : classInfo.getTitle_name());
        TextViewWriterUtil.writeValue(teacher, classInfo.getTeacher_name());
        TextViewWriterUtil.writeValue(favoriteNum, String.valueOf(classInfo.getFavorite()));
        // Both prices go through the same price-with-symbol string resource, each passed as that
        // resource's argument.
        TextViewWriterUtil.writeValue(newPrice, getString(R.string.txt_price_with_symbol, classInfo.getPrice()));
        TextViewWriterUtil.writeValue(oldPrice, getString(R.string.txt_price_with_symbol, classInfo.getMarket_price()));
        TextViewWriterUtil.writeValue(orderedNum, classInfo.getBuy_qty() + getString(R.string.txt_ordered_person));

        imageLoader.load(bgImage, classInfo.getTitle_pic(), ImageView.ScaleType.FIT_XY);

    }


    //--------------------------------------------------------------------------------------------------
    //事件更新接口
    //--------------------------------------------------------------------------------------------------

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        // Reloads the details after a login so the thumb and favorite state come from a fresh
        // response; isRefresh is false here.
        loadData(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消订阅
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lltGood: {
                // Taps do nothing unless isLogin() is true. The request asks for the opposite of
                // the current flag; for example, TRUE leads to requestThumbUp(false).
                if (isLogin()) {
                    // a missing thumb flag counts as not thumbed up
                    requestThumbUp(!Boolean.TRUE.equals(classInfo.getThumb_flag()));
                }
                break;
            }

            case R.id.lltFavorite: {
                if (isLogin()) {
                    toggleFavorite();
                }
                break;
            }

        }
    }


    /**
     * Both directions use the same thumb endpoint and send only biz_key and biz_id. The local flag
     * and count change only in onSuccess, driven by thumbUpFlag.
     */
    protected void requestThumbUp(final boolean thumbUpFlag) {
        showBar();
        Map<String, String> params = new HashMap<>();
        params.put("biz_key", classInfo.getKey_id());
        params.put("biz_id", bizId);
        HttpRequest.request("http://www.course-app.example/acl/ecourse/thumb/up", params, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                closeBar();
            }

            @Override
            public void onSuccess(String url, String data) {
                closeBar();
                classInfo.setThumb_flag(thumbUpFlag);
                if (thumbUpFlag) {
                    // Example: thumbup 5 becomes 6 when thumbUpFlag is true, and 4 when it is
                    // false.
                    classInfo.setThumbup(classInfo.getThumbup() + 1);
                } else {
                    classInfo.setThumbup(classInfo.getThumbup() - 1);
                }
                refreshThumbState();
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                closeBar();
            }
        });
    }

    protected void refreshThumbState() {
        Boolean good = classInfo.getThumb_flag();
        // A null flag enables the layout and shows the unpressed icon. TRUE shows the pressed icon
        // and FALSE the unpressed one, leaving the enabled state untouched.
        if (good == null) {
            goodLayout.setEnabled(true);
            goodImage.setBackgroundResource(R.mipmap.ic_thumb_up_n);
        } else {
            if (good) {
                goodImage.setBackgroundResource(R.mipmap.ic_thumb_up_p);
            } else {
                goodImage.setBackgroundResource(R.mipmap.ic_thumb_up_n);
            }
        }

        TextViewWriterUtil.writeValue(goodNum, String.valueOf(classInfo.getThumbup()));

    }

    protected void toggleFavorite() {
        showBar();
        // The cancel endpoint is the default and is swapped for the do endpoint when the course is
        // not yet a favorite.
        String url = "http://www.course-app.example/acl/sc/favorite/cancel";
        if (!classInfo.isFavorite_flag()) {
            url = "http://www.course-app.example/acl/sc/favorite/do";
        }

        Map<String, String> params = new HashMap<>();
        params.put("biz_key", classInfo.getKey_id());
        params.put("biz_id", bizId);
        HttpRequest.request(url, params, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                closeBar();
            }

            @Override
            public void onSuccess(String url, String data) {
                closeBar();
                // The flag is flipped first and the count is then adjusted by the new value. For
                // example, an unflagged course with favorite 3 becomes flagged with 4.
                classInfo.setFavorite_flag(!classInfo.isFavorite_flag());
                refreshFavoriteState();
                if (classInfo.isFavorite_flag()) {
                    classInfo.setFavorite(classInfo.getFavorite() + 1);
                } else {
                    classInfo.setFavorite(classInfo.getFavorite() - 1);
                }

                favoriteNum.setText(String.valueOf(classInfo.getFavorite()));
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                closeBar();
            }
        });
    }

    protected void refreshFavoriteState() {
        if (classInfo.isFavorite_flag()) {
            favoriteImage.setBackgroundResource(R.mipmap.ic_lesson_favorite_c);
        } else {
            favoriteImage.setBackgroundResource(R.mipmap.ic_lesson_favorite_n);
        }
    }
}
