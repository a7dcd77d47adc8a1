/*
 * Shows account transactions in four tabs: all, income, spending and withdrawal. Each tab is a
 * ChargeDetailFragment given its Chinese label. The "ctype" extra chooses which tab opens first.
 * That selection is posted to the pager so it runs after the adapter and tabs are wired.
 */
package com.renvolio.vt.skzg.activity;

import android.support.v4.view.ViewPager;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.MyPagerAdapter;
import com.renvolio.vt.skzg.fragment.ChargeDetailFragment;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 帐户余额里总余额的交易类型列表
 *
 */
public class ChargeDetailActivity extends BaseActivity
{
    private List<BaseFragment> fragmentList;
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;
    /**
     * Requested starting tab, compared against the same labels that are passed to the fragments.
     */
    private String cType;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_charge_detail;
    }

    @Override
    protected void initViews()
    {
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void setListeners()
    {

    }

    @Override
    protected void initData()
    {
        cType = getIntent().getStringExtra("ctype");
        setTitleText(R.string.txt_charge_detail);
        showBackImgLeft();
        fragmentList = new ArrayList<>();
        fragmentList.add(new ChargeDetailFragment("全部"));
        fragmentList.add(new ChargeDetailFragment("收入"));
        fragmentList.add(new ChargeDetailFragment("支出"));
        fragmentList.add(new ChargeDetailFragment("提现"));

        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        // All four pages stay loaded, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        slidingTabLayout.setViewPager(viewPager);
        // Posting puts the selection on the pager's message queue, so it runs after initData
        // returns and the setup above is in place.
        viewPager.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Labels map to page indexes: "收入" is 1, "支出" is 2 and "提现" is 3. Any other value
                // opens page 0.
                switch (cType){
                    case "收入":
                        viewPager.setCurrentItem(1);
                        break;
                    case "支出":
                        viewPager.setCurrentItem(2);
                        break;
                    case "提现":
                        viewPager.setCurrentItem(3);
                        break;
                    default:
                        viewPager.setCurrentItem(0);
                        // Besides selecting page 0, the first fragment is told directly that it is
                        // visible to the user.
                        fragmentList.get(0).setUserVisibleHint(true);
                        break;
                }
            }
        });
    }

    @Override
    protected void loadData(boolean isRefresh) {//暂时不用本方法

    }
}
