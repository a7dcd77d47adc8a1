/*
 * Shows the make-up lesson timetable as a pull-to-refresh list grouped by day. loadData fetches a
 * list of per-day groups, and initView flattens it into date headers, each followed by that day's
 * lessons, for the adapter to render by view type. The first load shows a progress bar, pulls
 * refresh without one, and onStart reloads once isPrepared is true.
 */
package com.renvolio.vt.skzg.activity;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.MakeUpLessonsAdp;
import com.renvolio.vt.skzg.bean.OneDayTimetableInfoList;
import com.renvolio.vt.skzg.bean.TimetableInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class MakeUpLessonsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2{
    private PullToRefreshPinnedSectionListView lViLessons;
    private MakeUpLessonsAdp makeUpLessonsAdp;

    /**
     * Last server result as day groups; it is replaced on every successful load and read only by
     * initView.
     */
    private List<OneDayTimetableInfoList> allDayTimetableInfoList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_make_up_lessons;
    }

    @Override
    protected void initViews() {
        lViLessons = (PullToRefreshPinnedSectionListView) findViewById(R.id.lViLessons);
    }

    @Override
    protected void setListeners() {
        lViLessons.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        setTitleText(R.string.txt_make_up_lessons);
        showBackImgLeft();

        // Only pull-down is enabled, which is why onPullUpToLoad has nothing to do.
        lViLessons.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        loadData(false);
    }

    @Override
    protected void loadData(final boolean isRefresh) {
        // The progress bar is shown only for a non-refresh load; a refresh relies on the list's
        // own pull indicator.
        if (!isRefresh) {
            showBar();
        }
        HttpRequest.request("https://www.lessons.example/acl/tc/courselist/makeup/query", null, getRequestTag(),
                new HttpRequest.HttpResponseListener() {
                    @Override
                    public void onNetError(String url, int code) {
                        // A failed first load still shows the content area, while a failed refresh
                        // only stops the pull indicator.
                        if (!isRefresh) {
                            showContent(true);
                        } else {
                            lViLessons.onRefreshComplete(false);
                        }
                    }

                    @Override
                    public void onSuccess(String url, String data) {
                        // The UI state is settled before the body is parsed and the adapter
                        // rebuilt.
                        showContent(true);
                        lViLessons.onRefreshComplete(true);

                        // TypeToken supplies the generic List<OneDayTimetableInfoList> type, which
                        // Gson cannot get from a plain class literal.
                        allDayTimetableInfoList = new Gson().fromJson(data, new TypeToken<List<OneDayTimetableInfoList>>() {
                        }.getType());
                        initView();
                    }

                    @Override
                    public void onWebServiceError(String url, int code, String msg) {
                        closeBar();

                        lViLessons.onRefreshComplete(false);
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reloads each time the screen starts, but only once BaseActivity's isPrepared reports
        // true.
        if (isPrepared()) {
            loadData(false);
        }
    }

    /**
     * Flattens the day groups, so two days with 2 and 1 lessons become [header, lesson, lesson,
     * header, lesson]. Headers carry only the date with viewType 1, and lessons are marked
     * viewType 2. A new adapter replaces the previous one on every load.
     */
    private void initView() {
        List<TimetableInfo> allTimetableInfos = new ArrayList<>();
        for (OneDayTimetableInfoList oneDayTimetableInfoList : allDayTimetableInfoList) {
            TimetableInfo timetable = new TimetableInfo();
            timetable.setViewType(1);
            timetable.setDate(oneDayTimetableInfoList.getDate());
            allTimetableInfos.add(timetable);

            //当天课程
            for (final TimetableInfo timetableInfo : oneDayTimetableInfoList.getList()) {
                timetableInfo.setViewType(2);
                allTimetableInfos.add(timetableInfo);
            }
        }
        // The list shows this view whenever the flattened list has no items.
        lViLessons.setEmptyView(Util.getEmptyView(this, null));

        makeUpLessonsAdp = new MakeUpLessonsAdp(this, allTimetableInfos);
        lViLessons.setAdapter(makeUpLessonsAdp);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView, int page) {
        loadData(true);
    }

    @Override
    public void onPullUpToLoad(PullToRefreshBase refreshView, int page) {

    }
}
