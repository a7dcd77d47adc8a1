/*
 * Shows the user's bills in a paged pull-to-refresh list. reload fetches page one at 20 per page
 * and installs a new adapter, while onPullUpToLoad fetches the page the view asks for and appends
 * it to billInfoList, the same list the adapter holds. Once the content is ready the fragment
 * registers with EventBus, reloads from scratch when a bill is cancelled, bought or times out, and
 * unregisters in onDestroy. Tapping a row opens the bill detail screen with that MyBillInfo passed
 * in a Bundle.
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

public class AllBillFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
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
        // Registering here pairs with unregistering in onDestroy; the @Subscribe methods below
        // receive events only from this point on.
        EventBus.getDefault().register(this);
        // The first load runs as soon as the content is ready, with the full-screen loading bar
        // rather than the pull header.
        reload(false);
    }

    @Override
    protected void reload(final boolean isRefresh) {
        // isRefresh decides the feedback. When false, the loading bar is shown, and a failure
        // shows the network error or closes the bar. When true, the pull header is used and every
        // failure ends it with onRefreshComplete(false).
        if (!isRefresh) {
            showBar();
        }
        Map<String, String> map = new HashMap<>();
        // A page size of 20 must match onPullUpToLoad, because the page numbers there count pages
        // of this same size.
        map.put("page_size", "20");
        map.put("page", "1");
        HttpRequest.request("http://www.learning-app.example/acl/uc/order/m/query", map, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                if (!isRefresh) {
                    showNetError(true);
                } else {
                    lViBill.onRefreshComplete(false);
                }
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                if (!isRefresh) {
                    closeBar();
                } else {
                    lViBill.onRefreshComplete(false);
                }
            }

            @Override
            public void onSuccess(String url, String data) {
                // A success replaces both the list and the adapter, so any pages appended earlier
                // are dropped; this is how a refresh resets paging to page one.
                showContent(true);
                MyBillInfoList myBillInfoList = new Gson().fromJson(data, MyBillInfoList.class);
                billInfoList = myBillInfoList.getList();
                billAdp = new MyBillAdp(AllBillFragment.this, billInfoList);
                lViBill.setAdapter(billAdp);
                // The page just loaded (always 1 here) and the total from the response are passed
                // to Util.judgePullRefreshStatus for this list view.
                Util.judgePullRefreshStatus(lViBill, 1, myBillInfoList.getTotal());
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView, int page) {
        // Pull-down ignores the page argument and starts over from page one through reload(true).
        reload(true);
    }

    @Override
    public void onPullUpToLoad(PullToRefreshBase refreshView, final int page) {
        Map<String, String> map = new HashMap<>();
        map.put("page_size", "20");
        // page comes from the pull-to-refresh view, which tracks the next page to request.
        map.put("page", String.valueOf(page));
        HttpRequest.request("http://www.learning-app.example/acl/uc/order/m/query", map, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                lViBill.onRefreshComplete(false);
            }

            @Override
            public void onSuccess(String url, String data) {
                MyBillInfoList myBillInfoList = new Gson().fromJson(data, MyBillInfoList.class);
                // New rows are appended to the list the adapter already holds, so
                // notifyDataSetChanged is enough. This depends on an earlier successful reload
                // having set billInfoList and billAdp.
                billInfoList.addAll(myBillInfoList.getList());
                billAdp.notifyDataSetChanged();
                Util.judgePullRefreshStatus(lViBill, page, myBillInfoList.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                lViBill.onRefreshComplete(false);
            }
        });
    }

    @Override
    public String getTitle() {
        return MyApp.getInstance().getString(R.string.txt_all);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Bundle data = new Bundle();
            // The item is taken from the parent's adapter at the clicked position, not by indexing
            // billInfoList, so the lookup follows whatever adapter the list view reports.
            MyBillInfo myBillInfo = (MyBillInfo) parent.getAdapter().getItem(position);
            data.putSerializable(MyBillInfo.class.getSimpleName(), myBillInfo);
            // The bill is passed as a Serializable under its simple class name, which is the key
            // the detail screen must use to read it back.
            startActivity(BillDetailInfoActivity.class, data, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onBillCancelledEvent(BillCancelledEvent event) {
        // Each of the three bill events triggers a full reload with the loading bar, which
        // discards any appended pages.
        reload(false);
    }

    @Subscribe
    public void onBillBoughtEvent(BillBoughtEvent event) {
        reload(false);
    }

    @Subscribe
    public void onBillPayTimeoutEvent(PayBillTimeoutEvent event) {
        reload(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the register call in onContentReady, so EventBus stops delivering to the
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
