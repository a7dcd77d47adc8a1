/*
 * Hosts a two-page ViewPager with a public page and a video page, two tab buttons and a toolbar
 * search icon. The type field holds "1" for the public page and "2" for the video page.
 * selectPublic and selectVideo keep type and the tab highlight in step, whether the page changes
 * by swipe or by tab click. The search icon passes the current type to the search activity.
 */
package com.renvolio.vt.skzg.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.SingleLessonTypeSearchActivity;
import com.renvolio.vt.skzg.adp.MyPagerAdapter;
import com.renvolio.vt.skzg.util.Util;

import java.util.ArrayList;

public class ClassFragment extends BaseFragment implements View.OnClickListener {
    private View lltPublic, lltVideo;
    private ImageView imgPublic, imgVideo;
    private TextView txtPublic, txtVideo;
    private ViewPager viewPager;
    /**
     * Search type handed to the search activity; it is only changed by onContentReady and the two
     * select methods.
     */
    private String type;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_class;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) Util.findViewById(getViewChildContent(), R.id.id_stickynavlayout_viewpager);
        lltPublic = Util.findViewById(getViewChildContent(), R.id.lltPublic);
        imgPublic = (ImageView) Util.findViewById(getViewChildContent(), R.id.imgPublic);
        txtPublic = (TextView) Util.findViewById(getViewChildContent(), R.id.txtPublic);
        lltVideo = Util.findViewById(getViewChildContent(), R.id.lltVideo);
        imgVideo = (ImageView) Util.findViewById(getViewChildContent(), R.id.imgVideo);
        txtVideo = (TextView) Util.findViewById(getViewChildContent(), R.id.txtVideo);
    }

    @Override
    protected void initData() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Indexes 0 and 1 match the order in initView; any other position changes nothing.
                switch (position) {
                    case 0:
                        selectPublic();
                        break;
                    case 1:
                        selectVideo();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        lltPublic.setOnClickListener(this);
        lltVideo.setOnClickListener(this);
        // The toolbar's right image shares this listener and is recognised in onClick by the id
        // imgRight.
        getImgRight().setOnClickListener(this);
    }

    @Override
    protected void onContentReady() {
        // Starts as "1" to match page 0, the public page, which the pager shows first.
        type = "1";
        setImgRightResource(R.mipmap.ic_search_gray);
        setTitle(R.string.txt_class);
        initView();
    }

    /**
     * Empty because the nested page fragments load their own content.
     */
    @Override
    protected void reload(boolean isRefresh) {

    }

    private void initView() {
        // The order of adding sets the page index (0 public, 1 video), which onPageSelected and
        // onClick both depend on.
        ArrayList fragmentList = new ArrayList<>();
        fragmentList.add(new PublicClassFragment());
        fragmentList.add(new VideoClassFragment());
        // The child fragment manager is used because the pages are nested inside this fragment.
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(myPagerAdapter);
    }

    private void selectVideo() {
        type = "2";
        imgPublic.setImageResource(R.mipmap.ic_mc_n);
        txtPublic.setTextColor(getResources().getColor(R.color.txtColorLightGray));
        imgVideo.setImageResource(R.mipmap.ic_video_c);
        txtVideo.setTextColor(getResources().getColor(R.color.txtColorYellow));
    }

    private void selectPublic() {
        type = "1";
        imgPublic.setImageResource(R.mipmap.ic_mc_c);
        txtPublic.setTextColor(getResources().getColor(R.color.txtColorYellow));
        imgVideo.setImageResource(R.mipmap.ic_video_n);
        txtVideo.setTextColor(getResources().getColor(R.color.txtColorLightGray));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lltPublic:
                // The tab is highlighted immediately. If the page actually changes, setCurrentItem
                // then fires onPageSelected, which runs the same select method again.
                selectPublic();
                viewPager.setCurrentItem(0);
                break;
            case R.id.lltVideo:
                selectVideo();
                viewPager.setCurrentItem(1);
                break;
            case R.id.imgRight:
                Bundle bundle = new Bundle();
                // Sends the type of the page shown when the icon is tapped.
                bundle.putString("type", type);
                startActivity(SingleLessonTypeSearchActivity.class, bundle, false);
                break;
        }
    }
}
