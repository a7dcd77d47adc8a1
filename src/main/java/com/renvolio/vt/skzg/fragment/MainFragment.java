/*
 * Runs the home screen: a title bar with a message icon on the left and search on the right, over
 * a pull-down-only list of banners and recent public classes. reload chains two requests, banners
 * first and home data second. The adapter is therefore built only after both succeed, and
 * bannerInfoList is filled before getMainData reads it. The message icon is rechecked through
 * judgeMsgStatus on start, resume, visibility and content setup.
 */
package com.renvolio.vt.skzg.fragment;

import android.os.Bundle;
import android.view.View;

import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.InformationActivity;
import com.renvolio.vt.skzg.activity.SearchLessonActivity;
import com.renvolio.vt.skzg.adp.MainAdp;
import com.renvolio.vt.skzg.bean.BannerInfo;
import com.renvolio.vt.skzg.bean.ClassInfo;
import com.renvolio.vt.skzg.bean.RecentPublicClassInfoList;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页面
 */
public class MainFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {
    private MainAdp mainAdp;
    private PullToRefreshListView lViMain;
    /**
     * Filled by getBannerList before getMainData passes it to the new adapter.
     */
    private List<BannerInfo> bannerInfoList;
    private List<ClassInfo> recentPublicClassInfoList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initViews() {
        lViMain = (PullToRefreshListView) getViewChildContent().findViewById(R.id.lViMain);
    }

    @Override
    protected void initData() {
        // 下拉刷新
        lViMain.setOnRefreshListener(this);
        // The left icon passes the InformationFragment load key as false, so that fragment defers
        // its first load until it becomes visible.
        getImgLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // 不在创建时加载数据
                bundle.putBoolean(InformationFragment.class.getSimpleName(), false);
                startActivity(InformationActivity.class, bundle, false);
            }
        });
        getImgRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SearchLessonActivity.class, null, false);
            }
        });
    }

    @Override
    protected void onContentReady() {
        setTitle(getString(R.string.app_name));
        // PULL_FROM_START allows only pull-down on this list.
        lViMain.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        judgeMsgStatus();
        setImgRightResource(R.mipmap.ic_search_gray);
        reload(false);
    }

    private void judgeMsgStatus() {
        // Guarded because the icon may not be set up yet when onStart or onResume calls this.
        if (getImgLeft() != null) {
            // ic_new_msg is shown while Util.hasUnReadMsg() is true, and ic_msg otherwise.
            if (Util.hasUnReadMsg()) {
                setImgLeftResource(R.mipmap.ic_new_msg);
            } else {
                setImgLeftResource(R.mipmap.ic_msg);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rechecked whenever the screen comes back, so the message icon reflects the current
        // unread state.
        judgeMsgStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        judgeMsgStatus();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        judgeMsgStatus();
    }

    @Override
    protected void reload(final boolean isRefresh) {
        if (!isRefresh) {
            // 加载进度条
            showBar();
        }
        // Banners load first, and the home request starts only from their success callback.
        getBannerList(isRefresh);
    }

    private void getBannerList(final boolean isPullRefresh) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("positionId", "1");
        parameters.put("device", "app");
        HttpRequest.request("http://www.course-portal.example/cms/cms/api/ad/list", parameters, getRequestTag(), new
                HttpRequest
                        .HttpResponseListener() {
                    @Override
                    public void onSuccess(String url, String data) {
                        // The banner response is a bare JSON array, so a TypeToken gives Gson the
                        // generic List<BannerInfo> type.
                        bannerInfoList = new Gson().fromJson(data, new
                                TypeToken<List<BannerInfo>>() {
                        }.getType());
                        // The same flag is passed on, so a failure of the second request is
                        // handled the same way as a failure of the first.
                        getMainData(isPullRefresh);
                    }

                    @Override
                    public void onWebServiceError(String url, int code, String msg) {
                        // A banner failure ends the chain: no home request is made and the
                        // existing content is left as it was.
                        if (!isPullRefresh) {
                            closeBar();
                        } else {
                            lViMain.onRefreshComplete(false);
                        }
                    }

                    @Override
                    public void onNetError(String url, int code) {
                        if (!isPullRefresh) {
                            //没数据显示网络访问失败
                            showNetError(true);
                        } else {
                            lViMain.onRefreshComplete(false);
                        }
                    }
                });
    }

    private void getMainData(final boolean isPullRefresh) {
        // The home request takes no parameters.
        HttpRequest.request("http://www.course-portal.example/ecourse/m/home/query/", null, getRequestTag(), new HttpRequest
                .HttpResponseListener() {
            @Override
            public void onSuccess(String url, String data) {
                RecentPublicClassInfoList recentPublicClassInfoLists = new Gson().fromJson
                        (data, RecentPublicClassInfoList.class);
                // 显示内容
                showContent(true);
                recentPublicClassInfoList = recentPublicClassInfoLists.getRecent_pubs();
                //设置适配器
                mainAdp = new MainAdp(
                        MainFragment.this,
                        recentPublicClassInfoList,
                        bannerInfoList,
                        null);
                // Each successful load builds a new adapter, replacing the banners and the classes
                // together; the refresh state is then completed as successful.
                lViMain.setAdapter(mainAdp);
                // 关闭刷新
                lViMain.onRefreshComplete(true);
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                if (!isPullRefresh) {
                    closeBar();
                } else {
                    lViMain.onRefreshComplete(false);
                }
            }

            @Override
            public void onNetError(String url, int code) {
                if (!isPullRefresh) {
                    //没数据显示网络访问失败
                    showNetError(true);
                } else {
                    lViMain.onRefreshComplete(false);
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView, int page) {
        reload(true);
    }

    @Override
    public void onPullUpToLoad(final PullToRefreshBase refreshView, final int page) {
        // 已加载全部数据
        refreshView.onRefreshComplete(true);
    }
}
