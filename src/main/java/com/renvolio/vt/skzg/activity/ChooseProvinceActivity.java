/*
 * Loads the province list from the district service and lets the user pick one to continue to
 * ChooseCityActivity. The parsed provinces are kept in provinceConditionList while only their
 * texts go to the adapter, so a tapped position indexes both. The activity is registered on
 * EventBus from initData until onDestroy, and it closes itself when a ChooseDistrictEvent is
 * posted.
 */
package com.renvolio.vt.skzg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.ChooseAdp;
import com.renvolio.vt.skzg.bean.DistrictInfoList;
import com.renvolio.vt.skzg.bean.TextValueData;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.event.ChooseDistrictEvent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChooseProvinceActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView lViChoose;
    private List<TextValueData> provinceConditionList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_list;
    }

    @Override
    protected void initViews() {
        lViChoose = (ListView) findViewById(R.id.lViChoose);
    }

    @Override
    protected void setListeners() {
        lViChoose.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        setTitleText(R.string.txt_choose_province);
        showBackImgLeft();
        EventBus.getDefault().register(this);
        loadData(false);
    }

    @Override
    protected void loadData(boolean isRefresh) {
        showBar();
        Map<String, String> param = new HashMap<String, String>();
        // Sends init=true with the request. The response is parsed as a DistrictInfoList and only
        // its provinces are used.
        param.put("init", "true");
        HttpRequest.request("http://api.school.example/uc/district", param, getRequestTag(),
                new HttpRequest.HttpResponseListener() {
                    @Override
                    public void onNetError(String url, int code) {
                        showNetError(true);
                    }

                    // 数据请求成功
                    @Override
                    public void onSuccess(String url, String data) {
                        showContent(true);
                        DistrictInfoList districtInfoList = new Gson().
                                fromJson(data, DistrictInfoList.class);
                        provinceConditionList = districtInfoList.getProvinces();
                        List<String> names = new ArrayList<String>();
                        // Builds the display names in the same order as provinceConditionList,
                        // keeping list position and data index aligned.
                        for (TextValueData condition : provinceConditionList) {
                            names.add(condition.getText());
                        }
                        ChooseAdp adapter = new ChooseAdp(ChooseProvinceActivity.this, names);
                        lViChoose.setAdapter(adapter);
                    }

                    @Override
                    public void onWebServiceError(String url, int code, String msg) {
                        // A service error closes the progress bar and the screen, while a network
                        // error calls showNetError instead and keeps the screen open.
                        closeBar();
                        finish();
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // Passes the whole TextValueData of the tapped province under the key province.
        bundle.putSerializable("province", provinceConditionList.get(position));
        startActivity(ChooseCityActivity.class, bundle, false);
    }

    @Subscribe
    public void onChooseDistrictEvent(ChooseDistrictEvent event) {
        // Lets a choice made further along close this screen as well.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
