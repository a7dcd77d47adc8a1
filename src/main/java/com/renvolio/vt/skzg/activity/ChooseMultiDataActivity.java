/*
 * Shows one of two option lists from the shared SubmitReturnsApplyActivity.returnApplyData and
 * lets the user tick entries in it. A boolean extra keyed by this class's simple name picks
 * edusc_list when true and edusc_end_list when false or absent. Each tap flips the checked flag of
 * the tapped entry in that same shared list, so the save button only needs to finish the screen.
 */
package com.renvolio.vt.skzg.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.ChooseMultiDataAdp;
import com.renvolio.vt.skzg.bean.ReturnApplyData;

import java.util.List;

public class ChooseMultiDataActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView lViChoose;
    private boolean isCanReturnTimes;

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
        getTitleRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        showBackImgLeft();
        setTitleRightText(R.string.txt_save);
        isCanReturnTimes = getIntent().getBooleanExtra(ChooseMultiDataActivity.class.getSimpleName(), false);
        // With no shared data there is nothing to list, so the screen closes at once.
        if (SubmitReturnsApplyActivity.returnApplyData == null) {
            finish();
        } else {
            ChooseMultiDataAdp chooseMultiDataAdp = new ChooseMultiDataAdp(this, isCanReturnTimes ?
                    SubmitReturnsApplyActivity.returnApplyData.getEdusc_list() : SubmitReturnsApplyActivity.returnApplyData.getEdusc_end_list());
            lViChoose.setAdapter(chooseMultiDataAdp);
        }
    }

    @Override
    protected void loadData(boolean isRefresh) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<ReturnApplyData.KeyValue> keyValueList;
        // Chooses the same list that initData gave the adapter, so position indexes the entry the
        // user tapped.
        if (isCanReturnTimes) {
            keyValueList = SubmitReturnsApplyActivity.returnApplyData.getEdusc_list();
        } else {
            keyValueList = SubmitReturnsApplyActivity.returnApplyData.getEdusc_end_list();
        }
        keyValueList.get(position).setChecked(!keyValueList.get(position).isChecked());
    }

}
