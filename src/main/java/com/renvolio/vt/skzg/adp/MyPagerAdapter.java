/*
 * Serves a fixed list of BaseFragment pages to a view pager, giving each fragment's own title as
 * its tab label.
 */
package com.renvolio.vt.skzg.adp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.util.ValidatorUtil;

import java.util.List;

/**
 * Fragment 分页适配器
 */
public class MyPagerAdapter extends FragmentPagerAdapter {

    //Fragment 列表
    private List<? extends BaseFragment> fragmentList;

    public MyPagerAdapter(FragmentManager fm, List<? extends BaseFragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public int getCount() {
        // A list that fails isValidList counts as zero pages.
        return ValidatorUtil.isValidList(fragmentList) ? fragmentList.size() : 0;
    }

    //返回每页标题
    @Override
    public CharSequence getPageTitle(int position) {
        // Returns an empty title when the list is null, the position is past the end, or the
        // fragment's title is null.
        return fragmentList != null && position < fragmentList.size() ? (fragmentList.get(position).getTitle() == null ? "" : fragmentList.get(position).getTitle()) : "";
    }

    //返回每个页面
    @Override
    public Fragment getItem(int position) {
        // There is no bounds check here; the pager only requests positions below getCount.
        return fragmentList.get(position);
    }
}
