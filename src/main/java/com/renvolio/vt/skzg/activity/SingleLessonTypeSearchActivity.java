/*
 * Searches lessons within one category, which comes in as the "type" extra, lists the results, and
 * opens a matching detail screen when a result is tapped. Every text change fires a search without
 * the progress bar, while the keyboard's search action fires one with it. Emptying the box cancels
 * the pending request and hides the list. Each search first cancels the previous request by the
 * tag kept in timeSearchTag, so normally only the latest query's response reaches the list. A
 * successful response always installs a new adapter built from the parsed results.
 */
package com.renvolio.vt.skzg.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.LessonSearchResultAdp;
import com.renvolio.vt.skzg.bean.LessonSearchResult;
import com.renvolio.vt.skzg.bean.OrganizationInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.IRecyclerViewUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个模块下面课程类别搜索
 */
public class SingleLessonTypeSearchActivity extends BaseActivity implements TextWatcher,
        BaseQuickAdapter.OnItemClickListener {
    private EditText edtTxtSearch;
    private RecyclerView recyclerView;
    /**
     * Tag of the most recent search request. search cancels by it before storing a new one, and
     * clearing the box cancels by it as well.
     */
    private String timeSearchTag;
    /**
     * Category sent with every search. It is read from the launching intent, and the screen closes
     * at start-up if it is blank.
     */
    private String type;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_lesson;
    }

    @Override
    protected void initViews() {
        edtTxtSearch = (EditText) findViewById(R.id.edtTxtSearch);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    protected void setListeners() {
        edtTxtSearch.addTextChangedListener(this);
        edtTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = true;
                // Only the search action is consumed, and returning false for other actions lets
                // the editor's default handling run. A blank query is still consumed but sends
                // nothing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String content = edtTxtSearch.getText().toString();
                    Util.log("content:" + content);
                    if (ValidatorUtil.isValidString(content)) {
                        // Passing true shows the progress bar, unlike the silent searches fired
                        // while typing.
                        search(content, true);
                    }
                } else {
                    handled = false;
                }
                return handled;
            }
        });


    }

    @Override
    protected void initData() {
        showBackImgLeft();
        // The type selector row of the shared layout is hidden, since the category here comes only
        // from the intent.
        findViewById(R.id.lltType).setVisibility(View.GONE);
        type = getIntent().getStringExtra("type");
        // With no category the search has no scope, so the screen closes before the list is set
        // up.
        if (!ValidatorUtil.isValidString(type)) {
            finish();
            return;
        }
        IRecyclerViewUtil.setVerticalLinearLayoutManager(this, recyclerView, android.R.color.transparent, Util.dip2px(5));

        Util.keyBoard(edtTxtSearch, "close");

    }

    /**
     * Left empty because results come only from search, which the text box drives.
     */
    @Override
    protected void loadData(boolean isRefresh) {

    }


    /**
     * isShowBar only decides whether the bar is shown. closeBar runs in every callback either way.
     */
    private void search(String content, boolean isShowBar) {
        //取消之前的搜索请求
        cancelByTag(timeSearchTag);
        //重新设置标识
        timeSearchTag = String.valueOf(android.os.SystemClock.currentThreadTimeMillis());
        if (isShowBar) {
            showBar();
        }
        Map<String, String> params = new HashMap<>();
        params.put("searchcontent", content);
        params.put("type", type);
        HttpRequest.get("http://www.courses.example/ecourse/search/searchcontent", params, timeSearchTag, new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                closeBar();
            }

            @Override
            public void onSuccess(String url, String response) {
                closeBar();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The result list arrives as the "data" field of the response. A missing field
                    // or malformed JSON goes to the catch, and the previous adapter and its
                    // results stay in place.
                    String data = jsonObject.getString("data");
                    Gson gson = new Gson();
                    // This local Type shadows the type field and only tells Gson to build a List
                    // of LessonSearchResult.
                    Type type = new TypeToken<List<LessonSearchResult>>(
                    ) {
                    }.getType();
                    List<LessonSearchResult> list = gson.fromJson(data, type);
                    // A fresh adapter is built for each response. An empty list shows the
                    // empty-state view set on the next line.
                    LessonSearchResultAdp adp = new LessonSearchResultAdp(list);
                    adp.setEmptyView(IRecyclerViewUtil.getEmptyView(getApplicationContext(), R.mipmap.ic_empty_car, R.string.txt_empty_now));
                    adp.setOnItemClickListener(SingleLessonTypeSearchActivity.this);
                    recyclerView.setAdapter(adp);
                    // Shown again because clearing the box may have hidden the list.
                    recyclerView.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                closeBar();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String content = edtTxtSearch.getText().toString();
        if (ValidatorUtil.isValidString(content)) {
            // Each edit searches silently and cancels the request of the edit before it, so typing
            // "abc" sends three requests and only the last is meant to survive.
            search(content, false);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            // Clearing the box hides the list and cancels a request already sent, so it cannot
            // arrive and make it visible again.
            cancelByTag(timeSearchTag);
            recyclerView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            LessonSearchResult lesson = (LessonSearchResult) adapter.getItem(position);
            Bundle bundle = new Bundle();
            // Any kind code other than "0" to "3" opens nothing. A null code makes the string
            // switch throw, and the catch below absorbs that.
            switch (lesson.getType()) {
                case "0":
                    //教师详情
                    bundle.putString("teacher_id", lesson.getId());
                    startActivity(TeacherDetailInfoNewActivity.class, bundle, false);
                    break;
                case "1":
                    //公开课详情
                    bundle.putString("type", lesson.getCourse_type());
                    bundle.putString("course_id", lesson.getId());
                    startActivity(PublicLessonDetailInfoActivity.class, bundle, false);
                    break;
                case "2":
                    //视频课程
                    bundle.putString("course_id", lesson.getId());
                    startActivity(VideoLessonDetailInfoActivity.class, bundle, false);
                    break;
                case "3":
                    //机构详情
                    OrganizationInfo info = new OrganizationInfo();
                    info.setLogo1(lesson.getLogo1());
                    info.setLogo2(lesson.getLogo2());
                    info.setLogo3(lesson.getLogo3());
                    info.setLogo4(lesson.getLogo4());
                    info.setLogo5(lesson.getLogo5());
                    info.setName(lesson.getTitle());
                    info.setPhone(lesson.getPhone());
                    bundle.putSerializable(OrganizationInfo.class.getSimpleName(), info);
                    startActivity(OrganizationDetailInfoActivity.class, bundle, false);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
