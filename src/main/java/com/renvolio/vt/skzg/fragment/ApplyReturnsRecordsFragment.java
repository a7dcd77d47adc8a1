/*
 * Lists past return applications, 20 per page, in a pull-to-refresh list and opens a detail screen
 * for a tapped row. onVisible starts the first reload once, pull-down reloads page one, and
 * pull-up appends the page the view supplies to returnsRecordInfoList. Every request sends the
 * same fixed status value along with page and page_size. Unlike the other two fragments, this one
 * does not use EventBus.
 */
package com.renvolio.vt.skzg.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.ApplyReturnsRecordDetailInfoActivity;
import com.renvolio.vt.skzg.adp.ApplyReturnsRecordAdp;
import com.renvolio.vt.skzg.bean.ReturnsRecordInfo;
import com.renvolio.vt.skzg.bean.ReturnsRecordInfoList;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.Util;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyReturnsRecordsFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView lViReturns;
    private ApplyReturnsRecordAdp applyReturnsRecordAdp;
    private List<ReturnsRecordInfo> returnsRecordInfoList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_returns;
    }

    @Override
    protected void initViews() {
        lViReturns = (PullToRefreshListView) Util.findViewById(getViewChildContent(), R.id.lViReturns);
    }

    @Override
    protected void initData() {
        lViReturns.setOnRefreshListener(this);
        // Row taps go to onItemClick, which indexes returnsRecordInfoList directly instead of
        // asking the adapter.
        lViReturns.setOnItemClickListener(this);
    }

    @Override
    protected void onContentReady() {
        // Nothing is loaded here; the first request waits for onVisible.
        setToolbarVisible(false);
    }

    @Override
    protected void reload(final boolean isRefresh) {
        if (!isRefresh) {
            showBar();
        }
        Map<String, String> map = new HashMap<>();
        map.put("page_size", "20");
        map.put("page", "1");
        // The status value is fixed and is sent unchanged with every page, so all pages come from
        // the same query.
        map.put("status", "1230");
        HttpRequest.request("http://www.learning-app.example/acl/uc/refund/querybystatus", map, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                if (isRefresh) {
                    lViReturns.onRefreshComplete(false);
                } else {
                    showNetError(true);
                }
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                if (isRefresh) {
                    lViReturns.onRefreshComplete(false);
                } else {
                    closeBar();
                }
            }

            @Override
            public void onSuccess(String url, String data) {
                // A success replaces both the list and the adapter, which drops the rows appended
                // by earlier pull-ups.
                showContent(true);
                ReturnsRecordInfoList returnsRecordInfoContentList = new Gson().fromJson(data, ReturnsRecordInfoList.class);
                returnsRecordInfoList = returnsRecordInfoContentList.getList();
                applyReturnsRecordAdp = new ApplyReturnsRecordAdp(getActivity(), returnsRecordInfoList);
                lViReturns.setAdapter(applyReturnsRecordAdp);
                Util.judgePullRefreshStatus(lViReturns, 1, returnsRecordInfoContentList.getTotal());
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView, int page) {
        reload(true);
    }

    @Override
    public void onPullUpToLoad(PullToRefreshBase refreshView, final int page) {
        Map<String, String> map = new HashMap<>();
        map.put("page_size", "20");
        map.put("page", String.valueOf(page));
        // This must equal the status sent in reload; otherwise page 2 onward would come from a
        // different query than page 1.
        map.put("status", "1230");
        HttpRequest.request("http://www.learning-app.example/acl/uc/refund/querybystatus", map, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                lViReturns.onRefreshComplete(false);
            }

            @Override
            public void onSuccess(String url, String data) {
                ReturnsRecordInfoList returnsRecordInfoContentList = new Gson().fromJson(data, ReturnsRecordInfoList.class);
                // This appends to the list and adapter that only a successful reload creates.
                returnsRecordInfoList.addAll(returnsRecordInfoContentList.getList());
                applyReturnsRecordAdp.notifyDataSetChanged();
                Util.judgePullRefreshStatus(lViReturns, page, returnsRecordInfoContentList.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                lViReturns.onRefreshComplete(false);
            }
        });
    }

    @Override
    public void onVisible() {
        // The first-load flag is cleared before the request, so this automatic load happens once
        // however often the fragment becomes visible.
        if (isFirstLoad()) {
            setFirstLoad(false);
            reload(false);
        }
    }

    @Override
    public String getTitle() {
        return MyApp.getInstance().getString(R.string.txt_apply_records);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle data = new Bundle();
        // the list view has a header row, so positions are shifted by one
        data.putSerializable(ReturnsRecordInfo.class.getSimpleName(), returnsRecordInfoList.get(position - 1));
        // The record is passed under the simple class name of ReturnsRecordInfo. For example, a
        // tap at position 1 sends element 0 of returnsRecordInfoList.
        startActivity(ApplyReturnsRecordDetailInfoActivity.class, data, false);
    }
}
