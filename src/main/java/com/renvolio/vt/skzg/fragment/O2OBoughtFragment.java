/*
 * Lists the user's bought one-to-one lessons in a pull-to-refresh list, fetched from a remote
 * query 20 items per page. reload fetches page 1 and replaces both the list and the adapter.
 * onPullUpToLoad fetches a later page and appends it to that same list, so it relies on a reload
 * that has already succeeded. validateOrder sends one item's teacher, course and audition values
 * to a select-time endpoint. On success it opens OrderLessonActivity with an O2OBuyCondition built
 * from that item.
 */
package com.renvolio.vt.skzg.fragment;

import android.os.Bundle;

import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.OrderLessonActivity;
import com.renvolio.vt.skzg.adp.BoughtO2OLessonAdp;
import com.renvolio.vt.skzg.bean.O2OBoughtLessonInfo;
import com.renvolio.vt.skzg.bean.O2OBoughtLessonInfoList;
import com.renvolio.vt.skzg.bean.O2OBuyCondition;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.Util;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一对一已购
 */
public class O2OBoughtFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView lViLessons;       // 课程列表

    private BoughtO2OLessonAdp boughtO2OLessonAdp;
    /**
     * Shared with the adapter. reload replaces it and builds a new adapter over it; load-more
     * appends to it in place.
     */
    private List<O2OBoughtLessonInfo> o2OBoughtLessonInfoList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bought_o2o_lesson;
    }

    @Override
    protected void initViews() {
        lViLessons = (PullToRefreshListView) Util.findViewById(getViewChildContent(), R.id.lViLessons);
    }

    @Override
    protected void initData() {
        lViLessons.setOnRefreshListener(this);
    }

    @Override
    protected void onContentReady() {
        // The toolbar is hidden here; the title is supplied through getTitle instead.
        setToolbarVisible(false);

        // The first load passes false, so it shows the full-screen progress bar and the error view
        // rather than the pull indicator.
        reload(false);
    }

    /**
     * When isRefresh is false (first load), the progress bar and the network error view are used.
     * When it is true (pull-down), failures only end the refresh indicator.
     */
    @Override
    protected void reload(final boolean isRefresh) {
        if (!isRefresh) {
            showBar();
        }

        Map<String, String> params = new HashMap<>();
        params.put("page_size", "20");
        params.put("page", "1");

        HttpRequest.request("https://www.lessons.example/acl/sc/course/o2o/query", params, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                if (!isRefresh) {
                    showNetError(true);
                } else {
                    lViLessons.onRefreshComplete(false);
                }
            }

            @Override
            public void onSuccess(String url, String data) {
                showContent(true);

                O2OBoughtLessonInfoList lessonInfoListPage = new Gson().fromJson(data, O2OBoughtLessonInfoList.class);

                o2OBoughtLessonInfoList = lessonInfoListPage.getList();

                // A new adapter on each reload drops any pages appended earlier, so the list
                // starts again from page 1.
                boughtO2OLessonAdp = new BoughtO2OLessonAdp(O2OBoughtFragment.this, o2OBoughtLessonInfoList);
                lViLessons.setAdapter(boughtO2OLessonAdp);

                // Example: with a server total of 45 and 20 per page, this call passes page 1 and
                // 45.
                Util.judgePullRefreshStatus(lViLessons, 1, lessonInfoListPage.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                // On the first load, a service error only closes the bar, while a network error
                // shows the error view.
                if (!isRefresh) {
                    closeBar();
                } else {
                    lViLessons.onRefreshComplete(false);
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public String getTitle() {
        return MyApp.getInstance().getString(R.string.txt_one_to_one);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView, int page) {
        reload(true);
    }

    @Override
    public void onPullUpToLoad(PullToRefreshBase refreshView, int page) {
        // Asks for the next page, whose result is appended to the items already shown.
        Map<String, String> params = new HashMap<>();
        params.put("page_size", "20");
        // The list supplies the page number. For example, page 3 with page_size 20 asks for the
        // third block of 20.
        params.put("page", String.valueOf(page));

        HttpRequest.request("https://www.lessons.example/acl/sc/course/o2o/query", params, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                lViLessons.onRefreshComplete(false);
            }

            @Override
            public void onSuccess(String url, String data) {
                closeBar();

                O2OBoughtLessonInfoList lessonInfoListPage = new Gson().fromJson(data, O2OBoughtLessonInfoList.class);

                o2OBoughtLessonInfoList.addAll(lessonInfoListPage.getList());
                // Redraws with the appended rows while keeping the same adapter and scroll
                // position.
                boughtO2OLessonAdp.notifyDataSetChanged();

                Util.judgePullRefreshStatus(lViLessons, page, lessonInfoListPage.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                lViLessons.onRefreshComplete(false);
            }
        });
    }

    /**
     * Shows the bar and sends the item's audition, teacher_id and course_id. The response body is
     * not read: success alone opens the order screen. The O2OBuyCondition is stored under its
     * class's simple name, which is the key the order screen must use to read it.
     */
    public void validateOrder(final O2OBoughtLessonInfo o2OBoughtLessonInfo) {
        showBar();

        Map<String, String> params = new HashMap<>();
        params.put("audition", o2OBoughtLessonInfo.getAudition());
        params.put("teacher_id", o2OBoughtLessonInfo.getTeacher_id());
        params.put("course_id", o2OBoughtLessonInfo.getCourse_id());

        HttpRequest.request("https://www.lessons.example/acl/ecourse/pay/m/selecttime", params, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                // Both failure callbacks only close the bar, and the user stays on the list.
                closeBar();
            }

            @Override
            public void onSuccess(String url, String data) {
                closeBar();

                Bundle bundle = new Bundle();

                O2OBuyCondition o2OBuyCondition = new O2OBuyCondition(o2OBoughtLessonInfo.getTeacher_id(), o2OBoughtLessonInfo.getAudition(), o2OBoughtLessonInfo.getPrice(), o2OBoughtLessonInfo.getCourse_id());
                bundle.putSerializable(O2OBuyCondition.class.getSimpleName(), o2OBuyCondition);

                startActivity(OrderLessonActivity.class, bundle, false);
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                closeBar();
            }
        });
    }
}
