/*
 * Runs a live lesson search: each edit of the search box with valid text sends a server query, and
 * the results fill a RecyclerView. Tapping a result opens a detail screen chosen by the result's
 * type code. Four category labels open a single-type search screen instead. The field
 * timeSearchTag is shared by all searches. Each call to search() cancels the previous request by
 * that tag before it sends a new one, so only the latest query's response fills the list.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchLessonActivity extends BaseActivity implements TextWatcher, View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    private EditText edtTxtSearch;
    private TextView txtO2O, txtPublic, txtVideo, txtOrganization;
    private RecyclerView recyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_lesson;
    }

    @Override
    protected void initViews() {
        edtTxtSearch = (EditText) findViewById(R.id.edtTxtSearch);
        txtO2O = (TextView) findViewById(R.id.txtO2O);
        txtPublic = (TextView) findViewById(R.id.txtPublic);
        txtVideo = (TextView) findViewById(R.id.txtVideo);
        txtOrganization = (TextView) findViewById(R.id.txtOrganization);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    protected void setListeners() {
        txtO2O.setOnClickListener(this);
        txtPublic.setOnClickListener(this);
        txtVideo.setOnClickListener(this);
        txtOrganization.setOnClickListener(this);
        edtTxtSearch.addTextChangedListener(this);
        edtTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action counts as handled. Returning false for any other
                // action lets the editor's default handling run.
                boolean handled = true;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        //在这里编写搜索操作
                        String strKey = edtTxtSearch.getText().toString();
                        // Text that fails isValidString sends nothing, and the list keeps whatever
                        // it showed before.
                        if (ValidatorUtil.isValidString(strKey)) {
                            // Passing true shows the progress bar for an explicit keyboard search.
                            // The per-keystroke path passes false and shows no bar.
                            search(strKey, true);
                        }
                        break;
                    default:
                        handled = false;
                        break;
                }
                return handled;
            }
        });
    }

    @Override
    protected void initData() {
        showBackImgLeft();
        // Sets up a vertical list with transparent dividers 5dp high, converted to pixels by
        // dip2px.
        IRecyclerViewUtil.setVerticalLinearLayoutManager(this, recyclerView, android.R.color.transparent, Util.dip2px(5));

        Util.keyBoard(edtTxtSearch, "close");//关闭键盘
    }

    @Override
    protected void loadData(boolean isRefresh) {

    }

    @Override
    public void onClick(View v) {
        // Each click gets a fresh Bundle holding only the "type" code, which
        // SingleLessonTypeSearchActivity receives. A view id that matches no case starts nothing.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.txtO2O:
                bundle.putString("type", "0");//0: 一对一 1: 公开课 2: 录直播公开课 3: 机构
                startActivity(SingleLessonTypeSearchActivity.class, bundle, false);
                break;
            case R.id.txtPublic:
                bundle.putString("type", "1");//0: 一对一 1: 公开课 2: 录直播公开课 3: 机构
                startActivity(SingleLessonTypeSearchActivity.class, bundle, false);
                break;
            case R.id.txtVideo:
                bundle.putString("type", "2");//0: 一对一 1: 公开课 2: 录直播公开课 3: 机构
                startActivity(SingleLessonTypeSearchActivity.class, bundle, false);
                break;
            case R.id.txtOrganization:
                bundle.putString("type", "3");//0: 一对一 1: 公开课 2: 录直播公开课 3: 机构
                startActivity(SingleLessonTypeSearchActivity.class, bundle, false);
                break;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String strKey = edtTxtSearch.getText().toString();
        if (ValidatorUtil.isValidString(strKey)) {
            // Every edit that leaves valid text fires a search. Because search() cancels the prior
            // request first, fast typing leaves only the last query alive.
            search(strKey, false);
            // The list is shown at once. It still holds the previous adapter until the new
            // response replaces it.
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            // Clearing the box hides the list and cancels a request still in flight, so no late
            // onSuccess sets the list visible again.
            cancelByTag(timeSearchTag);
            recyclerView.setVisibility(View.GONE);
        }
    }

    //搜索用
    private String timeSearchTag;

    private void search(String strKey, boolean isShowBar) {
        // The old request must be cancelled before timeSearchTag is overwritten. After the
        // overwrite, its tag is no longer held anywhere and it could not be cancelled.
        cancelByTag(timeSearchTag);
        // The new tag is the current thread's running time in milliseconds as a string. It
        // identifies this request for the next cancel.
        timeSearchTag = String.valueOf(SystemClock.currentThreadTimeMillis());

        if (isShowBar) {
            showBar();
        }
        final String url = "http://www.school.example/ecourse/search/searchcontent";
        Map<String, String> map = new HashMap<String, String>();
        map.put("searchcontent", strKey);
        map.put("type", "");

        HttpRequest.get(url, map, timeSearchTag, new HttpRequest.HttpResponseListener() {

                    @Override
                    public void onSuccess(String url, String data) {
                        // The bar is closed on every outcome, including the keystroke path where
                        // it was never shown.
                        closeBar();
                        try {
                            JSONObject object = new JSONObject(data);
                            // The body must be a JSON object whose "data" string holds a JSON
                            // array, which Gson turns into a LessonSearchResult list. A missing
                            // key or malformed body throws JSONException, is caught below, and
                            // leaves the previous list in place.
                            List<LessonSearchResult> results = new Gson().fromJson(object.getString("data"), new TypeToken<List<LessonSearchResult>>() {
                            }.getType());
                            LessonSearchResultAdp adp = new LessonSearchResultAdp(results);
                            // The empty view appears when the server returns an empty array.
                            adp.setEmptyView(IRecyclerViewUtil.getEmptyView(SearchLessonActivity.this, R.mipmap.ic_empty_car, R.string.txt_empty_now));
                            adp.setOnItemClickListener(SearchLessonActivity.this);
                            recyclerView.setAdapter(adp);
                            // The list is shown again in case the search box was cleared and then
                            // refilled while this request was pending.
                            recyclerView.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNetError(String url, int code) {
                        // Both failure callbacks only close the bar, so the list keeps its earlier
                        // results.
                        closeBar();
                    }

                    @Override
                    public void onWebServiceError(String url, int code,
                                                  String msg) {
                        closeBar();
                    }
                }

        );
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int pos) {
        try {
            LessonSearchResult result = (LessonSearchResult) baseQuickAdapter.getItem(pos);
            Bundle bundle = new Bundle();
            // The result's type string picks the target screen, and an unknown value opens
            // nothing. A null type makes the String switch throw NullPointerException, which the
            // catch below absorbs.
            switch (result.getType()) {
                case "0":
                    bundle.putString("teacher_id", result.getId());
                    startActivity(TeacherDetailInfoNewActivity.class, bundle, false);
                    break;
                case "1":
                    // Public lessons also forward the course_type, so the detail screen gets both
                    // the course id and its subtype.
                    bundle.putString("type", result.getCourse_type());
                    bundle.putString("course_id", result.getId());
                    startActivity(PublicLessonDetailInfoActivity.class, bundle, false);
                    break;
                case "2":
                    bundle.putString("course_id", result.getId());
                    startActivity(VideoLessonDetailInfoActivity.class, bundle, false);
                    break;
                case "3":
                    // Organizations get no id. Their logos, name (from the title) and phone are
                    // copied into an OrganizationInfo, which is passed serialized under its simple
                    // class name.
                    OrganizationInfo info = new OrganizationInfo();
                    info.setLogo1(result.getLogo1());
                    info.setLogo2(result.getLogo2());
                    info.setLogo3(result.getLogo3());
                    info.setLogo4(result.getLogo4());
                    info.setLogo5(result.getLogo5());
                    info.setName(result.getTitle());
                    info.setPhone(result.getPhone());
                    bundle.putSerializable(OrganizationInfo.class.getSimpleName(), info);
                    startActivity(OrganizationDetailInfoActivity.class, bundle, false);
                    break;
            }
        } catch (Exception e) {
            // Any failure, such as a bad cast or a null type, is printed and the tap is ignored.
            e.printStackTrace();
        }
    }
}
