/*
 * Shows one teacher's comments filtered by grade, with pull-to-refresh paging. onContentReady
 * reads the TeacherInfo argument, writes the three grade counts onto the radio buttons and loads
 * page 1 of the good comments. Checking another radio button sets the shared type field and
 * reloads page 1 through search. reload replaces commentInfoList and the adapter, while
 * onPullUpToLoad appends later pages to that same list and only notifies the adapter, so a
 * first-page load must have succeeded before paging up.
 */
package com.renvolio.vt.skzg.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.TeacherCommentAdp;
import com.renvolio.vt.skzg.bean.O2OCommentInfo;
import com.renvolio.vt.skzg.bean.TeacherCommentList;
import com.renvolio.vt.skzg.bean.TeacherInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.Util;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeacherCommentFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView lViComment;
    private RadioButton radioBtnGood;
    private RadioButton radioBtnMid;
    private RadioButton radioBtnBad;
    /**
     * Grade filter sent as the type request parameter: "1", "2" or "3" for the good, middle and
     * bad buttons, as chosen in onCheckedChanged.
     */
    private String type;
    private TeacherInfo teacherInfo;
    private TeacherCommentAdp teacherCommentAdp;
    /**
     * reload replaces this list with the first page and onPullUpToLoad appends to it; because the
     * adapter is built on this same list, notifyDataSetChanged sees the appended items.
     */
    private List<O2OCommentInfo> commentInfoList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_teacher_comment;
    }

    @Override
    protected void initViews() {
        lViComment = (PullToRefreshListView) getViewChildContent().findViewById(R.id.id_stickynavlayout_innerscrollview);
        radioBtnGood = (RadioButton) getViewChildContent().findViewById(R.id.radioBtnGood);
        radioBtnMid = (RadioButton) getViewChildContent().findViewById(R.id.radioBtnMid);
        radioBtnBad = (RadioButton) getViewChildContent().findViewById(R.id.radioBtnBad);
    }

    @Override
    protected void initData() {
        lViComment.setOnRefreshListener(this);
        radioBtnGood.setOnCheckedChangeListener(this);
        radioBtnMid.setOnCheckedChangeListener(this);
        radioBtnBad.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onContentReady() {
        // The caller must store the TeacherInfo in the arguments under this class's simple name;
        // any other key yields null and nothing loads.
        teacherInfo = (TeacherInfo) getArguments().getSerializable(this.getClass().getSimpleName());
        // Starts on the good-comment filter each time content becomes ready.
        type = "1";
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_empty, null);
        lViComment.getRefreshableView().setEmptyView(view);
        setTitle(R.string.txt_lesson_comment);
        setToolbarVisible(false);
        // Without a TeacherInfo the grade labels stay as they are and nothing loads.
        if (teacherInfo != null) {
            loadCommentGradeView();
            reload(false);
        }
    }

    private void loadCommentGradeView() {
        // Each label is a fixed prefix followed by the count from TeacherInfo, so a teacher with
        // 12 good comments gets the prefix plus "12".
        radioBtnGood.setText("好评" + teacherInfo.getComment_good());
        radioBtnMid.setText("中评" + teacherInfo.getComment_mid());
        radioBtnBad.setText("差评" + teacherInfo.getComment_bad());
    }

    @Override
    protected void reload(final boolean isRefresh) {
        if (!isRefresh) {
            showBar();
        }
        Map<String, String> params = new HashMap<>();
        params.put("teacher_id", String.valueOf(teacherInfo.getKey_id()));
        params.put("type", type);
        params.put("page_size", "20");
        // Always page 1, because reload restarts paging; pull-up continues from the page number
        // the list view supplies.
        params.put("page", "1");
        HttpRequest.request("http://www.lessons.example/ecourse/o2o/m/detail/comments/query", params, this.getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                if (!isRefresh) {
                    showNetError(true);
                } else {
                    lViComment.onRefreshComplete(false);
                }
            }

            @Override
            public void onSuccess(String url, String data) {
                // Reached for both initial loads and refreshes, so content is shown and any
                // pending refresh is completed either way.
                showContent(true);
                lViComment.onRefreshComplete(true);
                TeacherCommentList teacherCommentList = new Gson().fromJson(data, TeacherCommentList.class);
                commentInfoList = teacherCommentList.getCommentInfoList();
                // A new adapter on the new list drops any previously appended pages.
                teacherCommentAdp = new TeacherCommentAdp(TeacherCommentFragment.this, commentInfoList);
                lViComment.setAdapter(teacherCommentAdp);
                Util.judgePullRefreshStatus(lViComment, 1, teacherCommentList.getTotal());
                Util.setListViewHeightBasedOnChildren(lViComment);
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                // The bar is closed and a pull-down refresh that ends here is marked complete.
                TeacherCommentFragment.this.closeBar();
                lViComment.onRefreshComplete(false);
            }
        });
    }

    /**
     * type must be set before reload, because reload reads the field when it builds the
     * parameters.
     */
    public void search(String type) {
        this.type = type;
        reload(false);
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
    public void onPullUpToLoad(PullToRefreshBase refreshView, final int page) {
        Map<String, String> params = new HashMap<>();
        params.put("teacher_id", String.valueOf(teacherInfo.getKey_id()));
        params.put("type", type);
        params.put("page_size", "20");
        // page comes from the pull-to-refresh view; with page_size 20, page 2 asks for
        // comments 21 to 40.
        params.put("page", String.valueOf(page));
        HttpRequest.request("http://www.lessons.example/ecourse/o2o/m/detail/comments/query", params, this.getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                lViComment.onRefreshComplete(false);
            }

            @Override
            public void onSuccess(String url, String data) {
                lViComment.onRefreshComplete(true);
                TeacherCommentList teacherCommentList = new Gson().fromJson(data, TeacherCommentList.class);
                commentInfoList.addAll(teacherCommentList.getCommentInfoList());
                teacherCommentAdp.notifyDataSetChanged();
                Util.judgePullRefreshStatus(lViComment, page, teacherCommentList.getTotal());
                Util.setListViewHeightBasedOnChildren(lViComment);
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                lViComment.onRefreshComplete(false);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking a button also fires this callback; returning here makes only the newly
        // checked button start a search, so one selection change sends one request.
        if (!isChecked) {
            return;
        }
        // Any view id other than the three grade buttons is ignored.
        switch (buttonView.getId()) {
            case R.id.radioBtnGood:
                search("1");
                break;
            case R.id.radioBtnMid:
                search("2");
                break;
            case R.id.radioBtnBad:
                search("3");
                break;
            default:
                break;
        }
    }
}
