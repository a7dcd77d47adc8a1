/*
 * Lists money records of a single ctype in a pull-to-refresh list, twenty per page. The type comes
 * from the constructor and is also stored in the arguments so it can be restored in initData.
 * reload fetches page 1 and builds a new adapter over the returned list. onPullUpToLoad appends
 * later pages to that list field. getTitle maps the type to the tab's label.
 */
package com.renvolio.vt.skzg.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.ChargeDetailAdp;
import com.renvolio.vt.skzg.bean.ChargeDetailInfo;
import com.renvolio.vt.skzg.bean.ChargeDetailInfoList;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.Util;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class has a constructor with parameters, which lint's ValidFragment check flags; the
 * arguments bundle carries the type across recreation.
 */
@SuppressLint("ValidFragment")
public class ChargeDetailFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView lViCharge;
    private String cType;
    private ChargeDetailAdp chargeDetailAdp;
    private List<ChargeDetailInfo> chargeDetailInfoList;

    public ChargeDetailFragment(String cType) {
        this.cType = cType;
        // Kept in the arguments too: a fragment the system recreates through the no-argument
        // constructor gets its type back from them in initData.
        Bundle bundle = new Bundle();
        bundle.putString(ChargeDetailFragment.class.getSimpleName(), cType);
        setArguments(bundle);
    }

    /**
     * Used when the system recreates the fragment. cType stays null here until initData reads it
     * from the arguments.
     */
    public ChargeDetailFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_charge_detail;
    }

    @Override
    protected void initViews() {
        lViCharge = (PullToRefreshListView) Util.findViewById(getViewChildContent(), R.id.lViCharge);
    }

    @Override
    protected void initData() {
        // Only the one-argument constructor sets arguments, so a fragment built with the
        // no-argument constructor keeps a null cType.
        if (getArguments() != null) {
            cType = getArguments().getString(ChargeDetailFragment.class.getSimpleName());
        }
        lViCharge.setOnRefreshListener(this);
    }

    @Override
    protected void onContentReady() {
        setToolbarVisible(false);
    }

    @Override
    protected void reload(final boolean isRefresh) {
        if (!isRefresh) {
            showBar();
        }
        Map<String, String> map = new HashMap<>();
        // cType is sent as-is as ctype, and the same key set is repeated in onPullUpToLoad, so
        // both requests must change together.
        map.put("ctype", cType);
        map.put("page_size", "20");
        map.put("page", "1");
        HttpRequest.request("http://www.app.example/acl/uc/money/querydetail", map, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                // A failed refresh keeps the old rows and only stops the indicator, while a failed
                // first load shows the network-error view.
                if (isRefresh) {
                    lViCharge.onRefreshComplete(false);
                } else {
                    showNetError(true);
                }
            }

            @Override
            public void onSuccess(String url, String data) {
                showContent(true);
                ChargeDetailInfoList chargeDetailInfoList = new Gson().fromJson(data, ChargeDetailInfoList.class);
                ChargeDetailFragment.this.chargeDetailInfoList = chargeDetailInfoList.getList();
                // A new adapter per reload resets the list to page 1, replacing any pages appended
                // before.
                chargeDetailAdp = new ChargeDetailAdp(getActivity(), ChargeDetailFragment.this.chargeDetailInfoList);
                lViCharge.setAdapter(chargeDetailAdp);
                Util.judgePullRefreshStatus(lViCharge, 1, chargeDetailInfoList.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                if (isRefresh) {
                    lViCharge.onRefreshComplete(false);
                } else {
                    // On the first load a service error only hides the bar and leaves the content
                    // area as it was.
                    closeBar();
                }
            }
        });
    }

    @Override
    public void onVisible() {
        if (isFirstLoad()) {
            setFirstLoad(false);
            reload(false);
        }
    }

    @Override
    public String getTitle() {
        // cType must be non-null here, because switching on a null String throws
        // NullPointerException. The three listed values get their own titles, and any other value
        // falls to the "all" title.
        switch (cType) {
            case "收入":
                return MyApp.getInstance().getString(R.string.txt_income);
            case "支出":
                return MyApp.getInstance().getString(R.string.txt_payment);
            case "提现":
                return MyApp.getInstance().getString(R.string.txt_pick_cash);
            default:
                return MyApp.getInstance().getString(R.string.txt_all);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView, int page) {
        reload(true);
    }

    @Override
    public void onPullUpToLoad(PullToRefreshBase refreshView, final int page) {
        Map<String, String> map = new HashMap<>();
        map.put("ctype", cType);
        map.put("page_size", "20");
        map.put("page", String.valueOf(page));
        HttpRequest.request("http://www.app.example/acl/uc/money/querydetail", map, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                lViCharge.onRefreshComplete(false);
            }

            @Override
            public void onSuccess(String url, String data) {
                ChargeDetailInfoList chargeDetailInfoList = new Gson().fromJson(data, ChargeDetailInfoList.class);
                // Grows the list the adapter was built with; this needs a prior successful reload,
                // otherwise the field is still null.
                ChargeDetailFragment.this.chargeDetailInfoList.addAll(chargeDetailInfoList.getList());
                chargeDetailAdp.notifyDataSetChanged();
                // The page number from the widget, such as 2 for the first pull-up, goes to the
                // helper with the server total to decide whether more pages can load.
                Util.judgePullRefreshStatus(lViCharge, page, chargeDetailInfoList.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                lViCharge.onRefreshComplete(false);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
