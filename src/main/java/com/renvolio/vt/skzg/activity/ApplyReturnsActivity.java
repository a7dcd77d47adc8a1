/*
 * Hosts two pages in a ViewPager driven by a SlidingTabLayout: a returns application form and the
 * list of past applications. initData builds the fragment list and hands it to MyPagerAdapter. It
 * then links the tabs to the pager and, after layout, selects the first page and marks its
 * fragment visible.
 */
package com.renvolio.vt.skzg.activity;

import android.support.v4.view.ViewPager;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.MyPagerAdapter;
import com.renvolio.vt.skzg.fragment.ApplyReturnsFragment;
import com.renvolio.vt.skzg.fragment.ApplyReturnsRecordsFragment;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class ApplyReturnsActivity extends BaseActivity {

    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;

    private List<BaseFragment> fragmentList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_returns;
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
        setTitleText(R.string.txt_apply_returns);
        showBackImgLeft();

        fragmentList = new ArrayList<>();
        fragmentList.add(new ApplyReturnsFragment());
        fragmentList.add(new ApplyReturnsRecordsFragment());

        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        // A limit of 2 covers both pages, so neither fragment is torn down when the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(2);

        slidingTabLayout.setViewPager(viewPager);
        // Deferred with post so it runs after the pager and tabs have been set up; the first
        // fragment's visible hint is set by hand rather than left to the pager.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(0);
                fragmentList.get(0).setUserVisibleHint(true);
            }
        });
    }

    @Override
    protected void loadData(boolean isRefresh) {

    }
}
