/*
 * Hosts the purchased-course lists as three tabbed fragment pages, one each for O2O, public-class
 * and video purchases. initData builds the fragment list, hands it to a MyPagerAdapter and binds
 * the sliding tabs to the pager, so the tab order follows the list order.
 */
package com.renvolio.vt.skzg.activity;

import android.support.v4.view.ViewPager;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.MyPagerAdapter;
import com.renvolio.vt.skzg.fragment.O2OBoughtFragment;
import com.renvolio.vt.skzg.fragment.PublicClassBoughtFragment;
import com.renvolio.vt.skzg.fragment.VideoBoughtFragment;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：已购买课程
 *
 */
public class BoughtLessonActivity extends BaseActivity
{
    /**
     * The order of this list is the tab order the user sees.
     */
    private List<BaseFragment> fragmentList;
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bought_lesson;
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
        setTitleText(R.string.txt_bought_lesson);
        showBackImgLeft();
        fragmentList = new ArrayList<>();
        fragmentList.add(new O2OBoughtFragment());
        fragmentList.add(new PublicClassBoughtFragment());
        fragmentList.add(new VideoBoughtFragment());

        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps all three fragments alive while switching tabs, so
        // they are not recreated.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        // Tabs are bound after the adapter is set so they can read its pages.
        slidingTabLayout.setViewPager(viewPager);
    }

    @Override
    protected void loadData(boolean isRefresh) {//暂时不用本方法

    }
}
