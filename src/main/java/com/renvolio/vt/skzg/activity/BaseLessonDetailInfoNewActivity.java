/*
 * Shows a course detail screen that starts with its content hidden and the title bar off, and
 * loads by itself once a valid course id arrives in the intent. initData reads course_id and an
 * optional type extra. loadData posts them with requestUrl and parses the JSON reply into a
 * ClassInfo with Gson, and bindData fills the screen, allowing an order only for a course not yet
 * bought. That one classInfo object is shared state: like and favorite clicks, handled only after
 * login, send requests keyed by its key id and bizId, and on success update its flags and counts
 * locally before redrawing. A LoginEvent from EventBus triggers a reload, and the subscription
 * lasts until onDestroy.
 */
package com.renvolio.vt.skzg.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.ClassInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.common.ImageLoader;
import com.renvolio.vt.skzg.event.LoginEvent;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.view.StickyNavLayout;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import jaydenxiao.com.expandabletextview.ExpandableTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 各种课程基类
 */
public class BaseLessonDetailInfoNewActivity extends BaseActivity implements View.OnClickListener {
    protected StickyNavLayout navLayout;

    protected ScrollView topView;
    protected ImageView bgImage;
    protected TextView lessonNameText;
    protected ExpandableTextView contentText;
    protected TextView teacherText;
    protected TextView timeText;
    protected ImageView goodIcon;
    protected LinearLayout goodLayout;
    protected TextView goodNumText;
    protected LinearLayout favoriteLayout;
    protected ImageView favoriteIcon;
    protected TextView favoriteNumText;

    protected SlidingTabLayout tabLayout;
    protected ViewPager viewPager;

    protected TextView newPriceText;
    protected TextView oldPriceText;
    protected TextView orderedNumText;
    protected Button orderButton;

    protected ImageLoader imageLoader;

    /**
     * Stays null until a load succeeds. Clicks and the refresh methods read it, so they expect
     * that load to have finished.
     */
    protected ClassInfo classInfo;

    /**
     * loadData does nothing while this is null, so it must be set before any load can happen.
     */
    protected String requestUrl;
    /**
     * Sent as biz_id with every like and favorite request.
     */
    protected String bizId;
    protected String courseId;

    /**
     * Optional type extra from the intent, added to the load request only when it is non-null.
     */
    private String typeLesson;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lesson_detail_info_new;
    }

    @Override
    protected void initViews() {
        navLayout = (StickyNavLayout) findViewById(R.id.id_stick);
        topView = (ScrollView) findViewById(R.id.id_stickynavlayout_topview);

        bgImage = (ImageView) findViewById(R.id.imgBg);
        lessonNameText = (TextView) findViewById(R.id.txtLessonName);
        contentText = (ExpandableTextView) findViewById(R.id.txtContent);
        teacherText = (TextView) findViewById(R.id.txtTeacher);
        timeText = (TextView) findViewById(R.id.txtTime);
        goodLayout = (LinearLayout) findViewById(R.id.lltGood);
        goodIcon = (ImageView) findViewById(R.id.imgGood);
        goodNumText = (TextView) findViewById(R.id.txtGoodNum);
        favoriteLayout = (LinearLayout) findViewById(R.id.lltFavorite);
        favoriteIcon = (ImageView) findViewById(R.id.imgFavorite);
        favoriteNumText = (TextView) findViewById(R.id.txtFavoriteNum);

        tabLayout = (SlidingTabLayout) findViewById(R.id.id_stickynavlayout_indicator);
        viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);

        newPriceText = (TextView) findViewById(R.id.txtNewPrice);
        oldPriceText = (TextView) findViewById(R.id.txtOldPrice);
        orderedNumText = (TextView) findViewById(R.id.txtOrderedNum);
        orderButton = (Button) findViewById(R.id.btnOrder);
    }

    @Override
    protected void setListeners() {
        favoriteLayout.setOnClickListener(this);
        goodLayout.setOnClickListener(this);
        orderButton.setOnClickListener(this);

        // Stays disabled until bindData decides from the buy flag whether ordering is allowed.
        orderButton.setEnabled(false); // 加载成功后才打开
    }

    @Override
    public boolean isShowTitleInit() {
        return false;
    }

    protected boolean loaded = false;

    @Override
    protected void initData() {
        // Content is hidden before anything loads. loadData's callbacks later show either the
        // content or the error state.
        showContent(false);
        // Registered here and unregistered in onDestroy, so LoginEvent reaches the screen for its
        // whole lifetime.
        EventBus.getDefault().register(this);

        courseId = getIntent().getStringExtra("course_id");
        // An invalid course id finishes the activity, and no image loader, type or load is set up.
        if (!ValidatorUtil.isValidString(courseId)){
            finish();
        } else {
            imageLoader = new ImageLoader(this);
            typeLesson=getIntent().getStringExtra("type");

            // Runs only after imageLoader exists, and bindData, reached from a successful load,
            // depends on it.
            loadInitialData();
        }
    }

    @Override
    protected void loadData(boolean isRefresh) {
        if (requestUrl == null) {
            return;
        }

        // Sends course_id, the optional type and a fixed preview value of 2. Both the network
        // error and the service error show the error state. Success replaces classInfo and rebinds
        // every view.
        showBar();

        Map<String, String> params = new HashMap<>();
        params.put("course_id", courseId);
        if(null!=typeLesson)
            params.put("type",typeLesson);

        params.put("preview", "2");

        HttpRequest.request(requestUrl, params, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                showNetError(true);
            }

            @Override
            public void onSuccess(String url, String data) {
                showContent(true);
                classInfo = new Gson().fromJson(data, ClassInfo.class);
                bindData();
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                showNetError(true);
            }
        });
    }

    protected void bindData() {
        // A bought course turns the button text to the ordered string and keeps it disabled.
        // Otherwise the button is enabled and its text is left unchanged.
        if(classInfo.isBuyflag()){
            orderButton.setText(R.string.txt_ordered);
            orderButton.setEnabled(false);
        } else {
            orderButton.setEnabled(true);
        }

        // The description is written only when it passes ValidatorUtil, so otherwise the old text
        // stays.
        if (ValidatorUtil.isValidString(classInfo.getDescription()))
            contentText.setText(classInfo.getDescription());

        refreshThumb();
        refreshFavorite();

        // Falls back to title only when title_name is null, so an empty title_name is still shown
        // as it is.
        TextViewWriterUtil.writeValue(lessonNameText, (classInfo.getTitle_name() == null) ? classInfo.getTitle() : classInfo.getTitle_name());
        TextViewWriterUtil.writeValue(teacherText, classInfo.getTeacher_name());
        TextViewWriterUtil.writeValue(favoriteNumText, String.valueOf(classInfo.getFavorite()));
        TextViewWriterUtil.writeValue(newPriceText, getString(R.string.txt_price_with_symbol, classInfo.getPrice()));
        TextViewWriterUtil.writeValue(oldPriceText, getString(R.string.txt_price_with_symbol, classInfo.getMarket_price()));
        // A buy_qty of 12 is shown as "12" followed by the suffix string.
        TextViewWriterUtil.writeValue(orderedNumText, classInfo.getBuy_qty() + getString(R.string.txt_ordered_person));

        // The cover image is stretched with FIT_XY to fill bgImage.
        imageLoader.load(bgImage, classInfo.getTitle_pic(), ImageView.ScaleType.FIT_XY);
    }

    @Subscribe
    public void onLoginEvent(LoginEvent loginEvent) {
        // Every LoginEvent reloads with isRefresh set to false, replacing classInfo with the new
        // reply.
        loadData(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Only the like and favorite layouts are handled. Other ids, including the order button,
        // do nothing here, and both actions need isLogin() to be true.
        switch (v.getId()) {
            case R.id.lltGood:
                // 点赞
                if (isLogin()) {
                    // A null or false flag gives true, meaning like. Only a stored true gives
                    // false, meaning unlike.
                    thumbUp(!Boolean.TRUE.equals(classInfo.getThumb_flag()));
                }
                break;
            case R.id.lltFavorite:
                // 收藏
                if (isLogin()) {
                    toggleFavorite();
                }
                break;
        }
    }

    // 是不是点赞
    protected void thumbUp(final boolean flag) {
        // Shows the progress bar, and every callback closes it. Local state changes only in
        // onSuccess.
        showBar();

        Map<String, String> params = new HashMap<>();
        params.put("biz_key", classInfo.getKey_id());
        params.put("biz_id", bizId);

        HttpRequest.request("https://www.courses.example/acl/ecourse/thumb/up", params, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                closeBar();
            }

            @Override
            public void onSuccess(String url, String data) {
                closeBar();

                // The count moves one step toward the new state. For example, 5 becomes 6 on a
                // like and 4 on an unlike, and then the icon and number are redrawn.
                classInfo.setThumb_flag(flag);
                if (flag) {
                    classInfo.setThumbup(classInfo.getThumbup() + 1);
                } else {
                    classInfo.setThumbup(classInfo.getThumbup() - 1);
                }
                refreshThumb();
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                closeBar();
            }
        });
    }

    protected void refreshThumb() {
        // Null counts as not liked and also re-enables goodLayout. True shows the pressed icon.
        // The count is rewritten in every case.
        Boolean thumbFlag = classInfo.getThumb_flag();
        if (thumbFlag == null) {
            goodLayout.setEnabled(true);
            goodIcon.setBackgroundResource(R.mipmap.ic_thumb_up_n);
        } else {
            if (thumbFlag) {
                goodIcon.setBackgroundResource(R.mipmap.ic_thumb_up_p);
            } else {
                goodIcon.setBackgroundResource(R.mipmap.ic_thumb_up_n);
            }
        }
        TextViewWriterUtil.writeValue(goodNumText, String.valueOf(classInfo.getThumbup()));
    }

    protected void toggleFavorite() {
        showBar();

        String url;
        // The endpoint follows the current flag: cancel for a course that is already a favorite,
        // do otherwise.
        if (classInfo.isFavorite_flag()) {
            url = "https://www.courses.example/acl/sc/favorite/cancel";
        } else {
            url = "https://www.courses.example/acl/sc/favorite/do";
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

                // The flag is flipped before the count changes, so the branch sees the new state.
                // For example, starting unfavorited with 10, the result is a favorite with a count
                // of 11.
                classInfo.setFavorite_flag(!classInfo.isFavorite_flag());
                refreshFavorite();
                if (classInfo.isFavorite_flag()) {
                    classInfo.setFavorite(classInfo.getFavorite() + 1);
                } else {
                    classInfo.setFavorite(classInfo.getFavorite() - 1);
                }
                // Written with setText directly, not through TextViewWriterUtil.
                favoriteNumText.setText(String.valueOf(classInfo.getFavorite()));
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                closeBar();
            }
        });
    }

    /**
     * Sets only the icon. The favorite count is written by bindData and toggleFavorite.
     */
    protected void refreshFavorite() {
        if (classInfo.isFavorite_flag()) {
            favoriteIcon.setBackgroundResource(R.mipmap.ic_favorite_c);
        } else {
            favoriteIcon.setBackgroundResource(R.mipmap.ic_favorite_n);
        }
    }
}
