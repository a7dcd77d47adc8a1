/*
 * Shows a one-to-one teacher's detail page. It takes the teacher id from the launching intent,
 * fetches the teacher and their on-sale lessons, and builds the header, lesson rows, introduction
 * web view and two tab fragments from the parsed response. Favorite, chat, order and lesson-row
 * clicks go through isLogin first; ordering is checked with the server before the order screen
 * opens. Scrolling fades the toolbar background against the measured header height. The activity
 * registers on EventBus in initData, reloads on login events and unregisters in onDestroy.
 */
package com.renvolio.vt.skzg.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.O2OBuyCondition;
import com.renvolio.vt.skzg.bean.OnSellLesson;
import com.renvolio.vt.skzg.bean.OneToOneTeacherDetailInfo;
import com.renvolio.vt.skzg.bean.TeacherInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.common.ImageLoader;
import com.renvolio.vt.skzg.common.im.activity.ChatActivity;
import com.renvolio.vt.skzg.event.LoginEvent;
import com.renvolio.vt.skzg.fragment.TeacherCommentFragment;
import com.renvolio.vt.skzg.fragment.TeacherIntroduceFragment;
import com.renvolio.vt.skzg.util.ArithUtil;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.view.ObservableVScrollView;
import com.renvolio.vt.skzg.view.pop.OnSellLessonsPop;
import com.renvolio.vt.skzg.view.shape_imgview.CustomShapeImageView;
import com.google.gson.Gson;
import com.tencent.TIMConversationType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TeacherDetailInfoNewActivity extends BaseActivity implements View.OnClickListener, ObservableVScrollView.ScrollViewListener {
    private ImageButton imgBack, imgFavoriteCtrl, imgChat;
    private TextView txtTeacherDescTitle, txtLessonCommentTitle;
    private View cutLineTeacherDescTitle, cutLineLessonCommentTitle;
    private CustomShapeImageView imgHead;
    private TextView txtName, txtNumber, txtSeniority, txtTaught;
    private TextView txtOnSellLessonTitle;
    private TextView txtTeacherIntroduce;
    private LinearLayout lltTop;
    private LinearLayout lltOnSell;
    private LinearLayout lltTeacherIntroduce;
    private WebView webTeacherIntroduce;
    private View toolBar, titleCutLine;
    private TeacherIntroduceFragment teacherIntroduceFragment;
    private TeacherCommentFragment teacherCommentFragment;
    /**
     * Remembers the fragment now shown so switchContent can hide it and skip re-showing it; null
     * until the first switch.
     */
    private BaseFragment currentFragment;
    /**
     * Header height in pixels, set once after a layout pass; it stays 0 until then and is the
     * divisor in showTitle.
     */
    private float lltTopHeight;
    private ObservableVScrollView scrollView;
    /**
     * Popup built lazily from onSellLessonList; each successful load sets it back to null so it is
     * rebuilt from the new list.
     */
    private OnSellLessonsPop onSellLessonsPop;
    private Button btnOrder;

    private View subIncludeToolbar;

    //一对一老师ID
    private String teacherId;

    private ImageLoader imageLoader;

    /**
     * Both fields are replaced on every successful load; initView, the lesson buttons and the
     * favorite request read them.
     */
    private TeacherInfo teacherInfo;
    private List<OnSellLesson> onSellLessonList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_teacher_detail_info_new;
    }

    @Override
    protected void initViews() {
        scrollView = (ObservableVScrollView) findViewById(R.id.scrollView);
        subIncludeToolbar = findViewById(R.id.subIncludeToolbar);
        txtTeacherDescTitle = (TextView) findViewById(R.id.txtTeacherDescTitle);
        cutLineTeacherDescTitle = findViewById(R.id.cutLineTeacherDescTitle);
        txtLessonCommentTitle = (TextView) findViewById(R.id.txtLessonCommentTitle);
        cutLineLessonCommentTitle = findViewById(R.id.cutLineLessonCommentTitle);
        lltTop = (LinearLayout) findViewById(R.id.lltTop);
        lltOnSell = (LinearLayout) findViewById(R.id.lltOnSell);
        lltTeacherIntroduce = (LinearLayout) findViewById(R.id.lltTeacherIntroduce);
        webTeacherIntroduce = (WebView) findViewById(R.id.webTeacherIntroduce);

        toolBar = subIncludeToolbar.findViewById(R.id.toolBar);
        titleCutLine = subIncludeToolbar.findViewById(R.id.titleCutLine);
        imgBack = (ImageButton) subIncludeToolbar.findViewById(R.id.imgLeft);
        imgFavoriteCtrl = (ImageButton) subIncludeToolbar.findViewById(R.id.imgRight);
        imgChat = (ImageButton) subIncludeToolbar.findViewById(R.id.imgChat);
        imgHead = (CustomShapeImageView) findViewById(R.id.imgHead);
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
        txtTeacherDescTitle.setOnClickListener(this);
        txtLessonCommentTitle.setOnClickListener(this);
        imgFavoriteCtrl.setOnClickListener(this);
        imgChat.setOnClickListener(this);
        btnOrder.setOnClickListener(this);
        scrollView.setScrollViewListener(this);
        // Stays disabled until initView runs after a successful response, so the lesson popup
        // cannot open before the lesson list exists.
        btnOrder.setEnabled(false);
    }

    @Override
    protected void initData() {
        // A missing or invalid teacher_id closes the page without sending any request.
        teacherId = getIntent().getStringExtra("teacher_id");
        if (!ValidatorUtil.isValidString(teacherId)) {
            finish();
        } else {
            setToolbarVisible(false);
            // Content stays hidden until onSuccess calls showContent(true); both failure callbacks
            // switch to the network-error view instead.
            showContent(false);
            imgBack.setImageResource(R.mipmap.ic_back_gray);
            imgBack.setVisibility(View.VISIBLE);
            imgFavoriteCtrl.setVisibility(View.VISIBLE);
            // Registration lets onLoginEvent receive LoginEvent; it happens only when the id is
            // valid.
            EventBus.getDefault().register(this);
            loadData(false);
        }
    }

    /**
     * 加载老师明细
     */
    @Override
    protected void loadData(final boolean isRefresh) {
        // isRefresh is not read: every call shows the progress bar and requests the full detail
        // again.
        showBar();
        Map<String, String> map = new HashMap<>();
        map.put("teacher_id", teacherId);
        HttpRequest.request("http://www.lessons.example/ecourse/o2o/m/detail/show/", map, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                showNetError(true);
            }

            @Override
            public void onSuccess(String url, String data) {
                showContent(true);
                // The whole body is parsed into OneToOneTeacherDetailInfo, and its teacher and
                // selling parts feed the two fields used by initView.
                OneToOneTeacherDetailInfo oneToOneTeacherDetailInfo = new Gson().fromJson(data, OneToOneTeacherDetailInfo.class);
                teacherInfo = oneToOneTeacherDetailInfo.getTeacher();
                onSellLessonList = oneToOneTeacherDetailInfo.getSelling();
                // 课程列表换了，弹窗按新列表重建
                onSellLessonsPop = null;
                // Rebuilds every teacher-dependent view from the new data, including the fragments
                // and the header measurement.
                initView();
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                showNetError(true);
            }
        });
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        // After a login the detail is fetched again, so the response's favorite flag and other
        // values are read anew.
        loadData(false);
    }

    private void initView() {
        //老师介绍
        btnOrder.setEnabled(true);
        // The favorite icon follows the flag from this response.
        judgeFavoriteStatus();
        // Non-empty HTML content goes into the web view; otherwise the whole introduction block is
        // hidden.
        if (ValidatorUtil.isValidString(teacherInfo.getContent())) {
            webTeacherIntroduce.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed, so the web view's own
                    // long-press handling still runs.
                    return false;
                }
            });
            webTeacherIntroduce.getSettings().setDefaultTextEncodingName("UTF-8");
            // The MIME type carries the charset so the text is decoded as UTF-8; a null encoding
            // argument means the data is not base64.
            webTeacherIntroduce.loadData(teacherInfo.getContent(), "text/html; charset=UTF-8", null);
            Util.log("teacherInfo:" + Html.fromHtml(teacherInfo.getContent()));
        } else {
            lltTeacherIntroduce.setVisibility(View.GONE);
        }

        TextViewWriterUtil.writeValue(txtName, teacherInfo.getName());
        TextViewWriterUtil.writeValue(txtNumber, getString(R.string.txt_number, teacherInfo.getNo()));
        TextViewWriterUtil.writeValue(txtSeniority, getString(R.string.txt_seniority, teacherInfo.getTeach_years()));
        TextViewWriterUtil.writeValue(txtTaught, getString(R.string.txt_taught, teacherInfo.getClass_qty()));

        //课程列表
        lltOnSell.removeAllViews();
        // The container is emptied first so a reload does not duplicate rows; each lesson then
        // adds a 1 px divider with side margins and its row, so 3 lessons give 6 children.
        if (ValidatorUtil.isValidList(onSellLessonList)) {
            txtOnSellLessonTitle.setVisibility(View.VISIBLE);
            for (final OnSellLesson lesson : onSellLessonList) {
                View cutLine = new View(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                int margin = getResources().getDimensionPixelSize(R.dimen.marginNormal);
                lp.setMargins(margin, 0, margin, 0);
                cutLine.setLayoutParams(lp);
                cutLine.setBackgroundResource(R.color.dividerLightGray);
                lltOnSell.addView(cutLine);
                lltOnSell.addView(getCellView(lesson));
            }
        } else {
            txtOnSellLessonTitle.setVisibility(View.GONE);
        }

        imageLoader = new ImageLoader(this);
        imageLoader.load(imgHead, teacherInfo.getTitle_pic(), R.mipmap.ic_o2o_default);

        //fragment

        Bundle bundle = new Bundle();
        // Each fragment reads the teacher from the bundle under its own class's simple name; one
        // Bundle object is filled with both keys and passed to both.
        bundle.putSerializable(TeacherIntroduceFragment.class.getSimpleName(), teacherInfo);
        teacherIntroduceFragment = BaseFragment.getInstance(TeacherIntroduceFragment.class, bundle);

        bundle.putSerializable(TeacherCommentFragment.class.getSimpleName(), teacherInfo);
        teacherCommentFragment = BaseFragment.getInstance(TeacherCommentFragment.class, bundle);
        // A load always ends with the introduction tab selected.
        checkTeacherDesc();

        // The first layout passes may report height 0, so the listener keeps waiting for a
        // positive height, stores it and then removes itself so it runs only once.
        lltTop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (lltTop.getHeight() > 0) {
                    lltTop.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    lltTopHeight = lltTop.getHeight();
                }
            }
        });
    }

    /**
     * 查看老师介绍
     */
    private void checkTeacherDesc() {
        // Highlights the introduction tab and shows its underline, dims the comment tab and hides
        // its underline, then shows the matching fragment.
        txtTeacherDescTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
        cutLineTeacherDescTitle.setVisibility(View.VISIBLE);
        txtLessonCommentTitle.setTextColor(getResources().getColor(R.color.txtColorLightGray));
        cutLineLessonCommentTitle.setVisibility(View.GONE);
        switchContent(teacherIntroduceFragment);
    }

    /**
     * 查看课赞
     */
    private void checkLessonComment() {
        // Mirror of checkTeacherDesc for the comment tab.
        txtLessonCommentTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
        cutLineLessonCommentTitle.setVisibility(View.VISIBLE);
        txtTeacherDescTitle.setTextColor(getResources().getColor(R.color.txtColorLightGray));
        cutLineTeacherDescTitle.setVisibility(View.GONE);
        switchContent(teacherCommentFragment);
    }

    /**
     * 切换fragment
     */
    public void switchContent(BaseFragment to) {
        // Switching to the fragment already shown is a no-op, and null is ignored, which covers a
        // tab click before the first load.
        if (to == currentFragment || to == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment is added only the first time; later switches only show and hide it, so its
        // state survives tab changes.
        if (!to.isAdded()) {
            transaction.add(R.id.frameLayout, to);
        }
        transaction.show(to);
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // Allowing state loss avoids an IllegalStateException when a response arrives after
        // onSaveInstanceState; the transaction may then be lost on restore.
        transaction.commitAllowingStateLoss();
        currentFragment = to;
    }
    /**
     * 判断是否收藏
     */
    private void judgeFavoriteStatus() {
        if (teacherInfo.isFavorite_flag()) {
            imgFavoriteCtrl.setImageResource(R.mipmap.ic_favorite_c);
        } else {
            imgFavoriteCtrl.setImageResource(R.mipmap.ic_favorite_n);
        }
    }

    private View getCellView(final OnSellLesson lesson) {
        // Inflating with a null parent means the row root's layout_* attributes are not applied.
        View view = LayoutInflater.from(this).inflate(R.layout.item_onsell_lesson, null);
        TextView txtLessonName = (TextView) view.findViewById(R.id.txtLessonName);
        TextView txtSubject = (TextView) view.findViewById(R.id.txtSubject);
        TextView txtGrade = (TextView) view.findViewById(R.id.txtGrade);
        TextView txtAudition = (TextView) view.findViewById(R.id.txtAudition);
        TextView txtPrice = (TextView) view.findViewById(R.id.txtPrice);
        Button button = (Button) view.findViewById(R.id.btnCtrl);
        // Only the string "1" marks an audition lesson: it shows the audition label and the
        // audition button text. Any other value, null included, gets the order text.
        if ("1".equals(lesson.getAudition())) {
            txtAudition.setVisibility(View.VISIBLE);
            button.setText(getString(R.string.txt_immediately_audition));
        } else {
            button.setText(getString(R.string.txt_immediately_order_lesson));
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row's button checks login, then validates an order for that row's lesson.
                if (isLogin()) {
                    validateOrder(lesson);
                }
            }
        });
        TextViewWriterUtil.writeValue(txtLessonName, lesson.getCourse_name());
        TextViewWriterUtil.writeValue(txtSubject, lesson.getSubject());
        TextViewWriterUtil.writeValue(txtGrade, lesson.getGrade());
        TextViewWriterUtil.writeValue(txtPrice, getString(R.string.txt_price_with_symbol, lesson.getPrice()));
        return view;
    }

    /**
     * 校验排课
     */
    public void validateOrder(final OnSellLesson lesson) {
        showBar();
        Map<String, String> map = new HashMap<>();
        // Sends the audition flag, the teacher's key id and the course's key id; the response body
        // is not read, only success or failure matters.
        map.put("audition", lesson.getAudition());
        map.put("teacher_id", teacherInfo.getKey_id());
        map.put("course_id", lesson.getKey_id());
        HttpRequest.request("http://www.lessons.example/acl/ecourse/pay/m/selecttime", map, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int requestWhat) {
                // Network and service errors only close the progress bar; no order screen opens
                // and no message is shown here.
                closeBar();
            }

            @Override
            public void onSuccess(String url, String response) {
                closeBar();
                Bundle bundle = new Bundle();
                // The buy condition uses the lesson's own teacher_id, audition flag, price and key
                // id, and is passed to OrderLessonActivity under its class's simple name.
                O2OBuyCondition buyCondition = new O2OBuyCondition(lesson.getTeacher_id(), lesson.getAudition(), lesson.getPrice(), lesson.getKey_id());
                bundle.putSerializable(O2OBuyCondition.class.getSimpleName(), buyCondition);
                startActivity(OrderLessonActivity.class, bundle, false);
            }

            @Override
            public void onWebServiceError(String url, int errorCode, String errorMsg) {
                closeBar();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The toolbar ids imgLeft and imgRight are the back and favorite buttons found in
        // initViews.
        switch (v.getId()) {
            case R.id.imgChat://与老师聊天
                if (isLogin()) {
                    // The chat peer is the teacher id from the intent, in a C2C conversation.
                    ChatActivity.navToChat(TeacherDetailInfoNewActivity.this, teacherId, TIMConversationType.C2C);
                }
                break;
            case R.id.btnOrder://立即排课
                if (isLogin()) {
                    showOnSellLessonsPop();
                }
                break;
            case R.id.txtLessonCommentTitle://课赞
                checkLessonComment();
                break;
            case R.id.txtTeacherDescTitle://老师介绍
                checkTeacherDesc();
                break;
            case R.id.imgRight://收藏/取消收藏
                if (isLogin()) {
                    ctrlFavorite();
                }
                break;
            case R.id.imgLeft://返回
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 收藏/取消收藏
     */
    private void ctrlFavorite() {
        showBar();
        Map<String, String> map = new HashMap<>();
        map.put("biz_key", teacherInfo.getKey_id());
        map.put("biz_id", "o2o");
        // The current flag picks the endpoint: a favorited teacher is cancelled, otherwise
        // favorited.
        String url = teacherInfo.isFavorite_flag() ? "http://www.lessons.example/acl/sc/favorite/cancel" : "http://www.lessons.example/acl/sc/favorite/do";
        HttpRequest.request(url, map, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                closeBar();
            }

            @Override
            public void onSuccess(String url, String data) {
                closeBar();
                // The flag flips and the icon is redrawn only after a successful request, so a
                // failed request leaves both unchanged.
                teacherInfo.setFavorite_flag(!teacherInfo.isFavorite_flag());
                judgeFavoriteStatus();
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                closeBar();
            }
        });
    }

    /**
     * 显示所有正在售卖的课程
     */
    private void showOnSellLessonsPop() {
        // A null or empty list shows a toast. Otherwise the cached popup is reused or created, and
        // a tapped item validates the lesson at that position in the current list.
        if (ValidatorUtil.isValidList(onSellLessonList)) {
            if (onSellLessonsPop == null) {
                onSellLessonsPop = new OnSellLessonsPop(this, onSellLessonList, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        validateOrder(onSellLessonList.get(position));
                    }
                });
            }
            onSellLessonsPop.show(btnOrder, 1, 3);
        } else {
            ToastUtil.show("暂无可购买课程！");
        }
    }

    @Override
    public void onScrollChanged(ObservableVScrollView scrollView, int x, int y, int oldx, int oldy) {
        showTitle(y);
    }

    private void showTitle(int y) {
        //显示隐藏bar
        if (y > 0) {
            // The alpha is 255 times ArithUtil.div(y, lltTopHeight), truncated to int. If that
            // quotient is 0.25 (y 100 over a 400 px header), 63.75 becomes 63. Values past 255 are
            // clamped, so the bar is opaque once the header has scrolled away.
            int newAlpha = (int) (255f * ArithUtil.div(y, lltTopHeight));
            if (newAlpha <= 255) {
                toolBar.getBackground().setAlpha(newAlpha);
            } else {
                toolBar.getBackground().setAlpha(255);
            }
        } else {
            // At the top, or on a negative overscroll, the toolbar background is fully
            // transparent.
            toolBar.getBackground().setAlpha(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drawables loaded from the same resource can share state unless mutated, so restoring
        // full opacity keeps the fade from carrying over to other toolbars.
        toolBar.getBackground().setAlpha(255);
        EventBus.getDefault().unregister(this);
    }
}
