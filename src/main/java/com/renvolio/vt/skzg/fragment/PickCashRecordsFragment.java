/*
 * Shows one status filter's cash-withdrawal records as a paged list, 20 per page. Nothing loads
 * when the content is ready; only the first onVisible loads page 1. A pull-down reloads page 1
 * with a new adapter, and a pull-up appends the requested page to recordList. getTitle turns the
 * status code into this tab's label.
 */
package com.renvolio.vt.skzg.fragment;

import android.annotation.SuppressLint;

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
 * 提现记录（按状态分页）：-1全部，1待审核，0处理中，3已到账，2已驳回
 */
@SuppressLint("ValidFragment")
public class PickCashRecordsFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView lViCharge;
    /**
     * Sent unchanged as the status parameter of every query; getTitle maps it to a label.
     */
    private String status;
    private ChargeDetailAdp chargeDetailAdp;
    private List<ChargeDetailInfo> recordList;

    /**
     * Because of this argument constructor, lint's ValidFragment check is suppressed for the
     * class. The status is kept only in this field, not in the fragment arguments.
     */
    public PickCashRecordsFragment(String status) {
        this.status = status;
    }

    public PickCashRecordsFragment() {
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
        lViCharge.setOnRefreshListener(this);
    }

    @Override
    protected void onContentReady() {
        // Only the toolbar is hidden here; the first request waits for onVisible.
        setToolbarVisible(false);
    }

    @Override
    protected void reload(final boolean isRefresh) {
        if (!isRefresh) {
            showBar();
        }
        Map<String, String> map = new HashMap<>();
        map.put("status", status);
        map.put("page_size", "20");
        // reload always asks for page 1; later pages come only from onPullUpToLoad.
        map.put("page", "1");
        HttpRequest.request("https://www.service.example/acl/uc/money/withdraw/query", map, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                if (isRefresh) {
                    lViCharge.onRefreshComplete(false);
                } else {
                    showNetError(true);
                }
            }

            @Override
            public void onSuccess(String url, String data) {
                // Each page-1 success replaces recordList and sets a new adapter, so records
                // appended earlier by pull-up are dropped.
                showContent(true);
                ChargeDetailInfoList recordInfoList = new Gson().fromJson(data, ChargeDetailInfoList.class);
                recordList = recordInfoList.getList();
                chargeDetailAdp = new ChargeDetailAdp(getActivity(), recordList);
                lViCharge.setAdapter(chargeDetailAdp);
                Util.judgePullRefreshStatus(lViCharge, 1, recordInfoList.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                if (isRefresh) {
                    lViCharge.onRefreshComplete(false);
                } else {
                    // A server-side error on a first load only closes the progress bar.
                    closeBar();
                }
            }
        });
    }

    @Override
    public void onVisible() {
        // Only the first visit loads; later visits keep what is shown until the user pulls.
        if (isFirstLoad()) {
            setFirstLoad(false);
            reload(false);
        }
    }

    @Override
    public String getTitle() {
        // The codes "1", "0", "3" and "2" have their own labels; any other value, "-1" included,
        // gets the shared all label from the app's resources.
        switch (status) {
            case "1":
                return "待审核";
            case "0":
                return "处理中";
            case "3":
                return "已到账";
            case "2":
                return "已驳回";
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
        map.put("status", status);
        map.put("page_size", "20");
        map.put("page", String.valueOf(page));
        // The page number comes from the pull-to-refresh list. Results are appended to recordList,
        // so a page-1 load must already have set recordList and chargeDetailAdp.
        HttpRequest.request("https://www.service.example/acl/uc/money/withdraw/query", map, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                lViCharge.onRefreshComplete(false);
            }

            @Override
            public void onSuccess(String url, String data) {
                ChargeDetailInfoList recordInfoList = new Gson().fromJson(data, ChargeDetailInfoList.class);
                recordList.addAll(recordInfoList.getList());
                chargeDetailAdp.notifyDataSetChanged();
                Util.judgePullRefreshStatus(lViCharge, page, recordInfoList.getTotal());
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
