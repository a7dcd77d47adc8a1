/*
 * Shows a grid of public classes that the user has access to, taken from one of two endpoints that
 * a filter popup switches between: the play-back history list or the pending list. Tapping an item
 * opens either video playback or a live room. The `url` field is the shared state that ties the
 * flow together. It starts at the history endpoint, the popup changes it, and reload,
 * onPullUpToLoad and onItemClick all read it. reload fetches page 1 and builds a new adapter, and
 * pull-up loading appends later pages to that adapter's list. The first load waits until onVisible
 * runs.
 */
package com.renvolio.vt.skzg.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.PlayVideoActivity;
import com.renvolio.vt.skzg.activity.PublicClassLiveActivity;
import com.renvolio.vt.skzg.adp.BoughtPublicClassAdp;
import com.renvolio.vt.skzg.bean.ClassInfo;
import com.renvolio.vt.skzg.bean.ClassInfoList;
import com.renvolio.vt.skzg.bean.CtrlItem;
import com.renvolio.vt.skzg.bean.RoomInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.view.pop.FilterPop;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicClassBoughtFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    /**
     * Becomes visible when a non-refresh load fails on the network, and tapping it retries through
     * reload(false).
     */
    private View subViewNetError;
    /**
     * 过滤分割线
     */
    private View cutLine;

    /**
     * Label of the filter control: it shows the checked item's text and an arrow that points up
     * while the popup is open and down after it is dismissed.
     */
    private TextView txtCtrl;
    /**
     * Bounds are set in onContentReady because setCompoundDrawables draws a drawable using the
     * bounds it already has.
     */
    private Drawable upDraw;
    // 向下箭头
    private Drawable downDraw;
    // 过滤显示切换pop
    private FilterPop filterPop;

    private PullToRefreshGridView gViLessons;
    /**
     * Endpoint of the current filter; it also decides how reload parses the response and what an
     * item tap does.
     */
    private String url;
    /**
     * List the current adapter renders; each reload replaces it and pull-up loading appends to it.
     */
    private List<ClassInfo> classInfoList;
    private BoughtPublicClassAdp boughtPublicClassAdp;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bought_public_class;
    }

    @Override
    protected void initViews() {
        subViewNetError = Util.findViewById(getViewChildContent(), R.id.subViewNetError);
        cutLine = Util.findViewById(getViewChildContent(), R.id.cutLine);
        txtCtrl = (TextView) Util.findViewById(getViewChildContent(), R.id.txtCtrl);
        gViLessons = (PullToRefreshGridView) Util.findViewById(getViewChildContent(), R.id.gViLessons);
    }

    @Override
    protected void initData() {
        txtCtrl.setOnClickListener(this);
        subViewNetError.setOnClickListener(this);
        gViLessons.setOnRefreshListener(this);
        gViLessons.setOnItemClickListener(this);
    }

    @Override
    protected void onContentReady() {
        setToolbarVisible(false);
        // Starts on the play-back history endpoint, matching the popup item that is created
        // already checked.
        url = "http://www.classroom.example/acl/sc/course/live/his";
        // 初始化过滤pop的箭头
        upDraw = getResources().getDrawable(R.mipmap.ic_up_arrow_black);
        downDraw = getResources().getDrawable(R.mipmap.ic_down_arrow_black);
        // Bounds are set once to each drawable's minimum size so the arrows can be swapped on
        // txtCtrl without recomputing them.
        upDraw.setBounds(0, 0, upDraw.getMinimumWidth(), upDraw.getMinimumHeight());
        downDraw.setBounds(0, 0, downDraw.getMinimumWidth(), downDraw.getMinimumHeight());
    }

    @Override
    protected void reload(final boolean isRefresh) {
        // A pull-down refresh already shows the list's own indicator, so the blocking wait bar
        // appears only for first, retry and filter-change loads.
        if (!isRefresh) {
            // 显示等待栏
            showBar();
        }
        Map<String, String> params = new HashMap<>();
        params.put("page_size", "20");
        // Always page 1; later pages come from onPullUpToLoad using the same url.
        params.put("page", "1");
        HttpRequest.request(url, params, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                // A non-refresh failure hides the bar and shows the retry view, while a refresh
                // failure only ends the pull indicator.
                if (!isRefresh) {
                    closeBar();
                    subViewNetError.setVisibility(View.VISIBLE);
                } else {
                    gViLessons.onRefreshComplete(false);
                }
            }

            @Override
            public void onSuccess(String url, String data) {
                showContent(true);
                subViewNetError.setVisibility(View.GONE);
                // The callback's url parameter hides the field here. The history endpoint answers
                // with a paged object that holds a list and a total, while the other endpoint is
                // parsed as a bare JSON array.
                if ("http://www.classroom.example/acl/sc/course/live/his".equals(url)){
                    // 转换课程
                    ClassInfoList classInfoListPage = new Gson().fromJson(data, ClassInfoList.class);
                    classInfoList = classInfoListPage.getList();
                    // A new adapter is made on every reload; the third argument is false for
                    // history and true for the pending list.
                    boughtPublicClassAdp = new BoughtPublicClassAdp(getContext(), classInfoList, false);
                    gViLessons.setAdapter(boughtPublicClassAdp);
                    Util.judgePullRefreshStatus(gViLessons, 1, classInfoListPage.getTotal());
                } else {
                    // 转换课程
                    classInfoList = new Gson().fromJson(data, new TypeToken<List<ClassInfo>>(){}.getType());
                    // 刷新适配器，即更新数据列表到当前界面
                    boughtPublicClassAdp = new BoughtPublicClassAdp(getContext(), classInfoList, true);
                    gViLessons.setAdapter(boughtPublicClassAdp);
                    // The bare array carries no total, so a fixed total of 1 is passed with page
                    // 1.
                    Util.judgePullRefreshStatus(gViLessons, 1, 1);
                }
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                // Unlike a network error, a service error does not show the retry view; it only
                // ends the waiting state.
                if (!isRefresh) {
                    closeBar();
                } else {
                    gViLessons.onRefreshComplete(false);
                }
            }
        });
    }

    @Override
    public void onVisible() {
        // 判断是否需要加载数据
        if (this.isFirstLoad()) {
            // 重置加载标记为false
            this.setFirstLoad(false);
            this.reload(false);
        }
    }

    @Override
    public String getTitle() {
        return MyApp.getInstance().getString(R.string.txt_public_lesson);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtCtrl:
                showCtrl();
                break;
            case R.id.subViewNetError:
                reload(false);
                break;
        }
    }

    private void showCtrl() {
        // The arrow flips up as the popup opens, and the dismiss listener below flips it back
        // down.
        txtCtrl.setCompoundDrawables(null, null, upDraw, null);
        // The popup is built once and reused, so its items and checked state carry over between
        // openings.
        if (filterPop == null) {
            // 初始化项目列表
            List<CtrlItem> ctrlItems = new ArrayList<>();
            // Each item's value is the endpoint URL that onItemChecked copies into url.
            ctrlItems.add(new CtrlItem(getString(R.string.txt_play_back), "http://www.classroom.example/acl/sc/course/live/his", true));
            ctrlItems.add(new CtrlItem(getString(R.string.txt_ordering), "http://www.classroom.example/acl/sc/course/live/pending", false));
            filterPop = new FilterPop((BaseActivity) getActivity(), ctrlItems);
            filterPop.setOnItemClickListener(new FilterPop.OnItemClickListener() {
                @Override
                public void onItemChecked(int position, CtrlItem checkedItem) {
                    txtCtrl.setText(checkedItem.getText());
                    // Changing the filter replaces url and runs a full reload, which creates a new
                    // adapter for the new data shape.
                    url = checkedItem.getValue();
                    reload(false);
                }
            });
            filterPop.setOnFilterDismissListener(new FilterPop.OnDismissListener() {
                @Override
                public void onDismiss() {
                    txtCtrl.setCompoundDrawables(null, null, downDraw, null);
                }
            });
        }
        filterPop.show(cutLine, 2, 3);
    }

    @Override
    public boolean onBackPressed() {
        // The back press is consumed only to close an open popup; returning false leaves it to the
        // caller.
        if (filterPop != null && filterPop.isShowing()) {
            filterPop.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView, int page) {
        reload(true);
    }

    @Override
    public void onPullUpToLoad(PullToRefreshBase refreshView, final int page) {
        Map<String, String> params = new HashMap<>();
        params.put("page_size", "20");
        // The page number comes from the pull-to-refresh view; the request targets whichever url
        // is currently selected.
        params.put("page", String.valueOf(page));
        HttpRequest.request(url, params, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                gViLessons.onRefreshComplete(false);
            }

            @Override
            public void onSuccess(String url, String data) {
                // 转换课程
                ClassInfoList classInfoListPage = new Gson().fromJson(data, ClassInfoList.class);
                // Appends to the list held by the current adapter and then notifies it. This needs
                // a successful reload first, otherwise classInfoList and the adapter are still
                // null.
                classInfoList.addAll(classInfoListPage.getList());
                // 刷新适配器，即更新数据列表到当前界面
                boughtPublicClassAdp.notifyDataSetChanged();
                Util.judgePullRefreshStatus(gViLessons, page, classInfoListPage.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                gViLessons.onRefreshComplete(false);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 获取数据
        try {
            // Any exception thrown in this block is caught and ignored, so a failed cast or lookup
            // makes the tap do nothing.
            final ClassInfo classInfo = (ClassInfo) parent.getAdapter().getItem(position);
            // The action depends on the current filter: a pending class joins its live room, and a
            // history class plays its recording by key id with type "1".
            if ("http://www.classroom.example/acl/sc/course/live/pending".equals(url)) {
                requestRoomId(classInfo);
            } else if ("http://www.classroom.example/acl/sc/course/live/his".equals(url)) {
                Bundle bundle = new Bundle();
                bundle.putString("biz_id", classInfo.getKey_id());
                bundle.putString("type", "1");
                startActivity(PlayVideoActivity.class, bundle, false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the live room for the class's schedule id, then opens the live screen with the
     * parsed RoomInfo stored in the bundle under its simple class name.
     */
    private void requestRoomId(final ClassInfo classInfo) {
        showBar();
        Map<String, String> params = new HashMap<>();
        params.put("schedule_id", classInfo.getKey_id());
        params.put("course_type", "1");
        params.put("role", "0");

        HttpRequest.request("http://www.classroom.example/acl/qcloud/live/room/get", params, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                closeBar();
            }

            @Override
            public void onSuccess(String url, String data) {
                closeBar();
                RoomInfo roomInfo = new Gson().fromJson(data, RoomInfo.class);
                // The room name is filled in from the tapped class's title before the object is
                // passed on.
                roomInfo.setRoomName(classInfo.getTitle());
                Bundle bundle = new Bundle();
                bundle.putSerializable(RoomInfo.class.getSimpleName(), roomInfo);
                startActivity(PublicClassLiveActivity.class, bundle, false);
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                closeBar();
            }
        });
    }
}
