/*
 * Lists the user's timetable as a pinned-section list: a header row for each day, followed by that
 * day's lessons. initData uses isTeacher() to pick the query URL and the row view type. loadData
 * fetches page 1 and rebuilds the flat row list and adapter. Pull-up loading requests a given page
 * and appends its rows to the same list through prepareTimeInfoList, then refreshes the existing
 * adapter. Tapping a student lesson row with status "2" requests live-room data and opens one of
 * two live screens. A student with no lessons sees an empty panel whose two buttons post a
 * CommonEvent and close the screen.
 */
package com.renvolio.vt.skzg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.TimetableAdp;
import com.renvolio.vt.skzg.bean.OneDayTimetableInfoList;
import com.renvolio.vt.skzg.bean.RoomInfo;
import com.renvolio.vt.skzg.bean.TimetableInfo;
import com.renvolio.vt.skzg.bean.TimetableInfoList;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.event.CommonEvent;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MyTimetableActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshPinnedSectionListView lViTimetable; // 列表
    /**
     * One flat list that mixes day header rows and lesson rows; the adapter is built on this same
     * list, so rows appended here appear after notifyDataSetChanged.
     */
    private List<TimetableInfo> timetableInfoList;
    private TimetableAdp timetableAdp;
    private View lltEmpty; // 空

    /**
     * Set once in initData from the TimetableInfo constants and stamped on every lesson row;
     * onItemClick compares rows against STUDENT_TYPE.
     */
    private int viewType; // 教师端为1 学生端为2
    /**
     * Chosen once in initData and reused by both the full load and every pull-up page request.
     */
    private String urlRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_timetable;
    }

    @Override
    protected void initViews() {
        lViTimetable = findViewById(R.id.lViTimetable);
        lltEmpty = findViewById(R.id.lltEmpty);
    }

    @Override
    protected void setListeners() {
        // 下拉列表事件
        lViTimetable.setOnRefreshListener(this);
        // 列表点击事件
        lViTimetable.setOnItemClickListener(this);
        // 补课
        getTitleRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MakeUpLessonsActivity.class, null, false);
            }
        });
        // 去线上课
        lltEmpty.findViewById(R.id.btnChooseO2O).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳到O2O
                EventBus.getDefault().post(new CommonEvent(1));
                finish();
            }
        });
        // 去公开课
        lltEmpty.findViewById(R.id.btnChooseClass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new CommonEvent(2));
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        setTitleText(R.string.txt_my_timetable);
        showBackImgLeft();

        // The role decides the endpoint, whether the title's right action is shown, and the view
        // type given to each lesson row.
        if (isTeacher()) {
            // 老师身份
            urlRequest = "https://www.course.example/acl/tc/courselist/query";
            setTitleRightText(getString(R.string.txt_make_up_lessons));
            viewType = TimetableInfo.TEACHER_TYPE;
        } else {
            urlRequest = "https://www.course.example/acl/sc/courselist/query";
            setRightVisible(false);
            viewType = TimetableInfo.STUDENT_TYPE;
        }
        loadData(false);
    }

    @Override
    protected void loadData(final boolean isRefresh) {
        // Pull-down passes true: no blocking bar is shown, and a network error ends the refresh
        // animation instead of showing the error page.
        if (!isRefresh) {
            showBar();
        }
        Map<String, String> map = new HashMap<>();
        // A full load restarts from page 1, whether it is the first load, a pull-down or a call
        // from onStart.
        map.put("page", "1");
        HttpRequest.request(urlRequest, map, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                if (!isRefresh) {
                    showNetError(true);
                } else {
                    lViTimetable.onRefreshComplete(false);
                }
            }

            @Override
            public void onSuccess(String url, String data) {
                TimetableInfoList infoList = new Gson().fromJson(data, TimetableInfoList.class);
                if (ValidatorUtil.isValidList(infoList.getList())) {
                    // Both builders produce the same row list; the teacher and student rows differ
                    // only through viewType.
                    if (isTeacher()) {
                        initTeacherView(infoList.getList());
                    } else {
                        initStudentView(infoList.getList());
                    }
                    // A new adapter on every full load drops any pages appended before.
                    lViTimetable.setAdapter(timetableAdp);
                    showContent(true);
                } else {
                    // Teachers get the base empty state, while students see the lltEmpty panel
                    // with its two course buttons.
                    if (isTeacher()) {
                        showEmpty(true);
                    } else {
                        closeBar();
                        lltEmpty.setVisibility(View.VISIBLE);
                    }
                }
                // Receives the current page, 1 here, and the server total; onPullUpToLoad makes
                // the same call with its own page number.
                Util.judgePullRefreshStatus(lViTimetable, 1, infoList.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                closeBar();
                // A service error also ends any running pull animation, whether or not this load
                // came from a pull.
                lViTimetable.onRefreshComplete(false);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isPrepared()) {
            loadData(false);
        }
    }

    /**
     * Starts a fresh list so that the following prepareTimeInfoList call fills it from empty.
     */
    private void initStudentView(List<OneDayTimetableInfoList> oneDayTimetableInfoList) {
        timetableInfoList = new ArrayList<>();
        prepareTimeInfoList(oneDayTimetableInfoList);
        timetableAdp = new TimetableAdp(MyTimetableActivity.this, timetableInfoList);
    }

    private void initTeacherView(List<OneDayTimetableInfoList> oneDayTimetableInfoList) {
        timetableInfoList = new ArrayList<>();
        prepareTimeInfoList(oneDayTimetableInfoList);
        timetableAdp = new TimetableAdp(MyTimetableActivity.this, timetableInfoList);
    }

    /**
     * Appends and never clears. For two days holding 2 and 1 lessons, the rows are header1,
     * lesson, lesson, header2, lesson, so five rows are added. Each header carries only its date
     * and the PINNED_SECTION_TYPE view type.
     */
    private void prepareTimeInfoList(List<OneDayTimetableInfoList> oneDayTimetableInfoList) {
        for (OneDayTimetableInfoList oneDay : oneDayTimetableInfoList) {
            TimetableInfo timetableInfo = new TimetableInfo();
            timetableInfo.setViewType(TimetableInfo.PINNED_SECTION_TYPE);
            timetableInfo.setDate(oneDay.getDate());
            timetableInfoList.add(timetableInfo);

            for (TimetableInfo info : oneDay.getList()) {
                info.setViewType(viewType);
                timetableInfoList.add(info);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView, int page) {
        loadData(true);
    }

    @Override
    public void onPullUpToLoad(PullToRefreshBase refreshView, final int page) {
        Map<String, String> map = new HashMap<>();
        // Here page is used as the page number to fetch.
        map.put("page", String.valueOf(page));
        HttpRequest.request(urlRequest, map, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                lViTimetable.onRefreshComplete(false);
            }

            @Override
            public void onSuccess(String url, String data) {
                // The rows are appended to the list from the last full load, and the existing
                // adapter is told the data changed instead of being rebuilt.
                showContent(true);
                TimetableInfoList infoList = new Gson().fromJson(data, TimetableInfoList.class);
                prepareTimeInfoList(infoList.getList());
                timetableAdp.notifyDataSetChanged();
                Util.judgePullRefreshStatus(lViTimetable, page, infoList.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                lViTimetable.onRefreshComplete(false);
            }
        });
    }

    /**
     * 列表点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reading the item through the parent's adapter keeps the position aligned with any header
        // views the list adds.
        TimetableInfo info = (TimetableInfo) parent.getAdapter().getItem(position);
        // Header rows and teacher rows never match STUDENT_TYPE, so taps on them do nothing;
        // student rows must also have status "2".
        if (info.getViewType() == TimetableInfo.STUDENT_TYPE && "2".equals(info.getStatus())) {
            requestRoomId(info);
        }
    }

    private void requestRoomId(final TimetableInfo info) {
        showBar();
        Map<String, String> map = new HashMap<>();
        map.put("schedule_id", info.getKey_id());
        map.put("course_type", info.getCourse_type());
        map.put("role", "0");
        HttpRequest.request("https://www.course.example/acl/qcloud/live/room/get", map, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                // On failure the bar is closed and the user stays on the list with no message.
                closeBar();
            }

            @Override
            public void onSuccess(String url, String data) {
                closeBar();
                RoomInfo roomInfo = new Gson().fromJson(data, RoomInfo.class);
                // The room name is set from the tapped lesson's course name before the RoomInfo is
                // passed on.
                roomInfo.setRoomName(info.getCourse_name());
                Bundle b = new Bundle();
                b.putSerializable(RoomInfo.class.getSimpleName(), roomInfo);
                // A course type of "0" opens LiveActivity; any other value, including null, opens
                // PublicClassLiveActivity.
                if ("0".equals(info.getCourse_type())) {
                    startActivity(LiveActivity.class, b, false);
                } else {
                    startActivity(PublicClassLiveActivity.class, b, false);
                }
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                closeBar();
            }
        });
    }
}
