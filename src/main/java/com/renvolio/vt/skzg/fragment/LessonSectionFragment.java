/*
 * Lists the chapters of one course, identified by the argument keyed by this class's simple name,
 * and starts playback when a chapter is tapped. reload fetches page 1 with page_size 20, keeps the
 * whole LessonSectionPage for its buy flag and rebuilds the adapter. onPullUpToLoad appends later
 * pages to the same videoPlayInfoList. Pull-down does nothing here. A tap plays an audition
 * chapter directly, opens the full player when the course is bought, and otherwise shows a toast
 * asking the user to buy.
 */
package com.renvolio.vt.skzg.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.PlayAuditionVideoActivity;
import com.renvolio.vt.skzg.activity.PlayVideoActivity;
import com.renvolio.vt.skzg.adp.VideoSectionAdp;
import com.renvolio.vt.skzg.bean.LessonSectionPage;
import com.renvolio.vt.skzg.bean.VideoPlayInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程详情->章节
 */
public class LessonSectionFragment extends BaseFragment implements AdapterView
        .OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
    private String lessonId;
    private PullToRefreshListView lViSection;
    private VideoSectionAdp videoSectionAdp;
    /**
     * Shared with videoSectionAdp; pull-up appends here, so it stays null until reload succeeds.
     */
    private List<VideoPlayInfo> videoPlayInfoList;
    /**
     * Kept from the page-1 response because onItemClick reads its buy flag; pull-up responses are
     * parsed into a local variable and do not replace it.
     */
    private LessonSectionPage lessonSectionPage;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lesson_section;
    }

    @Override
    protected void initViews() {
        lViSection = Util.findViewById(getViewChildContent(),
                R.id.id_stickynavlayout_innerscrollview);
    }

    @Override
    protected void initData() {
        //下拉刷新
        lViSection.setOnRefreshListener(this);
        lViSection.setOnItemClickListener(this);
    }

    @Override
    protected void onContentReady() {
        // 获取章节列表
        lessonId = getArguments().getString(getClass().getSimpleName());
        // 没有标题栏
        setToolbarVisible(false);
        // Loads page 1 as soon as the course id has been read.
        reload(false);

    }

    @Override
    protected void reload(final boolean isRefresh) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("course_id", lessonId);
        parameters.put("page_size", "20");
        parameters.put("page", "1");
        HttpRequest.request("http://www.course-portal.example/ecourse/video/detail/chapters/query", parameters, getRequestTag(), new
                HttpRequest.HttpResponseListener() {
                    @Override
                    public void onSuccess(String url, String data) {
                        showContent(true);
                        lessonSectionPage = new Gson().fromJson(data,
                                LessonSectionPage.class);
                        // The chapters sit one level down, under getVideoChapters(), which also
                        // supplies the total used below.
                        videoPlayInfoList = lessonSectionPage.getVideoChapters().getList();
                        videoSectionAdp = new VideoSectionAdp(getContext(), videoPlayInfoList);
                        lViSection.setAdapter(videoSectionAdp);
                        // 判断上拉加载是否切换为flag_有数据
                        Util.judgePullRefreshStatusWithoutRefresh(lViSection, 1,
                                lessonSectionPage.getVideoChapters().getTotal());
                        // The height is computed on the inner ListView from getRefreshableView(),
                        // after the adapter is attached.
                        Util.setListViewHeightBasedOnChildren(lViSection.getRefreshableView());
                    }

                    @Override
                    public void onWebServiceError(String url, int code, String msg) {
                        // A service error only closes the bar, while a network error shows the
                        // net-error view.
                        closeBar();
                    }

                    @Override
                    public void onNetError(String url, int code) {
                        //没数据显示网络访问失败
                        showNetError(true);
                    }
                });
    }

    @Override
    public String getTitle() {
        return MyApp.getInstance().getString(R.string.txt_lesson_section);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Pull-down does nothing on this list.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView, int page) {

    }

    @Override
    public void onPullUpToLoad(final PullToRefreshBase refreshView, final int page) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("course_id", lessonId);
        parameters.put("page_size", "20");
        parameters.put("page", String.valueOf(page));
        HttpRequest.request("http://www.course-portal.example/ecourse/video/detail/chapters/query", parameters, getRequestTag(), new
                HttpRequest.HttpResponseListener() {
                    @Override
                    public void onSuccess(String url, String data) {
                        showContent(true);
                        LessonSectionPage lessonSectionPage = new Gson().fromJson(data,
                                LessonSectionPage.class);
                        // Only a non-empty page is appended, but the status check and height
                        // update below still run with the requested page and the response total.
                        if (ValidatorUtil.isValidList(lessonSectionPage.getVideoChapters()
                                .getList())) {
                            videoPlayInfoList.addAll(lessonSectionPage.getVideoChapters()
                                    .getList());
                            videoSectionAdp.notifyDataSetChanged();
                        }
                        //判断上拉加载是否切换为flag_有数据
                        Util.judgePullRefreshStatusWithoutRefresh(lViSection, page,
                                lessonSectionPage.getVideoChapters().getTotal());
                        // 根据子项重新计算列表高度
                        Util.setListViewHeightBasedOnChildren(lViSection.getRefreshableView());
                    }

                    @Override
                    public void onWebServiceError(String url, int code, String msg) {
                        lViSection.onRefreshComplete(false);
                    }

                    @Override
                    public void onNetError(String url, int code) {
                        lViSection.onRefreshComplete(false);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            VideoPlayInfo videoPlayInfo = (VideoPlayInfo) parent.getAdapter().getItem(position);
            // 可试听的章节直接播放试听视频
            if ("1".equals(videoPlayInfo.getAudition())) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(VideoPlayInfo.class.getSimpleName(), videoPlayInfo);
                startActivity(PlayAuditionVideoActivity.class, bundle, false);
            } else if (lessonSectionPage.isBuyflag()) {
                Bundle bundle = new Bundle();
                // The play index is the list position minus one; for example, position 3 gives
                // currentPlayIndex 2.
                bundle.putInt("currentPlayIndex", position - 1);
                // biz_id carries the tapped chapter's course id, and type is set to "2" next.
                bundle.putString("biz_id", videoPlayInfo.getCourse_id());
                //课程id
                bundle.putString("type", "2");
                //播放视频
                startActivity(PlayVideoActivity.class, bundle, false);
            } else {
                // Shown when the chapter is not an audition and the course is not bought.
                ToastUtil.show("请先购买该课程！");
            }
        } catch (Exception e) {
        }
    }
}
