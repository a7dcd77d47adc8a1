/*
 * Hosts two tabs, messages and information, as fragments in a ViewPager tied to a
 * SlidingTabLayout. The launching intent's extras are passed whole to InformationFragment, and a
 * true boolean extra under that fragment's simple name also opens the second tab.
 */
package com.renvolio.vt.skzg.activity;

import android.support.v4.view.ViewPager;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.adp.MyPagerAdapter;
import com.renvolio.vt.skzg.fragment.InformationFragment;
import com.renvolio.vt.skzg.fragment.MessageFragment;
import com.renvolio.vt.skzg.R;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：消息和资讯
 * extra "InformationFragment"（boolean）：true 打开资讯页并立即加载，false 打开消息页
 */
public class InformationActivity extends BaseActivity {
    /**
     * Tab labels by page position; the length and order must match fragmentList.
     */
    private static final String[] TITLES = {"消息", "资讯"};

    private List<BaseFragment> fragmentList;
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_information;
    }

    @Override
    protected void initViews() {
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void initData() {
        setTitleText("消息");
        showBackImgLeft();
        fragmentList = new ArrayList<>();
        fragmentList.add(new MessageFragment());
        // InformationFragment 从 getArguments() 读是否在创建时加载
        fragmentList.add(BaseFragment.getInstance(InformationFragment.class, getIntent().getExtras()));

        // 两个页面都没有自己的标题，标签名在这里给
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), fragmentList) {
            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        };
        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps both fragments alive once created, instead of
        // destroying the one that is off screen.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        slidingTabLayout.setViewPager(viewPager);
        if (getIntent().getBooleanExtra(InformationFragment.class.getSimpleName(), false)) {
            // Posted so the page change runs after the current setup has finished; index 1 is the
            // information tab.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(1);
                }
            });
        }
    }

    @Override
    protected void loadData(boolean isRefresh) {//暂时不用本方法

    }
}
