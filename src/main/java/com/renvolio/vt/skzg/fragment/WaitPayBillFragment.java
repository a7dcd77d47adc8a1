/*
 * Shows a pull-to-refresh list of orders from the order query endpoint, with a fixed status filter
 * and 20 orders per page. Page 1 loads the first time the fragment becomes visible; pull-down
 * reloads page 1 and pull-up appends later pages to the current list. Cancel, purchase and
 * payment-timeout events, received through EventBus between onContentReady and onDestroy, reload
 * page 1, but only once that first visible load has begun. Tapping a row opens the detail screen
 * with the order passed as a serializable extra.
 */
package com.renvolio.vt.skzg.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.BillDetailInfoActivity;
import com.renvolio.vt.skzg.adp.MyBillAdp;
import com.renvolio.vt.skzg.bean.MyBillInfo;
import com.renvolio.vt.skzg.bean.MyBillInfoList;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.event.BillBoughtEvent;
import com.renvolio.vt.skzg.event.BillCancelledEvent;
import com.renvolio.vt.skzg.event.PayBillTimeoutEvent;
import com.renvolio.vt.skzg.util.Util;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WaitPayBillFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView lViBill;
    private MyBillAdp billAdp;
    private List<MyBillInfo> billInfoList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_bill;
    }

    @Override
    protected void initViews() {
        lViBill = (PullToRefreshListView) Util.findViewById(getViewChildContent(), R.id.lViBill);
    }

    @Override
    protected void initData() {
        lViBill.setOnRefreshListener(this);
        lViBill.setOnItemClickListener(this);
    }

    @Override
    protected void onContentReady() {
        setToolbarVisible(false);
        EventBus.getDefault().register(this);
    }

    /**
     * Each success builds a new list and adapter from the response instead of refilling the old
     * ones, so the adapter always points at the newest page-1 list. Without isRefresh, the spinner
     * shows; a network failure then shows the error view, while a service error only closes the
     * spinner. With isRefresh, either failure just ends the refresh animation.
     */
    @Override
    protected void reload(final boolean isRefresh) {
        if (!isRefresh) {
            showBar();
        }
        Map<String, String> para = new HashMap<>();
        para.put("page_size", "20");
        para.put("page", 1 + "");
        // Uses the same status value as the pull-up query, so appended pages come from the same
        // set of orders.
        para.put("status", "0");

        HttpRequest.request("https://www.courses.example/acl/uc/order/m/query", para, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                if (!isRefresh) {
                    showNetError(true);
                } else {
                    lViBill.onRefreshComplete(false);
                }
            }

            @Override
            public void onSuccess(String url, String data) {
                showContent(true);
                MyBillInfoList billInfoList = new Gson().fromJson(data, MyBillInfoList.class);
                WaitPayBillFragment.this.billInfoList = billInfoList.getList();
                billAdp = new MyBillAdp(WaitPayBillFragment.this, WaitPayBillFragment.this.billInfoList);
                lViBill.setAdapter(billAdp);
                Util.judgePullRefreshStatus(lViBill, 1, billInfoList.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                if (!isRefresh) {
                    closeBar();
                } else {
                    lViBill.onRefreshComplete(false);
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView, int page) {
        reload(true);
    }

    @Override
    public void onPullUpToLoad(PullToRefreshBase refreshView, final int page) {
        // Builds the same query as reload but with the page number supplied by the pull-to-refresh
        // view.
        Map<String, String> para = new HashMap<>();
        para.put("page_size", "20");
        para.put("page", page + "");
        para.put("status", "0");
        HttpRequest.request("https://www.courses.example/acl/uc/order/m/query", para, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                lViBill.onRefreshComplete(false);
            }

            @Override
            public void onSuccess(String url, String data) {
                MyBillInfoList billInfoList = new Gson().fromJson(data, MyBillInfoList.class);

                // Appends only after a page-1 reload has succeeded; before that there is no list
                // to add to, and the pull-up just ends.
                if (WaitPayBillFragment.this.billInfoList == null) {
                    lViBill.onRefreshComplete(false);
                    return;
                }
                WaitPayBillFragment.this.billInfoList.addAll(billInfoList.getList());
                billAdp.notifyDataSetChanged();
                // Passes the loaded page and the total to the shared helper, as reload does with
                // page 1.
                Util.judgePullRefreshStatus(lViBill, page, billInfoList.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                lViBill.onRefreshComplete(false);
            }
        });
    }

    /**
     * Loads only the first time the tab is shown. The flag is cleared before reload runs, so later
     * visits do not fetch again, and the event handlers treat the list as loaded from then on.
     */
    @Override
    public void onVisible() {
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
        // Title text read through the application instance rather than the fragment's own context.
        return MyApp.getInstance().getString(R.string.txt_wait_pay);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Bundle bundle = new Bundle();
            // Uses position directly as the adapter index and stores the order under its class's
            // simple name. Any exception is printed and the click does nothing.
            MyBillInfo billInfo = (MyBillInfo) parent.getAdapter().getItem(position);
            bundle.putSerializable(MyBillInfo.class.getSimpleName(), billInfo);
            startActivity(BillDetailInfoActivity.class, bundle, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onBillCancelledEvent(BillCancelledEvent event) {
        // Skipped until the first visible load, because onVisible will fetch fresh data at that
        // point anyway.
        if (!isFirstLoad()) {
            reload(false);
        }
    }

    @Subscribe
    public void onBillBoughtEvent(BillBoughtEvent event) {
        // Same rule as the cancel event: a reload runs only after the first load.
        if (!isFirstLoad()) {
            reload(false);
        }
    }

    @Subscribe
    public void onBillPayTimeoutEvent(PayBillTimeoutEvent event) {
        // Same rule as the cancel event: a reload runs only after the first load.
        if (!isFirstLoad()) {
            reload(false);
        }
    }

    @Override
    public void onDestroy() {
        // Drops the EventBus registration made in onContentReady, so no event reaches a destroyed
        // fragment.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
