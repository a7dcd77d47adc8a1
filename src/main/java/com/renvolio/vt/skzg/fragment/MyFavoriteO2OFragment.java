/*
 * Lists the teachers the user has marked as favorites, fetched from a paged query endpoint 20 rows
 * at a time. onContentReady loads page 1 at once. Pull-down reloads page 1 into a fresh list and
 * adapter, while pull-up fetches the page number the list supplies and appends it to the list the
 * adapter shares. After each successful load, the page and the server's total go to
 * Util.judgePullRefreshStatus. toDetail opens the teacher detail screen with the teacher's key_id.
 */
package com.renvolio.vt.skzg.fragment;

import android.os.Bundle;

import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.TeacherDetailInfoNewActivity;
import com.renvolio.vt.skzg.adp.MyFavoriteO2OAdp;
import com.renvolio.vt.skzg.bean.TeacherInfo;
import com.renvolio.vt.skzg.bean.TeacherInfoList;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.Util;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFavoriteO2OFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView lViFavorite;
    private MyFavoriteO2OAdp myFavoriteAdp;
    /**
     * This is the list the current adapter holds. Pull-up appends into it, so a successful reload
     * must have set it first.
     */
    private List<TeacherInfo> teacherInfoList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_favorite;
    }

    @Override
    protected void initViews() {
        lViFavorite = Util.findViewById(getViewChildContent(), R.id.lViFavorite);
    }

    @Override
    protected void initData() {
        lViFavorite.setOnRefreshListener(this);
    }

    @Override
    protected void onContentReady() {
        setToolbarVisible(false);
        // The first load uses the full-screen progress bar and error states rather than the pull
        // indicator.
        reload(false);
    }

    @Override
    protected void reload(final boolean isRefresh) {
        // isRefresh separates a pull-down, which ends the list's indicator, from the first load,
        // which shows the progress bar and error page.
        if (!isRefresh) {
            showBar();
        }
        Map<String, String> map = new HashMap<>();
        // Always page 1, so a reload replaces earlier rows instead of adding to them.
        map.put("page", "1");
        map.put("page_size", "20");
        HttpRequest.request("http://www.app.example/acl/sc/favorite/teacher/query", map, getRequestTag(), new HttpRequest.HttpResponseListener() {

            @Override
            public void onNetError(String url, int code) {
                if (isRefresh){
                    lViFavorite.onRefreshComplete(false);
                }else {
                    showNetError(true);
                }
            }

            @Override
            public void onSuccess(String url, String data) {
                showContent(true);
                TeacherInfoList teacherInfoList = new Gson().fromJson(data, TeacherInfoList.class);
                MyFavoriteO2OFragment.this.teacherInfoList = teacherInfoList.getList();
                // A new adapter is built over the new list on each reload, dropping any rows
                // appended by pull-up.
                myFavoriteAdp = new MyFavoriteO2OAdp(MyFavoriteO2OFragment.this, MyFavoriteO2OFragment.this.teacherInfoList);
                lViFavorite.setAdapter(myFavoriteAdp);
                // Page 1 is passed together with the server's total for the query.
                Util.judgePullRefreshStatus(lViFavorite, 1, teacherInfoList.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                if (isRefresh) {
                    lViFavorite.onRefreshComplete(false);
                } else {
                    // On the first load a web-service error only closes the progress bar, while a
                    // network error shows the error page.
                    closeBar();
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView, int page) {
        reload(true);
    }

    /**
     * page comes from the list itself; the rows it returns are appended to the list the
     * adapter holds.
     */
    @Override
    public void onPullUpToLoad(PullToRefreshBase refreshView, final int page) {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("page_size", "20");
        HttpRequest.request("http://www.app.example/acl/sc/favorite/teacher/query", map, getRequestTag(), new HttpRequest.HttpResponseListener() {

            @Override
            public void onNetError(String url, int code) {
                lViFavorite.onRefreshComplete(false);
            }

            @Override
            public void onSuccess(String url, String data) {
                TeacherInfoList teacherInfoList = new Gson().fromJson(data, TeacherInfoList.class);
                // Appends into the shared list, which the adapter shows after the notify on the
                // next line.
                MyFavoriteO2OFragment.this.teacherInfoList.addAll(teacherInfoList.getList());
                myFavoriteAdp.notifyDataSetChanged();
                // Gets the page just loaded, not page 1, together with the total.
                Util.judgePullRefreshStatus(lViFavorite, page, teacherInfoList.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                lViFavorite.onRefreshComplete(false);
            }
        });
    }

    @Override
    public String getTitle() {
        return MyApp.getInstance().getString(R.string.txt_one_to_one);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void toDetail(TeacherInfo teacherInfo){
        try {
            Bundle bundle = new Bundle();
            bundle.putString("teacher_id", teacherInfo.getKey_id());
            startActivity(TeacherDetailInfoNewActivity.class, bundle, false);
        } catch (Exception e) {

        }
    }
}
