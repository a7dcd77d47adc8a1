/*
 * Shows the orders the server returns for status "2" in a pull-to-refresh list, loading twenty
 * rows per request. onVisible triggers the first page-1 load once. A pull-down runs the same
 * reload without the progress bar. A pull-up fetches the page the widget asks for and appends it
 * to the list backing the adapter. A BillBoughtEvent from EventBus forces a fresh reload after the
 * first load. Tapping a row opens the bill detail screen.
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
import com.renvolio.vt.skzg.util.Util;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DoneBillFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView lViBill;
    private MyBillAdp billAdp;
    /**
     * Null until a page-1 load succeeds, then replaced on each reload; pull-up pages are added to
     * it.
     */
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
        // Subscribing here pairs with the unregister in onDestroy; without that, EventBus would
        // keep a reference to this fragment after it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void reload(final boolean isRefresh) {
        if (!isRefresh) {
            // The bar appears only for non-refresh loads, because a pull-down already shows the
            // list's own indicator.
            showBar();
        }

        Map<String, String> map = new HashMap<>();
        map.put("page_size", "20");
        map.put("page", "1");
        // Status "2" is the only request difference from CancelledBillFragment, and it must match
        // the value used in onPullUpToLoad.
        map.put("status", "2");
        HttpRequest.request("http://www.app.example/acl/uc/order/m/query", map, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                // A first-load network failure shows the error view, while a refresh failure only
                // ends the refresh and keeps the old rows.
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
                DoneBillFragment.this.billInfoList = billInfoList.getList();
                // Each successful reload builds a new adapter, so rows from pages 2 and later are
                // dropped and paging starts over.
                billAdp = new MyBillAdp(DoneBillFragment.this, DoneBillFragment.this.billInfoList);
                lViBill.setAdapter(billAdp);
                // The helper receives page 1 and the response total and sets whether pulling up
                // can load more.
                Util.judgePullRefreshStatus(lViBill, 1, billInfoList.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                // On the first load a service error closes the bar without showing an error view.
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
        Map<String, String> map = new HashMap<>();
        map.put("page_size", "20");
        map.put("page", String.valueOf(page));
        map.put("status", "2");
        HttpRequest.request("http://www.app.example/acl/uc/order/m/query", map, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                lViBill.onRefreshComplete(false);
            }

            @Override
            public void onSuccess(String url, String data) {
                MyBillInfoList orderList = new Gson().fromJson(data, MyBillInfoList.class);
                // Adds the new page to the adapter's list, then refreshes it. For example, 20 rows
                // plus a 15-row page 2 gives 35 rows.
                billInfoList.addAll(orderList.getList());
                billAdp.notifyDataSetChanged();
                // The helper receives the requested page and the total to decide whether further
                // pull-ups stay enabled.
                Util.judgePullRefreshStatus(lViBill, page, orderList.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                lViBill.onRefreshComplete(false);
            }
        });
    }

    @Override
    public void onVisible() {
        if (isFirstLoad()) {
            // Cleared before loading, so later visibility changes never repeat this load, even if
            // it fails.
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
        return MyApp.getInstance().getString(R.string.txt_done);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Bundle bundle = new Bundle();
            // Goes through the parent's adapter so the position is interpreted against that
            // adapter rather than billInfoList.
            MyBillInfo bill = (MyBillInfo) parent.getAdapter().getItem(position);
            bundle.putSerializable(MyBillInfo.class.getSimpleName(), bill);
            startActivity(BillDetailInfoActivity.class, bundle, false);
        } catch (Exception e) {
            // A bad item or a failed start is logged and the click is ignored.
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onBillBoughtEvent(BillBoughtEvent event) {
        // Only BillBoughtEvent is handled here. Before the first load it is skipped, since
        // onVisible will fetch current data anyway.
        if (!isFirstLoad()) {
            reload(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown and ends the registration made in onContentReady.
        EventBus.getDefault().unregister(this);
    }
}
