/*
 * Lists the bills returned by the refund order list endpoint, 20 per page, in a pull-to-refresh
 * list. The first load waits for onVisible and runs only once, guarded by the base class's
 * first-load flag. After that, pull-down reloads page one and pull-up appends the page the view
 * asks for. An EventBus event for a successful return application removes the matching bill from
 * the local list instead of reloading.
 */
package com.renvolio.vt.skzg.fragment;

import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.ApplyReturnsAdp;
import com.renvolio.vt.skzg.bean.ReturnsBillInfo;
import com.renvolio.vt.skzg.bean.ReturnsBillInfoList;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.event.SubmitReturnsApplySuccessEvent;
import com.renvolio.vt.skzg.util.Util;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ApplyReturnsFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView lViReturns;
    private ApplyReturnsAdp applyReturnsAdp;
    private List<ReturnsBillInfo> returnsInfoList;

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

    }

    @Override
    protected void onContentReady() {
        setToolbarVisible(false);
        // Registration happens before any data has loaded, so an event can arrive while
        // returnsInfoList is still null; the subscriber below checks for that.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void reload(final boolean isRefresh) {
        // A non-refresh load shows the loading bar and reports failures full-screen; a refresh
        // load reports failures only through the pull header.
        if (!isRefresh) {
            showBar();
        }
        Map<String, String> map = new HashMap<>();
        map.put("page_size", "20");
        map.put("page", "1");
        HttpRequest.request("http://www.learning-app.example/acl/uc/refund/order/list", map, getRequestTag(), new HttpRequest.HttpResponseListener() {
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
                // A success replaces both the list and the adapter, which resets any pages
                // appended by earlier pull-ups.
                showContent(true);
                ReturnsBillInfoList returnsBillInfoList = new Gson().fromJson(data, ReturnsBillInfoList.class);
                returnsInfoList = returnsBillInfoList.getList();
                // The adapter is built with the host activity, not with the fragment.
                applyReturnsAdp = new ApplyReturnsAdp(getActivity(), returnsInfoList);
                lViReturns.setAdapter(applyReturnsAdp);
                Util.judgePullRefreshStatus(lViReturns, 1, returnsBillInfoList.getTotal());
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
        // page_size stays 20 to match reload, so page n continues directly after the rows already
        // shown.
        map.put("page", String.valueOf(page));
        HttpRequest.request("http://www.learning-app.example/acl/uc/refund/order/list", map, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                lViReturns.onRefreshComplete(false);
            }

            @Override
            public void onSuccess(String url, String data) {
                ReturnsBillInfoList returnsBillInfoList = new Gson().fromJson(data, ReturnsBillInfoList.class);
                // New rows are appended into the list the adapter holds. Both the list and the
                // adapter exist only after a successful reload.
                returnsInfoList.addAll(returnsBillInfoList.getList());
                applyReturnsAdp.notifyDataSetChanged();
                Util.judgePullRefreshStatus(lViReturns, page, returnsBillInfoList.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                lViReturns.onRefreshComplete(false);
            }
        });
    }

    @Override
    public void onVisible() {
        // The flag is cleared before reload runs, so later visibility changes never trigger
        // another first load, even if this one fails; after that only pull-down reloads.
        if (isFirstLoad()) {
            setFirstLoad(false);
            reload(false);
        }
    }

    @Subscribe
    public void onSubmitReturnsApplySuccessEvent(SubmitReturnsApplySuccessEvent submitReturnsApplySuccessEvent) {
        // Before the first load has filled returnsInfoList there is nothing to remove.
        if (returnsInfoList == null) {
            return;
        }
        for (ReturnsBillInfo billInfo : returnsInfoList) {
            // Matches on order id, so the order applied for leaves the list.
            if (billInfo.getOrder_id().equals(submitReturnsApplySuccessEvent.getOrderId())) {
                // Removing inside the for-each works only because break follows at once; carrying
                // on after a remove would throw ConcurrentModificationException. Only the first
                // entry with a matching order id is removed.
                returnsInfoList.remove(billInfo);
                applyReturnsAdp.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public String getTitle() {
        return MyApp.getInstance().getString(R.string.txt_apply_returns);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the register call in onContentReady, so EventBus stops delivering to this
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}
