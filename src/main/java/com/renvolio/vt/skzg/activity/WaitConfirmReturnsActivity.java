/*
 * Shows the returns waiting for confirmation. initData sets the title, turns off pull-to-refresh,
 * registers for EventBus events and calls loadData, which fetches the pending list, parses the
 * JSON into a list and binds it to a new adapter. Tapping a row passes that row's item in a Bundle
 * to ConfirmReturnActivity. When a SubmitReturnsConfirmSuccessEvent arrives, the matching item is
 * removed from the same list and the adapter redraws. The register call here is paired with the
 * unregister in onDestroy.
 */
package com.renvolio.vt.skzg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.WaitConfirmReturnsAdp;
import com.renvolio.vt.skzg.bean.WaitConfirmReturnInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.event.SubmitReturnsConfirmSuccessEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WaitConfirmReturnsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private PullToRefreshListView lViReturns;

    private WaitConfirmReturnsAdp waitConfirmReturnsAdp;

    private List<WaitConfirmReturnInfo> waitConfirmReturnInfoList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wait_confirm_returns;
    }

    @Override
    protected void initViews() {
        lViReturns = (PullToRefreshListView)findViewById(R.id.lViReturns);
    }

    @Override
    protected void setListeners() {
        lViReturns.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        setTitleText(R.string.txt_wait_confirm_returns);
        showBackImgLeft();
        // With pull mode DISABLED, no pull gesture on the list triggers a reload, so the list
        // shows what the loadData call below fetched.
        lViReturns.setMode(PullToRefreshBase.Mode.DISABLED);
        // Registering is what lets onSubmitReturnsSuccessEvent receive events; onDestroy
        // unregisters, so the two calls stay paired.
        EventBus.getDefault().register(this);

        loadData(false);
    }

    @Override
    protected void loadData(boolean isRefresh) {
        showBar();

        HttpRequest.request("http://www.edu-platform.example/acl/tc/refund/pending/query", null, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                showNetError(true);
            }

            @Override
            public void onSuccess(String url, String data) {
                showContent(true);

                // 解析返回数据
                waitConfirmReturnInfoList = new Gson().fromJson(data, new TypeToken<List<WaitConfirmReturnInfo>>(){}.getType());
                // The adapter wraps the very list that the event handler removes from, so
                // notifyDataSetChanged there shows removals without a reload; every successful
                // load builds a fresh adapter.
                waitConfirmReturnsAdp = new WaitConfirmReturnsAdp(WaitConfirmReturnsActivity.this, waitConfirmReturnInfoList);
                lViReturns.setAdapter(waitConfirmReturnsAdp);
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                // On a service error the progress bar is closed and the screen closes itself, so
                // the user returns to the previous screen.
                closeBar();
                finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Bundle bundle = new Bundle();
            // The item is read through the adapter the list view reports; any exception here, such
            // as a failed cast, is caught and printed, and the tap then opens nothing.
            WaitConfirmReturnInfo waitConfirmReturnInfo = (WaitConfirmReturnInfo)parent.getAdapter().getItem(position);
            // The key is the class's simple name, so the receiving screen must read the item back
            // under that same key.
            bundle.putSerializable(WaitConfirmReturnInfo.class.getSimpleName(), waitConfirmReturnInfo);
            startActivity(ConfirmReturnActivity.class, bundle, false);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onSubmitReturnsSuccessEvent(SubmitReturnsConfirmSuccessEvent event) {
        for (WaitConfirmReturnInfo waitConfirmReturnInfo : waitConfirmReturnInfoList) {
            // Items are matched by key_id against the event's key id; only the first match is
            // removed, and returning right after the removal keeps the for-each loop from going on
            // over a list it just changed.
            if (waitConfirmReturnInfo.getKey_id().equals(event.getKeyId())) {
                waitConfirmReturnInfoList.remove(waitConfirmReturnInfo);
                waitConfirmReturnsAdp.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
