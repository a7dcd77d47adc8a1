/*
 * Lists the cities of the province passed in as "province" and lets the user pick one. The
 * province's value is sent to the district endpoint, and the city names fill a ChooseAdp list. A
 * tap opens ChooseDistrictActivity with the province and the chosen city. This screen also listens
 * on EventBus for ChooseDistrictEvent, which the district screen posts when a district is picked,
 * and closes then, so both pickers leave together. It registers in initData and unregisters in
 * onDestroy.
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

/**
 * 类说明：选择城市
 *
 */
public class ChooseCityActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    private ListView lViChoose;
    /**
     * Parsed cities in the same order as the names shown, so a list position indexes straight into
     * this list.
     */
    private List<TextValueData> cityConditionList;
    private TextValueData province;

    @Override
    protected int getLayoutId()
    {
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
        setTitleText(R.string.txt_choose_city);
        showBackImgLeft();

        province = (TextValueData) getIntent().getSerializableExtra("province");
        // Registration happens before the null check; a finishing screen still reaches onDestroy,
        // which unregisters.
        EventBus.getDefault().register(this);

        if (province != null){
            loadData(false);
        }else
        {
            finish();
        }
    }

    @Override
    protected void loadData(boolean isRefresh) {
        showBar();

        Map<String, String> params = new HashMap<>();
        // The request is keyed by the province's value, not its display text.
        params.put("province", province.getValue());

        HttpRequest.request("http://www.service.example/uc/district", params, getRequestTag(), new HttpRequest.HttpResponseListener()
        {
            @Override
            public void onSuccess(String url,String data)
            {
                showContent(true);

                DistrictInfoList districtInfoList = new Gson().fromJson(data, DistrictInfoList.class);
                // Names are copied out in order, so adapter position i matches entry i of
                // cityConditionList.
                cityConditionList = districtInfoList.getCitys();
                List<String> cityNames = new ArrayList<>();

                for (TextValueData city : cityConditionList){
                    cityNames.add(city.getText());
                }

                ChooseAdp adp = new ChooseAdp(ChooseCityActivity.this, cityNames);
                lViChoose.setAdapter(adp);
            }

            @Override
            public void onWebServiceError(String url,int code,String msg)
            {
                // A server error closes the screen, while a network error shows the error view
                // instead.
                closeBar();
                finish();
            }

            @Override
            public void onNetError(String url,int code)
            {
                showNetError(true);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent,View view,int position,long id)
    {
        Bundle bundle = new Bundle();

        bundle.putSerializable("province", province);
        // Both province and city are forwarded so the district screen can include them in its
        // event.
        bundle.putSerializable("city", cityConditionList.get(position));

        startActivity(ChooseDistrictActivity.class, bundle, false);
    }

    @Subscribe
    public void onChooseDistrictEvent(ChooseDistrictEvent event){
        // Closes this screen once a district has been picked further along the flow.
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
