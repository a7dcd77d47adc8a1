/*
 * Shows a paged news list: page 1 loads through reload, later pages are appended on pull-up, and
 * tapping a row opens that article's url in WebActivity. The Boolean argument keyed by this
 * class's simple name decides whether onContentReady loads at once. Otherwise loading waits until
 * onVisible finds the first load still pending. reload replaces informationInfoList and the
 * adapter, and onPullUpToLoad appends to that same list, so a pull-up relies on an earlier
 * successful reload.
 */
package com.renvolio.vt.skzg.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.WebActivity;
import com.renvolio.vt.skzg.adp.InformationAdp;
import com.renvolio.vt.skzg.bean.InformationInfo;
import com.renvolio.vt.skzg.bean.InformationInfoList;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.Util;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信息 InformationFragment
 */
@SuppressLint("ValidFragment")
public class InformationFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2 {
    /**
     * List with pull-down, pull-up and item taps all routed back to this fragment by initData.
     */
    private PullToRefreshListView lViInformation;
    private InformationAdp informationAdp;
    /**
     * Backing list shared with informationAdp: reload replaces it and pull-up appends to it, so it
     * stays null until the first successful reload.
     */
    private List<InformationInfo> informationInfoList;
    /**
     * Taken from the arguments in onContentReady; false leaves the first load to onVisible.
     */
    private boolean isLoadData;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_information;
    }

    @Override
    protected void initViews() {
        lViInformation = Util.findViewById(getViewChildContent(), R.id.lViInformation);
    }

    @Override
    protected void initData() {
        //下拉刷新
        lViInformation.setOnRefreshListener(InformationFragment.this);
        lViInformation.setOnItemClickListener(InformationFragment.this);
    }

    @Override
    protected void onContentReady() {
        // The caller must supply arguments with this Boolean key, as MainFragment does; a missing
        // key reads as false, and null arguments would throw here.
        isLoadData = getArguments().getBoolean(InformationFragment.class.getSimpleName());
        //没有标题栏
        setToolbarVisible(false);
        // Content stays hidden until a successful response calls showContent(true).
        showContent(false);
        if (isLoadData) {
            reload(false);
        }
    }

    @Override
    protected void reload(final boolean isRefresh) {
        // Cleared before the request goes out, so a later onVisible does not start a second first
        // load, even if this one fails.
        setFirstLoad(false);
        // Only a non-refresh load shows the progress bar; a pull-down relies on the list's own
        // refresh state.
        if (!isRefresh) {
            // 加载进度条
            showBar();
        }
        Map<String, String> parameters = new HashMap<>();
        // Always page 1, so a reload drops any pages that pull-up appended earlier.
        parameters.put("page", "1");
        HttpRequest.request("http://www.course-portal.example/cms/cms/api/content/news", parameters, getRequestTag(), new HttpRequest
                .HttpResponseListener() {
            @Override
            public void onSuccess(String url, String data) {
                showContent(true);
                InformationInfoList informationInfos = new Gson().fromJson(data,
                        InformationInfoList.class);
                informationInfoList = informationInfos.getArticles();
                // A new adapter over the fresh list resets the view to page-1 content; the status
                // check that follows gets page 1 and the response's max page.
                informationAdp = new InformationAdp(InformationFragment.this, informationInfoList);
                lViInformation.setAdapter(informationAdp);
                // 判断上拉加载是否切换为flag_有数据
                Util.judgePullRefreshStatus(lViInformation, 1, informationInfos
                        .getMax_page());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                // After a pull-down failure only the refresh state is completed; after a failed
                // first load the bar is closed and content stays hidden.
                if (isRefresh) {
                    lViInformation.onRefreshComplete(false);
                } else {
                    closeBar();
                }
            }

            @Override
            public void onNetError(String url, int code) {
                // A network failure on the first load shows the net-error view, unlike the
                // service-error path above, which only closes the bar.
                if (isRefresh) {
                    lViInformation.onRefreshComplete(false);
                } else {
                    showNetError(true);
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView, int page) {
        //重新加载
        reload(true);
    }

    @Override
    public void onPullUpToLoad(final PullToRefreshBase refreshView, final int page) {
        Map<String, String> parameters = new HashMap<>();
        // page comes from the list view and goes both into the request and into the status check
        // below, so the two stay in step.
        parameters.put("page", String.valueOf(page));
        HttpRequest.request("http://www.course-portal.example/cms/cms/api/content/news", parameters, getRequestTag(), new HttpRequest
                .HttpResponseListener() {
            @Override
            public void onSuccess(String url, String data) {
                InformationInfoList informationInfos = new Gson().fromJson(data,
                        InformationInfoList.class);
                // Appends to the list the adapter already wraps, so notifyDataSetChanged is enough
                // to show the new rows; this needs informationInfoList set by reload.
                informationInfoList.addAll(informationInfos.getArticles());
                //判断上拉加载是否切换为flag_有数据
                Util.judgePullRefreshStatus(lViInformation, page, informationInfos.getMax_page
                        ());
                informationAdp.notifyDataSetChanged();
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                lViInformation.onRefreshComplete(false);
            }

            @Override
            public void onNetError(String url, int code) {
                lViInformation.onRefreshComplete(false);
            }
        });
    }

    @Override
    public void onVisible() {
        // Deferred first load for instances created with the load flag false.
        if (isFirstLoad()) {
            reload(false);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Any exception in this block, such as a failed cast, is only printed, so a bad tap
            // opens nothing.
            InformationInfo information = (InformationInfo) parent.getAdapter().getItem(position);
            // 设置需要传值
            Bundle bundle = new Bundle();
            // WebActivity receives the article address under the key url.
            bundle.putString("url", information.getUrl());
            startActivity(WebActivity.class, bundle, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
