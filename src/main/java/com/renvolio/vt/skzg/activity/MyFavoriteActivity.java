/*
 * Shows the user's favorites in two tabs, one-to-one teachers and video lessons, as fragments in a
 * ViewPager tied to a SlidingTabLayout; the activity itself loads nothing.
 */
package com.renvolio.vt.skzg.activity;

import android.support.v4.view.ViewPager;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.MyPagerAdapter;
import com.renvolio.vt.skzg.fragment.MyFavoriteO2OFragment;
import com.renvolio.vt.skzg.fragment.MyFavoriteVideoFragment;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：我的收藏（一对一老师、视频课）
 */
public class MyFavoriteActivity extends BaseActivity {
    private List<BaseFragment> fragmentList;
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_favorite;
    }

    @Override
    protected void initViews() {
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void initData() {
        setTitleText("我的收藏");
        showBackImgLeft();
        fragmentList = new ArrayList<>();
        // 第一页（一对一）在内容就绪时自己加载，视频页在可见时加载
        fragmentList.add(new MyFavoriteO2OFragment());
        fragmentList.add(new MyFavoriteVideoFragment());

        // Tabs follow the order of fragmentList, one-to-one first.
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragmentList));
        // A limit of two, the page count, keeps both fragments alive once created.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        slidingTabLayout.setViewPager(viewPager);
    }

    @Override
    protected void loadData(boolean isRefresh) {//暂时不用本方法

    }
}
