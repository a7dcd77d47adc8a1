/*
 * Lists the user's favorite video lessons, fetched from a paged query endpoint 20 rows at a time.
 * Unlike the teacher favorites, nothing loads in onContentReady. The first load waits for
 * onVisible and runs once, guarded by the first-load flag. Pull-down reloads page 1 into a fresh
 * list and adapter, and pull-up appends the page the list supplies to the list the adapter shares.
 * toDetail opens the lesson detail screen with the lesson's key_id under course_id.
 */
package com.renvolio.vt.skzg.fragment;

import android.os.Bundle;

import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.VideoLessonDetailInfoActivity;
import com.renvolio.vt.skzg.adp.MyFavoriteVideoAdp;
import com.renvolio.vt.skzg.bean.ClassInfo;
import com.renvolio.vt.skzg.bean.ClassInfoList;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.Util;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFavoriteVideoFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView lViFavorite;
    private MyFavoriteVideoAdp myFavoriteAdp;
    /**
     * This is the list the current adapter holds. Pull-up appends into it, so a successful reload
     * must have set it first.
     */
    private List<ClassInfo> classInfoList;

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
        // Only hides the toolbar; the data request waits until the fragment is visible.
        setToolbarVisible(false);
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
        HttpRequest.request("http://www.app.example/acl/sc/favorite/video/query", map, getRequestTag(), new HttpRequest.HttpResponseListener() {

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
                ClassInfoList classInfoList = new Gson().fromJson(data, ClassInfoList.class);
                MyFavoriteVideoFragment.this.classInfoList = classInfoList.getList();
                // A new adapter is built over the new list on each reload, dropping any rows
                // appended by pull-up.
                myFavoriteAdp = new MyFavoriteVideoAdp(MyFavoriteVideoFragment.this, MyFavoriteVideoFragment.this.classInfoList);
                lViFavorite.setAdapter(myFavoriteAdp);
                Util.judgePullRefreshStatus(lViFavorite, 1, classInfoList.getTotal());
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
    public void onVisible() {
        // The flag is cleared before the request, so later visibility changes never trigger
        // another full load. Pull-down then becomes the only way to reload.
        if (isFirstLoad()) {
            setFirstLoad(false);
            reload(false);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView, int page) {
        reload(true);
    }

    @Override
    public void onPullUpToLoad(PullToRefreshBase refreshView, final int page) {
        Map<String, String> map = new HashMap<>();
        // The page number comes from the list's own paging count.
        map.put("page", String.valueOf(page));
        map.put("page_size", "20");
        HttpRequest.request("http://www.app.example/acl/sc/favorite/video/query", map, getRequestTag(), new HttpRequest.HttpResponseListener() {

            @Override
            public void onNetError(String url, int code) {
                lViFavorite.onRefreshComplete(false);
            }

            @Override
            public void onSuccess(String url, String data) {
                ClassInfoList classInfoList = new Gson().fromJson(data, ClassInfoList.class);
                // Appends into the shared list, which the adapter shows after the notify on the
                // next line.
                MyFavoriteVideoFragment.this.classInfoList.addAll(classInfoList.getList());
                myFavoriteAdp.notifyDataSetChanged();
                // Gets the page just loaded together with the server's total.
                Util.judgePullRefreshStatus(lViFavorite, page, classInfoList.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                lViFavorite.onRefreshComplete(false);
            }
        });
    }

    @Override
    public String getTitle() {
        return MyApp.getInstance().getString(R.string.txt_video_lesson);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void toDetail(ClassInfo classInfo){
        try {
            Bundle bundle = new Bundle();
            // The lesson's key_id is passed under course_id; any exception while starting the
            // activity is printed to the log.
            bundle.putString("course_id", classInfo.getKey_id());
            startActivity(VideoLessonDetailInfoActivity.class, bundle, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
