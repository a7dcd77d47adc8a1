/*
 * Lists the districts of a city and reports the user's pick. It receives province and city as
 * extras and fetches districts by the city's value. The district names fill a ChooseAdp list. A
 * tap posts ChooseDistrictEvent with province, city and district and then closes the screen, and
 * the city screen that opened this one closes on that same event.
 */
package com.renvolio.vt.skzg.activity;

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

/**
 * 类说明：选择区县
 *
 */
public class ChooseDistrictActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    private ListView lViChoose;
    private TextValueData province;
    private TextValueData city;
    /**
     * Kept in display order, so a list position picks the matching entry.
     */
    private List<TextValueData> districtConditionList;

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
        city = (TextValueData) getIntent().getSerializableExtra("city");

        // Only city is checked, since the request needs just its value; province is forwarded as
        // received.
        if (city != null){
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
        // Same endpoint as the city list, here queried by city value, with the districts read
        // through getDistricts.
        params.put("city", city.getValue());

        HttpRequest.request("http://www.service.example/uc/district", params, getRequestTag(), new HttpRequest.HttpResponseListener()
        {
            @Override
            public void onSuccess(String url,String data)
            {
                showContent(true);

                DistrictInfoList districtInfoList = new Gson().fromJson(data, DistrictInfoList.class);
                districtConditionList = districtInfoList.getDistricts();
                List<String> districtNames = new ArrayList<>();

                for (TextValueData districtData : districtConditionList){
                    districtNames.add(districtData.getText());
                }

                ChooseAdp adp = new ChooseAdp(ChooseDistrictActivity.this, districtNames);
                lViChoose.setAdapter(adp);
            }

            @Override
            public void onWebServiceError(String url,int code,String msg)
            {
                // A server error ends the screen; a network error keeps it open and shows the
                // error view.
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
        // The event carries province, city and district so a listener receives the whole
        // selection.
        EventBus.getDefault().post(new ChooseDistrictEvent(province, city, districtConditionList.get(position)));
        finish();
    }
}
