/*
 * Lists the logged-in user's scheduled lessons (the request sends role "0") in a pull-to-refresh
 * list. When there are none, it shows an empty panel whose two buttons post CommonEvent 1 or 2 and
 * close the screen. initData loads once if the user is logged in and otherwise opens
 * LoginActivity; onStart loads again whenever isPrepared() is true. A pull-down reload shows the
 * list's own indicator instead of the progress bar.
 */
package com.renvolio.vt.skzg.activity;

import android.view.View;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.TodayLessonAdp;
import com.renvolio.vt.skzg.bean.LessonInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.event.CommonEvent;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TodayLessonsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView lViLessons;
    private View lltEmpty;
    private List<LessonInfo> lessonInfoList;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_today_lessons;
    }

    @Override
    protected void initViews() {
        lViLessons = (PullToRefreshListView) findViewById(R.id.lViLessons);
        lltEmpty = findViewById(R.id.lltEmpty);
    }

    @Override
    protected void setListeners() {
        lViLessons.setOnRefreshListener(this);
        // The two empty-state buttons differ only in the CommonEvent code they post: 1 here and 2
        // below.
        lltEmpty.findViewById(R.id.btnChooseO2O).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new CommonEvent(1));
                finish();
            }
        });
        lltEmpty.findViewById(R.id.btnChooseClass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new CommonEvent(2));
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        setTitleText(getString(R.string.txt_today_lessons));
        showBackImgLeft();

        // Only pulling from the top is enabled, so the empty onPullUpToLoad has nothing to handle.
        lViLessons.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // When not logged in, no request is made here; the login screen opens instead.
        if (isLogin())
            loadData(false);
        else
            startActivity(LoginActivity.class, null, false);
    }

    @Override
    protected void loadData(final boolean isRefresh) {
        // A pull-down reload already shows the list's indicator, so the progress bar appears only
        // for the first or onStart load.
        if (!isRefresh)
            showBar();

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("role", "0");
        HttpRequest.request("http://www.coursehub.example/acl/qcloud/live/schedule/list", paramMap, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onSuccess(String url, String data) {
                showContent(true);
                // Passing true ends the pull indicator after a successful refresh.
                lViLessons.onRefreshComplete(true);

                // Each load replaces the whole list and builds a new adapter, so rows never
                // accumulate across refreshes.
                lessonInfoList = new Gson().fromJson(data, new TypeToken<List<LessonInfo>>() {
                }.getType());

                // A null or empty result shows the empty panel and leaves any adapter from an
                // earlier load in place.
                if (ValidatorUtil.isValidList(lessonInfoList)) {
                    lltEmpty.setVisibility(View.GONE);
                    lViLessons.setAdapter(new TodayLessonAdp(TodayLessonsActivity.this, lessonInfoList));
                } else {
                    lltEmpty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                // A server error closes the screen rather than showing an error view.
                closeBar();
                finish();
            }

            @Override
            public void onNetError(String url, int code) {
                // A network error on a first load shows the error view; on a refresh it only stops
                // the pull indicator, so the old rows stay visible.
                if (!isRefresh)
                    showNetError(true);
                else
                    lViLessons.onRefreshComplete(false);
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Any exception from the check or the load is printed, and the bar is closed so it does
        // not stay on screen.
        try {
            if (isPrepared()) {
                loadData(false);
            }
        } catch (Exception e) {
            closeBar();
            e.printStackTrace();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView, int page) {
        loadData(true);
    }

    @Override
    public void onPullUpToLoad(PullToRefreshBase refreshView, int page) {

    }
}
