/*
 * Shows the user's bills in four tabs, all, waiting for payment, done and cancelled, as fragments
 * in a ViewPager tied to a SlidingTabLayout; the activity itself loads nothing.
 */
package com.renvolio.vt.skzg.activity;

import android.support.v4.view.ViewPager;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.MyPagerAdapter;
import com.renvolio.vt.skzg.fragment.AllBillFragment;
import com.renvolio.vt.skzg.fragment.CancelledBillFragment;
import com.renvolio.vt.skzg.fragment.DoneBillFragment;
import com.renvolio.vt.skzg.fragment.WaitPayBillFragment;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：我的账单
 */
public class MyBillActivity extends BaseActivity {
    private List<BaseFragment> fragmentList;
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_bill;
    }

    @Override
    protected void initViews() {
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void initData() {
        setTitleText("我的账单");
        showBackImgLeft();
        fragmentList = new ArrayList<>();
        // 第一页（全部）在内容就绪时自己加载，其余在可见时加载
        fragmentList.add(new AllBillFragment());
        fragmentList.add(new WaitPayBillFragment());
        fragmentList.add(new DoneBillFragment());
        fragmentList.add(new CancelledBillFragment());

        // The pages appear in the order they were added to fragmentList.
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragmentList));
        // A limit of four, the page count, keeps every bill fragment alive once created, so
        // switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        slidingTabLayout.setViewPager(viewPager);
    }

    @Override
    protected void loadData(boolean isRefresh) {//暂时不用本方法

    }
}
