/*
 * Shows the detail page of a public lesson by reusing the base lesson-detail screen, pointing it
 * at the public detail endpoint with bizId "pub" before loading. Once the data is bound, it writes
 * the date and time range, sets up the order button, and shows the lesson body in an introduction
 * fragment. Ordering posts the course id and type, and only a non-free order opens the payment
 * screen with the order number.
 */
package com.renvolio.vt.skzg.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.OrderInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.fragment.LessonIntroduceFragment;
import com.renvolio.vt.skzg.util.ArithUtil;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.Util;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 公开课详情
 */
public class PublicLessonDetailInfoActivity extends BaseLessonDetailInfoNewActivity {


    private LessonIntroduceFragment lessonIntroduceFragment;
    private BaseFragment currentFragment;

    @Override
    protected void setupViews() {
        super.setupViews();
        // Public lessons hide the favorite control that the base screen provides.
        favoriteLayout.setVisibility(View.GONE);

        // The endpoint and bizId are set before the loadData(false) call at the end of this
        // method, which follows them.
        requestUrl = "http://www.api.example/ecourse/pub/m/detail/show/";
        bizId = "pub";

        findViewById(R.id.imgLeftBack).setOnClickListener(this);
        ((RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.rltTitle)).getLayoutParams()).setMargins(0, getStatusBarHeight(), 0, 0);

        ViewGroup.LayoutParams params = bgImage.getLayoutParams();
        // Keeps the banner at a 400:327 ratio of the screen width, e.g. a width of 800 gives a
        // height of 654.
        params.height = (int) ArithUtil.mul(Util.getScreenWidth(), ArithUtil.div(327.0, 400.0));
        bgImage.setLayoutParams(params);
        loadData(false);
    }

    @Override
    protected void bindData() {
        super.bindData();
        // The range is written only when the date, start and end are all present, e.g. a date with
        // "09:00" and "10:00" gives "date 09:00~10:00".
        if (classInfo.getCdate() != null && classInfo.getStime() != null && classInfo.getEtime() != null)
            TextViewWriterUtil.writeValue(timeText, classInfo.getCdate() + " " + classInfo.getStime() + "~" + classInfo.getEtime());
        orderButton.setOnClickListener(this);
        // The "pub" key makes the class info set up the order button for a public lesson.
        classInfo.setCtrlBtn("pub", orderButton, null);

        Bundle mBundle = new Bundle();
        // The lesson body is passed under the fragment's simple class name, the key the fragment
        // reads it back by.
        mBundle.putString(LessonIntroduceFragment.class.getSimpleName(), classInfo.getItem_body());
        lessonIntroduceFragment = BaseFragment.getInstance(LessonIntroduceFragment.class, mBundle);
        switchContent(lessonIntroduceFragment);
    }

    /**
     * Adds a fragment only once, then shows it and hides the previous one; null, or the fragment
     * already shown, is ignored. commitAllowingStateLoss lets the switch happen even after the
     * activity's state has been saved.
     */
    public void switchContent(BaseFragment fragment) {
        if (fragment != currentFragment && fragment != null) {
            FragmentManager mManager = getSupportFragmentManager();

            FragmentTransaction mTransaction = mManager.beginTransaction();

            if (!fragment.isAdded())
                mTransaction.add(R.id.frameLayout, fragment);

            mTransaction.show(fragment);

            if (currentFragment != null)
                mTransaction.hide(currentFragment);

            mTransaction.commitAllowingStateLoss();
            currentFragment = fragment;
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnOrder:
                // Ordering needs a login and is refused with a toast if the lesson is already
                // bought.
                if (isLogin()) {
                    if (classInfo.isBuyflag())
                        ToastUtil.show(getString(R.string.error_ordered_already));
                    else
                        order();
                }
                break;
            case R.id.imgLeftBack:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the course id and type to the order endpoint. Every outcome closes the progress bar,
     * and only a non-free order opens PayBillActivity with the order number.
     */
    private void order() {
        showBar();
        Map<String, String> map = new HashMap<>();
        map.put("course_id", classInfo.getKey_id());
        map.put("course_type", classInfo.getCourse_type());
        HttpRequest.request("https://www.api.example/acl/ecourse/pay/m/pay/order", map, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String request, int errorCode) {
                closeBar();
            }

            @Override
            public void onSuccess(String request, String result) {
                closeBar();
                OrderInfo orderInfo = new Gson().fromJson(result, OrderInfo.class);
                if (!orderInfo.is_free()) {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("order_num", orderInfo.getNum());
                    startActivity(PayBillActivity.class, mBundle, false);
                }
            }

            @Override
            public void onWebServiceError(String request, int errorCode, String result) {
                closeBar();
            }
        });
    }
}
