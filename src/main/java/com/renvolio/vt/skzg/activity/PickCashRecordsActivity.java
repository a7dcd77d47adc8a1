/*
 * Shows withdrawal records in five tabs. Each tab is a PickCashRecordsFragment built with a
 * different status string, paged by a ViewPager and labelled by a SlidingTabLayout.
 */
package com.renvolio.vt.skzg.activity;

import android.support.v4.view.ViewPager;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.MyPagerAdapter;
import com.renvolio.vt.skzg.fragment.PickCashRecordsFragment;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 提现记录
 */
public class PickCashRecordsActivity extends BaseActivity {

    private List<BaseFragment> fragmentList;
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charge_detail;
    }

    @Override
    protected void initViews() {
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initData() {
        setTitleText(R.string.txt_pick_cash_records);
        showBackImgLeft();
        fragmentList = new ArrayList<>();
        // List order sets tab order, and the first fragment is the page shown when the screen
        // opens.
        fragmentList.add(new PickCashRecordsFragment("-1"));
        fragmentList.add(new PickCashRecordsFragment("1"));
        fragmentList.add(new PickCashRecordsFragment("0"));
        fragmentList.add(new PickCashRecordsFragment("3"));
        fragmentList.add(new PickCashRecordsFragment("2"));

        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragmentList));
        // A limit of 5 is more than the four neighbours any page can have. Once created, all five
        // fragments stay alive and are not rebuilt when the user switches tabs.
        viewPager.setOffscreenPageLimit(5);
        slidingTabLayout.setViewPager(viewPager);
        // 第一页的记录在可见时才加载，布局完成后标记为可见
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                fragmentList.get(0).setUserVisibleHint(true);
            }
        });
    }

    @Override
    protected void loadData(boolean isRefresh) {

    }
}
