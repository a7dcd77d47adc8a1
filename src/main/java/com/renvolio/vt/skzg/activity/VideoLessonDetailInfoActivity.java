/*
 * Course detail screen for video courses, built on BaseLessonDetailInfoVideoNewActivity. initData
 * sets the detail URL and business id, sizes the header image and loads the data. The
 * bindClassInfo override reads classInfo to wire three tab titles, create the introduce, section
 * and comment fragments and open the introduce tab. Tabs swap fragments through switchContent,
 * which adds each fragment once and after that only shows and hides it. For a logged-in user who
 * has not bought the course, the order button sends an order request and opens payment for
 * non-free orders.
 */
package com.renvolio.vt.skzg.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.OrderInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.fragment.LessonCommentFragment;
import com.renvolio.vt.skzg.fragment.LessonIntroduceFragment;
import com.renvolio.vt.skzg.fragment.LessonSectionFragment;
import com.renvolio.vt.skzg.util.ArithUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.Util;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频课程详情界面
 */
public class VideoLessonDetailInfoActivity extends BaseLessonDetailInfoVideoNewActivity {

    private TextView txtLessonDescTitle;
    private View cutLineLessonDescTitle;
    private TextView txtLessonSectionTitle;
    private View cutLineLessonSectionTitle;
    private TextView txtLessonCommentTitle;
    private View cutLineLessonCommentTitle;

    /**
     * The fragment now shown; it is null until the first switchContent, which therefore has
     * nothing to hide.
     */
    private BaseFragment currentFragment;

    private LessonIntroduceFragment lessonIntroduceFragment;
    private LessonSectionFragment lessonSectionFragment;
    private LessonCommentFragment lessonCommentFragment;

    @Override
    protected void initData() {
        super.initData();
        findViewById(R.id.imgLeftBack).setOnClickListener(this);
        ((RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.rltTitle)).getLayoutParams()).setMargins
                (0, getStatusBarHeight(), 0, 0);
        // detailUrl and bizId are base-class fields, set here before loadData runs so the load
        // uses the video-course values.
        detailUrl = "http://www.edu-app.example/ecourse/video/m/detail/show/";
        bizId = "video";

        ViewGroup.LayoutParams layoutParams = bgImage.getLayoutParams();
        // Sets the header image height to screen width × 327/400, e.g. a width of 400 gives a
        // height of 327.
        layoutParams.height = (int) ArithUtil.mul(Util.getScreenWidth(), ArithUtil.div(327.0, 400.0));
        bgImage.setLayoutParams(layoutParams);

        loadData(false);
    }

    @Override
    protected void bindClassInfo() {
        super.bindClassInfo();

        txtLessonDescTitle = (TextView) findViewById(R.id.txtLessonDescTitle);
        txtLessonDescTitle.setOnClickListener(this);
        cutLineLessonDescTitle = findViewById(R.id.cutLineLessonDescTitle);

        txtLessonSectionTitle = (TextView) findViewById(R.id.txtLessonSectionTitle);
        txtLessonSectionTitle.setOnClickListener(this);
        cutLineLessonSectionTitle = findViewById(R.id.cutLineLessonSectionTitle);

        txtLessonCommentTitle = (TextView) findViewById(R.id.txtLessonCommentTitle);
        txtLessonCommentTitle.setOnClickListener(this);
        cutLineLessonCommentTitle = findViewById(R.id.cutLineLessonCommentTitle);

        orderButton.setOnClickListener(this);

        classInfo.setCtrlBtn("video", orderButton, null);
        // The same Bundle object is passed to all three getInstance calls, with each value stored
        // under its fragment's simple class name; the section and comment fragments both get the
        // course key id.
        Bundle bundle = new Bundle();
        bundle.putString(LessonIntroduceFragment.class.getSimpleName(), classInfo.getItem_body());
        lessonIntroduceFragment = BaseFragment.getInstance(LessonIntroduceFragment.class, bundle);
        bundle.putString(LessonSectionFragment.class.getSimpleName(), classInfo.getKey_id());
        lessonSectionFragment = BaseFragment.getInstance(LessonSectionFragment.class, bundle);
        bundle.putString(LessonCommentFragment.class.getSimpleName(), classInfo.getKey_id());
        lessonCommentFragment = BaseFragment.getInstance(LessonCommentFragment.class, bundle);

        // The introduce tab is the first one selected.
        checkLessonDesc();
    }

    /**
     * 课程描述
     */
    private void checkLessonDesc() {
        // Each tab method gives its own title the primary color and shows its underline, turns the
        // other two gray and hides their underlines, then switches fragment; the three methods
        // must stay in step if a tab is added.
        txtLessonDescTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
        cutLineLessonDescTitle.setVisibility(View.VISIBLE);

        txtLessonSectionTitle.setTextColor(getResources().getColor(R.color.txtColorLightGray));
        cutLineLessonSectionTitle.setVisibility(View.GONE);

        txtLessonCommentTitle.setTextColor(getResources().getColor(R.color.txtColorLightGray));
        cutLineLessonCommentTitle.setVisibility(View.GONE);

        switchContent(lessonIntroduceFragment);
    }

    /**
     * 课程目录
     */
    private void checkLessonSection() {
        txtLessonCommentTitle.setTextColor(getResources().getColor(R.color.txtColorLightGray));
        cutLineLessonCommentTitle.setVisibility(View.GONE);

        txtLessonSectionTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
        cutLineLessonSectionTitle.setVisibility(View.VISIBLE);

        txtLessonDescTitle.setTextColor(getResources().getColor(R.color.txtColorLightGray));
        cutLineLessonDescTitle.setVisibility(View.GONE);

        switchContent(lessonSectionFragment);
    }

    /**
     * 课程留言
     */
    private void checkLessonComment() {
        txtLessonCommentTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
        cutLineLessonCommentTitle.setVisibility(View.VISIBLE);

        txtLessonSectionTitle.setTextColor(getResources().getColor(R.color.txtColorLightGray));
        cutLineLessonSectionTitle.setVisibility(View.GONE);

        txtLessonDescTitle.setTextColor(getResources().getColor(R.color.txtColorLightGray));
        cutLineLessonDescTitle.setVisibility(View.GONE);

        switchContent(lessonCommentFragment);
    }

    /**
     * 切换Fragment
     *
     * @param to Fragment
     */
    public void switchContent(BaseFragment to) {
        // Null and the fragment already shown are ignored, so repeated taps on the selected tab
        // start no transaction.
        if (to != currentFragment && to != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // A fragment is added to the container only on first use; later switches reuse the
            // same instance, which keeps its view state.
            if (!to.isAdded()) {
                fragmentTransaction.add(R.id.frameLayout, to);
            }
            // 隐藏当前的fragment，显示下一个
            fragmentTransaction.show(to);
            if (currentFragment != null) {
                fragmentTransaction.hide(currentFragment);
            }
            // commitAllowingStateLoss lets the switch go through even after the activity state has
            // been saved, at the cost that the change may be lost when the state is restored.
            fragmentTransaction.commitAllowingStateLoss();
            currentFragment = to;
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles every click first, then the ids below are matched here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imgLeftBack:
                this.finish();
                break;
            case R.id.txtLessonDescTitle:
                checkLessonDesc();
                break;
            case R.id.txtLessonSectionTitle:
                checkLessonSection();
                break;
            case R.id.txtLessonCommentTitle:
                checkLessonComment();
                break;
            case R.id.btnOrder:
                // Only logged-in users go on; if the course is already bought, a toast is shown
                // instead of ordering.
                if (isLogin()) {
                    if (classInfo.isBuyflag()) {
                        ToastUtil.show(getString(R.string.error_bought_already));
                    } else buy(); //报名
                }
                break;
        }
    }

    /**
     * 报名
     */
    private void buy() {
        // The order request sends this course's key id with a fixed course_type of 2.
        final int courseType = 2;
        showBar();
        Map<String, String> params = new HashMap<>();
        params.put("course_id", classInfo.getKey_id());
        params.put("course_type", String.valueOf(courseType));

        HttpRequest.request("http://www.edu-app.example/acl/ecourse/pay/m/pay/order", params, getRequestTag(), new HttpRequest
                .HttpResponseListener() {
            @Override
            public void onNetError(String msg, int errorCode) {
                // Network and service errors only hide the bar; no message is shown here.
                closeBar();
            }

            @Override
            public void onSuccess(String result, String data) {
                closeBar();
                Gson gson = new Gson();
                OrderInfo orderInfo = gson.fromJson(data, OrderInfo.class);

                // Only a non-free order opens PayBillActivity with its order number; a free order
                // ends with the bar closed and no further screen.
                if (!orderInfo.is_free()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("order_num", orderInfo.getNum());
                    startActivity(PayBillActivity.class, bundle, false);
                }

            }

            @Override
            public void onWebServiceError(String msg, int errorCode, String result) {
                closeBar();
            }
        });

    }


}
