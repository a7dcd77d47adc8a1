/*
 * Fetches the grade list and lets the user pick one. The response is a JSON array parsed into
 * GradeCondition objects, and their grade names fill a ChooseAdp list. A tap posts
 * ChooseGradeEvent with the chosen object and closes the screen. Nothing is passed in, and loading
 * starts directly from initData.
 */
package com.renvolio.vt.skzg.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.ChooseAdp;
import com.renvolio.vt.skzg.bean.GradeCondition;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.event.ChooseGradeEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 类说明：选择年级
 *
 */
public class ChooseGradeActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    private ListView lViChoose;
    /**
     * Parsed grades in display order; list position i is entry i here.
     */
    private List<GradeCondition> gradeConditionList;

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
        setTitleText(R.string.txt_choose_grade);
        showBackImgLeft();
        loadData(false);
    }

    @Override
    protected void loadData(boolean isRefresh) {
        showBar();

        // No parameters are sent, so the endpoint is asked for the full grade list.
        HttpRequest.request("http://www.service.example/uc/grade", null, getRequestTag(), new HttpRequest.HttpResponseListener()
        {
            @Override
            public void onSuccess(String url,String data)
            {
                showContent(true);

                // A TypeToken carries the generic List type so Gson builds a list of
                // GradeCondition objects rather than plain maps.
                Type type = new TypeToken<List<GradeCondition>>(){}.getType();
                gradeConditionList = new Gson().fromJson(data, type);
                List<String> gradeNames = new ArrayList<>();

                for (GradeCondition grade : gradeConditionList){
                    gradeNames.add(grade.getGrade());
                }

                ChooseAdp adp = new ChooseAdp(ChooseGradeActivity.this, gradeNames);
                lViChoose.setAdapter(adp);
            }

            @Override
            public void onWebServiceError(String url,int code,String msg)
            {
                // A server error closes the screen; a network error shows the error view instead.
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
        // The pick goes back through EventBus rather than an activity result, so any subscriber to
        // ChooseGradeEvent receives it.
        EventBus.getDefault().post(new ChooseGradeEvent(gradeConditionList.get(position)));
        finish();
    }
}
