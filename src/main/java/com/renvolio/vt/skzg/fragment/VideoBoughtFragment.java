/*
 * Lists the video lessons returned by the course video query in a pull-to-refresh grid and opens
 * the player when one is tapped. Nothing loads in onContentReady; the first load happens in
 * onVisible, once, guarded by the first-load flag, and pull-down refreshes call reload again for
 * page 1. reload replaces videoInfoList and the adapter, while pull-up appends the requested page
 * to that list and notifies the adapter. Item clicks index into the same list.
 */
package com.renvolio.vt.skzg.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.PlayVideoActivity;
import com.renvolio.vt.skzg.adp.BoughtVideoLessonAdp;
import com.renvolio.vt.skzg.bean.VideoInfo;
import com.renvolio.vt.skzg.bean.VideoInfoList;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.Util;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频课
 */
public class VideoBoughtFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshGridView gViLessons;
    private BoughtVideoLessonAdp boughtVideoLessonAdp;
    /**
     * The adapter and onItemClick both use this list, so a position in the grid matches an index
     * here.
     */
    private List<VideoInfo> videoInfoList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bought_video_lesson;
    }

    @Override
    protected void initViews() {
        gViLessons = Util.findViewById(getViewChildContent(), R.id.gViLessons);
    }

    @Override
    protected void initData() {
        gViLessons.setOnRefreshListener(this);
        gViLessons.setOnItemClickListener(this);
    }

    @Override
    protected void onContentReady() {
        // Only hides the toolbar; data is fetched from onVisible, so the request waits until the
        // page is first shown.
        setToolbarVisible(false);
    }

    @Override
    protected void reload(final boolean isRefresh) {
        // A first load shows the bar, while a pull-down refresh uses the grid's own refresh state;
        // the error callbacks below follow the same split.
        if (!isRefresh) {
            showBar();
        }
        Map<String, String> params = new HashMap<>();
        params.put("page_size", "20");
        // Only the page size of 20 and page 1 are sent, with no other filter.
        params.put("page", "1");
        HttpRequest.request("http://www.lessons.example/acl/sc/course/video/query", params, this.getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                if (!isRefresh) {
                    showNetError(true);
                } else {
                    gViLessons.onRefreshComplete(false);
                }
            }

            @Override
            public void onSuccess(String url, String data) {
                showContent(true);
                VideoInfoList videoInfoListPage = new Gson().fromJson(data, VideoInfoList.class);
                videoInfoList = videoInfoListPage.getList();
                // A fresh adapter on the fresh list discards any pages appended earlier.
                boughtVideoLessonAdp = new BoughtVideoLessonAdp(getContext(), videoInfoList);
                gViLessons.setAdapter(boughtVideoLessonAdp);
                Util.judgePullRefreshStatus(gViLessons, 1, videoInfoListPage.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                if (!isRefresh) {
                    closeBar();
                } else {
                    gViLessons.onRefreshComplete(false);
                }
            }
        });
    }

    @Override
    public void onVisible() {
        // The flag is cleared before reload, so later visibility changes do not repeat the first
        // load; after that, refreshes come only from pulling the grid.
        if (isFirstLoad()) {
            setFirstLoad(false);
            reload(false);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public String getTitle() {
        return MyApp.getInstance().getString(R.string.txt_video_lesson);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView, int page) {
        reload(true);
    }

    @Override
    public void onPullUpToLoad(PullToRefreshBase refreshView, final int page) {
        Map<String, String> params = new HashMap<>();
        params.put("page_size", "20");
        params.put("page", String.valueOf(page));
        HttpRequest.request("http://www.lessons.example/acl/sc/course/video/query", params, this.getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                gViLessons.onRefreshComplete(false);
            }

            @Override
            public void onSuccess(String url, String data) {
                VideoInfoList videoInfoListPage = new Gson().fromJson(data, VideoInfoList.class);
                videoInfoList.addAll(videoInfoListPage.getList());
                boughtVideoLessonAdp.notifyDataSetChanged();
                Util.judgePullRefreshStatus(gViLessons, page, videoInfoListPage.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                gViLessons.onRefreshComplete(false);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // position indexes videoInfoList, the list behind the adapter, and the item's key_id is
        // passed to the player as biz_id.
        bundle.putString("biz_id", videoInfoList.get(position).getKey_id());
        bundle.putString("type", String.valueOf(2));
        startActivity(PlayVideoActivity.class, bundle, false);
    }
}
