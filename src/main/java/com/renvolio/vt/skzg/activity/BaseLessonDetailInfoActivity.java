/*
 * Shows a course detail screen. Views are looked up first, then listeners are wired with the order
 * button disabled, then the course id is read from the launching intent. loadData posts that id to
 * requestUrl, parses the JSON reply into a ClassInfo with Gson, and bindData fills the header,
 * price row and cover image from it. That one classInfo object is the shared state: like and
 * favorite clicks send requests keyed by its key id and bizId, and on success change its flags and
 * counts locally and redraw the matching icon and number. A LoginEvent received through EventBus
 * reloads the data, and the subscription ends in onDestroy.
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

public class BaseLessonDetailInfoActivity extends BaseActivity implements View.OnClickListener {
    protected StickyNavLayout navLayout;

    protected ScrollView topView;
    protected ImageView bgImage;
    protected TextView tagText;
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
     * Stays null until the first successful load. onClick, bindData and both refresh methods read
     * it, so they expect that load to have finished.
     */
    protected ClassInfo classInfo;

    /**
     * loadData returns at once while this is null, so a subclass must assign it before any load
     * can happen.
     */
    protected String requestUrl;
    /**
     * Sent as biz_id with every like and favorite request, together with the course's key id.
     */
    protected String bizId;
    protected String courseId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lesson_detail_info;
    }

    @Override
    protected void initViews() {
        navLayout = (StickyNavLayout) findViewById(R.id.id_stick);
        topView = (ScrollView) findViewById(R.id.id_stickynavlayout_topview);

        bgImage = (ImageView) findViewById(R.id.imgBg);
        tagText = (TextView) findViewById(R.id.txtTag);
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

        // Disabled here and enabled again only in bindData, which runs after a successful load.
        orderButton.setEnabled(false); // 加载成功后才打开
    }

    protected boolean loaded = false;

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy, so LoginEvent reaches the screen for its
        // whole lifetime.
        EventBus.getDefault().register(this);

        setTitleText("课程详情");
        showBackImgLeft();

        // A missing or invalid course id finishes the activity, and imageLoader then stays null.
        // The image loader is created only when the id passes.
        courseId = getIntent().getStringExtra("course_id");
        if (!ValidatorUtil.isValidString(courseId)){
            finish();
        } else {
            imageLoader = new ImageLoader(this);
        }
    }

    @Override
    protected void loadData(boolean isRefresh) {
        if (requestUrl == null) {
            return;
        }

        // Sends course_id and a fixed preview value of 2. On success the whole ClassInfo is
        // replaced and every view is rebound. A network error shows the error state, while a
        // service error only closes the progress bar.
        showBar();

        Map<String, String> params = new HashMap<>();
        params.put("course_id", courseId);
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
                closeBar();
            }
        });
    }

    protected void bindData() {
        orderButton.setEnabled(true);

        // The description is written only when it passes ValidatorUtil. Otherwise the expandable
        // text keeps what it already held.
        if (ValidatorUtil.isValidString(classInfo.getDescription()))
            contentText.setText(classInfo.getDescription());

        // The like and favorite icons are redrawn from the new classInfo before the text fields
        // are written.
        refreshThumb();
        refreshFavorite();

        // Falls back to title only when title_name is null, so an empty title_name is still shown
        // as it is.
        TextViewWriterUtil.writeValue(lessonNameText, (classInfo.getTitle_name() == null) ? classInfo.getTitle() : classInfo.getTitle_name());
        TextViewWriterUtil.writeValue(teacherText, classInfo.getTeacher_name());
        TextViewWriterUtil.writeValueWithGone(tagText, classInfo.getTags());
        TextViewWriterUtil.writeValue(favoriteNumText, String.valueOf(classInfo.getFavorite()));
        // Both prices go through the same format string resource, with the current price first and
        // the market price below it.
        TextViewWriterUtil.writeValue(newPriceText, getString(R.string.txt_price_with_symbol, classInfo.getPrice()));
        TextViewWriterUtil.writeValue(oldPriceText, getString(R.string.txt_price_with_symbol, classInfo.getMarket_price()));
        // The count is concatenated before a suffix string, so a buy_qty of 12 becomes "12"
        // followed by that suffix.
        TextViewWriterUtil.writeValue(orderedNumText, classInfo.getBuy_qty() + getString(R.string.txt_ordered_person));

        // The cover image is stretched with FIT_XY to fill bgImage.
        imageLoader.load(bgImage, classInfo.getTitle_pic(), ImageView.ScaleType.FIT_XY);
    }

    /**
     * Every LoginEvent reloads the course with isRefresh set to false, replacing classInfo with
     * the new reply.
     */
    @Subscribe
    public void onLoginEvent(LoginEvent loginEvent) {
        loadData(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Only the like and favorite layouts are handled here. Any other id, including the order
        // button, does nothing in this method. Both actions run only while isLogin() is true.
        switch (v.getId()) {
            case R.id.lltGood:
                // 点赞
                if (isLogin()) {
                    // A null or false thumb flag gives true, so the click asks to like. Only a
                    // stored true gives false.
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
        // The flag is the like state the user wants. The request carries biz_key and biz_id, and
        // local state changes only in onSuccess.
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

                // The flag is stored and the count moves one step in that direction. For example,
                // 5 likes becomes 6 when the flag is true and 4 when it is false. The icon and
                // number are then redrawn.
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
        // A null flag counts as not liked and also re-enables goodLayout. True shows the pressed
        // icon and false the normal one. The like count is rewritten in every case.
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
        // The endpoint depends on the current flag: cancel when the course is already a favorite,
        // do when it is not.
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

                // The flag is flipped before the count is adjusted, so the branch reads the new
                // state. For example, starting as not a favorite with a count of 10, the flag
                // becomes true and the count 11.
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
     * Sets only the icon. The favorite count is written separately by bindData and toggleFavorite.
     */
    protected void refreshFavorite() {
        if (classInfo.isFavorite_flag()) {
            favoriteIcon.setBackgroundResource(R.mipmap.ic_favorite_c);
        } else {
            favoriteIcon.setBackgroundResource(R.mipmap.ic_favorite_n);
        }
    }
}
