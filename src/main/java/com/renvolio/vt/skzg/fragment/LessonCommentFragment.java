/*
 * Shows the comments for one class. The class id arrives as the argument keyed by this class's
 * simple name and is sent as biz_key with biz_id video. onContentReady always starts with
 * reload(true), so the first load takes the refresh path: no progress bar, and a failure only
 * completes the refresh state. reload fetches page 1 and builds a new adapter over a new
 * commentInfoList, and onPullUpToLoad appends later pages to that list, so it relies on a prior
 * successful reload. After each load the list height is recomputed from its rows.
 */
package com.renvolio.vt.skzg.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.LessonCommentAdp;
import com.renvolio.vt.skzg.bean.CommentInfo;
import com.renvolio.vt.skzg.bean.CommentInfoList;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.Util;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程评论
 */
public class LessonCommentFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {
    private LessonCommentAdp lessonCommentAdp;
    private PullToRefreshListView lViComment;
    /**
     * Set once in onContentReady and reused by every request.
     */
    private String classId;
    private List<CommentInfo> commentInfoList;
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_teacher_comment;
    }

    @Override
    protected void initViews() {
        lViComment = (PullToRefreshListView) getViewChildContent().findViewById(R.id
                .id_stickynavlayout_innerscrollview);
    }

    @Override
    protected void initData() {
        lViComment.setOnRefreshListener(this);
    }

    @Override
    protected void onContentReady() {
        // This screen hides the layout's radioGroup.
        getViewChildContent().findViewById(R.id.radioGroup).setVisibility(View.GONE);
        classId = getArguments().getString(getClass().getSimpleName());
        // 没有标题栏
        setToolbarVisible(false);
        // Inflated without a parent and handed to the inner list, which shows it when the adapter
        // has no rows, for example a class with no comments.
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.item_empty, null);
        lViComment.getRefreshableView().setEmptyView(emptyView);
        // true skips showBar, and any failure of this first load ends in onRefreshComplete(false)
        // rather than the net-error view.
        reload(true);
    }

    @Override
    protected void reload(final boolean isRefresh) {
        if (!isRefresh) {
            // 加载进度条
            showBar();
        }
        Map<String, String> parameters = new HashMap<>();
        parameters.put("biz_key", classId);
        parameters.put("biz_id", "video");
        // reload sends no page_size, while onPullUpToLoad sends 20.
        parameters.put("page", "1");
        HttpRequest.request("http://www.course-portal.example/ecourse/plugin/comment/query", parameters, getRequestTag(), new HttpRequest
                .HttpResponseListener() {
            @Override
            public void onSuccess(String url, String data) {
                showContent(true);
                CommentInfoList commentInfos = new Gson().fromJson(data, CommentInfoList
                        .class);
                commentInfoList = commentInfos.getList();
                lessonCommentAdp = new LessonCommentAdp(getContext(), commentInfoList);
                lViComment.setAdapter(lessonCommentAdp);
                // Page 1 and the response's getTotal() drive the pull-up state.
                Util.judgePullRefreshStatus(lViComment, 1, commentInfos.getTotal());
                // Recomputed after the adapter is attached, so the list height matches the new
                // rows.
                Util.setListViewHeightBasedOnChildren(lViComment);
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                // Service errors go down exactly the same path as network errors.
                onNetError(null, 0);
            }

            @Override
            public void onNetError(String url, int code) {
                if (!isRefresh) {
                    //没数据显示网络访问失败
                    showNetError(true);
                } else {
                    lViComment.onRefreshComplete(false);
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public String getTitle() {
        return MyApp.getInstance().getString(R.string.txt_lesson_comment);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView, int page) {
        reload(true);
    }

    @Override
    public void onPullUpToLoad(final PullToRefreshBase refreshView, final int page) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("biz_key", classId);
        parameters.put("biz_id", "video");
        parameters.put("page_size", "20");
        // page comes from the list view and is also passed to the status check in onSuccess.
        parameters.put("page", String.valueOf(page));
        HttpRequest.request("http://www.course-portal.example/ecourse/plugin/comment/query", parameters, getRequestTag(), new
                HttpRequest.HttpResponseListener() {
            @Override
            public void onSuccess(String url, String data) {
                showContent(true);
                CommentInfoList commentInfos = new Gson().fromJson(data, CommentInfoList
                        .class);
                // Appends to the list created by reload; the adapter shares that list, so
                // notifyDataSetChanged shows the new rows.
                commentInfoList.addAll(commentInfos.getList());
                lessonCommentAdp.notifyDataSetChanged();
                Util.judgePullRefreshStatus(lViComment, page, commentInfos.getTotal());
                Util.setListViewHeightBasedOnChildren(lViComment);
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                lViComment.onRefreshComplete(false);
            }

            @Override
            public void onNetError(String url, int code) {
                lViComment.onRefreshComplete(false);
            }
        });
    }
}
