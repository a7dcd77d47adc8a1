/*
 * Lists lessons waiting for a comment in a pull-to-refresh list, fetched from requestUrl in pages
 * of 20. loadData fetches page 1 and either builds the adapter over the returned list or replaces
 * that list's contents in place. onPullUpToLoad appends the rows of the page number the list view
 * supplies. Tapping a row opens the student or teacher comment screen depending on the lesson's
 * role. A CommentSuccessEvent removes the commented lesson from the list by schedule id.
 */
package com.renvolio.vt.skzg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.WaitCommentLessonAdp;
import com.renvolio.vt.skzg.bean.LessonInfo;
import com.renvolio.vt.skzg.bean.LessonInfoList;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.event.CommentSuccessEvent;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseWaitCommentLessonActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView lViLessons;
    private WaitCommentLessonAdp waitCommentLessonAdp;
    /**
     * The list instance given to the adapter on the first successful load; later loads and appends
     * change this same instance in place.
     */
    private List<LessonInfo> lessonInfoList;

    /**
     * Endpoint for every page request made by loadData and onPullUpToLoad.
     */
    protected String requestUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wait_comment_lesson;
    }

    @Override
    protected void initViews() {
        lViLessons = (PullToRefreshListView) findViewById(R.id.lViLessons);
    }

    @Override
    protected void setListeners() {
        lViLessons.setOnRefreshListener(this);
        lViLessons.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        setTitleText(R.string.txt_wait_comment_lessons);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        showBackImgLeft();
    }

    @Override
    protected void loadData(final boolean isRefresh) {
        // A pull-down refresh (isRefresh true) relies on the list's own indicator, so the progress
        // bar shows only on a plain load. Network errors likewise show the error view only in that
        // case.
        if (!isRefresh) {
            showBar();
        }

        Map<String, String> params = new HashMap<>();
        // Always page 1 with 20 rows, so a reload restarts paging from the top.
        params.put("page", "1");
        params.put("page_size", "20");
        HttpRequest.request(requestUrl, params, getRequestTag(), new HttpRequest.HttpResponseListener() {

            @Override
            public void onNetError(String url, int code) {
                if (!isRefresh) {
                    showNetError(true);
                } else {
                    lViLessons.onRefreshComplete(false);
                }
            }

            @Override
            public void onSuccess(String url, String data) {
                lViLessons.onRefreshComplete(true);
                LessonInfoList lessonInfoListItem = new Gson().fromJson(data, LessonInfoList.class);
                // A null parse, as Gson returns for an empty body, shows the empty view without
                // touching the list.
                if (lessonInfoListItem == null) {
                    showEmpty(true);
                } else {
                    showContent(true);
                    // The first success builds the adapter over the returned list. Later successes
                    // clear that same list, add the new rows and notify the adapter.
                    if (waitCommentLessonAdp == null) {
                        lessonInfoList = lessonInfoListItem.getList();
                        waitCommentLessonAdp = new WaitCommentLessonAdp(BaseWaitCommentLessonActivity.this, lessonInfoList);
                        lViLessons.setAdapter(waitCommentLessonAdp);
                    } else {
                        lessonInfoList.clear();
                        lessonInfoList.addAll(lessonInfoListItem.getList());
                        waitCommentLessonAdp.notifyDataSetChanged();
                    }
                    // Gets the page just loaded and the server's total, which it uses to set the
                    // list's pull state.
                    Util.judgePullRefreshStatus(lViLessons, 1, lessonInfoListItem.getTotal());

                }
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                closeBar();
                lViLessons.onRefreshComplete(false);
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            LessonInfo lessonInfo = (LessonInfo) parent.getAdapter().getItem(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable(LessonInfo.class.getSimpleName(), lessonInfo);

            // Role "2" opens the student comment screen; any other role, null included, opens the
            // teacher one.
            if ("2".equals(lessonInfo.getRole())) {
                startActivity(CommentStudentActivity.class, bundle, false);
            } else {
                startActivity(CommentTeacherActivity.class, bundle, false);
            }
        } catch (Exception e) {
            // Any exception while reading the row or starting the screen is printed, and the tap
            // is otherwise ignored.
            e.printStackTrace();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView, int page) {
        loadData(true);
    }

    @Override
    public void onPullUpToLoad(final PullToRefreshBase refreshView, final int page) {
        Map<String, String> params = new HashMap<>();
        // The list view hands over the next page to load; pages keep the size of the first load.
        params.put("page", String.valueOf(page));
        params.put("page_size", "20");

        HttpRequest.request(requestUrl, params, getRequestTag(), new HttpRequest.HttpResponseListener() {

            @Override
            public void onNetError(String url, int code) {
                lViLessons.onRefreshComplete(false);
            }

            @Override
            public void onSuccess(String url, String data) {
                lViLessons.onRefreshComplete(true);
                LessonInfoList lessonInfoListItem = new Gson().fromJson(data, LessonInfoList.class);
                // A null parse leaves the list unchanged; otherwise the page's rows are appended
                // after those already shown.
                if (lessonInfoListItem != null) {
                    lessonInfoList.addAll(lessonInfoListItem.getList());
                    waitCommentLessonAdp.notifyDataSetChanged();
                    Util.judgePullRefreshStatus(lViLessons, page, lessonInfoListItem.getTotal());
                }
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                lViLessons.onRefreshComplete(false);
            }
        });
    }

    //--------------------------------------------------------------------------------------------------
    //事件更新接口
    //--------------------------------------------------------------------------------------------------

    @Subscribe
    public void onCommentSuccessEvent(CommentSuccessEvent commentSuccessEvent) {
        // Nothing happens before the first load has filled the list.
        if (ValidatorUtil.isValidList(lessonInfoList)) {
            for (LessonInfo lessonInfo : lessonInfoList) {
                if (lessonInfo.getSchedule_id().equals(commentSuccessEvent.getSchedule_id())) {
                    lessonInfoList.remove(lessonInfo);
                    if (waitCommentLessonAdp != null) {
                        waitCommentLessonAdp.notifyDataSetChanged();
                    }
                    // Breaking right after the remove is required, because continuing a for-each
                    // after removing from its list throws ConcurrentModificationException. As a
                    // result, only the first lesson with a matching schedule id is removed.
                    break;
                }
            }
        }
    }

    //--------------------------------------------------------------------------------------------------
    //销毁接口
    //--------------------------------------------------------------------------------------------------
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消订阅
        EventBus.getDefault().unregister(this);
    }

}
