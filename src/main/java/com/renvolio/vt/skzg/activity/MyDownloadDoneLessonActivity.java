/*
 * Lists completed downloads grouped by lesson. loadData reads the finished records from OkGo's
 * DownloadManager, keeps those whose extra1 is a VideoPlayInfo, groups them by tag, sorts each
 * group by item number and builds one DownloadDoneLesson row per group. Tapping a row hands that
 * lesson's sorted chapter list to PlayLocalVideoActivity, starting at position 0. The screen is
 * subscribed to EventBus from initData until onDestroy and rebuilds the list whenever a download
 * finishes or is removed.
 */
package com.renvolio.vt.skzg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.MyDownloadDoneLessonAdp;
import com.renvolio.vt.skzg.bean.DownloadDoneLesson;
import com.renvolio.vt.skzg.bean.VideoPlayInfo;
import com.renvolio.vt.skzg.common.download.DownloadTaskStatus;
import com.renvolio.vt.skzg.event.DownloadTaskStatusChangedEvent;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 类说明：下载完成的课程（按课程分组），点击播放本地视频
 */
public class MyDownloadDoneLessonActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView lViLesson;
    private MyDownloadDoneLessonAdp myDownloadDoneLessonAdp;
    /**
     * Backs the adapter, so it is cleared and refilled in place, never replaced.
     */
    private List<DownloadDoneLesson> downloadDoneLessonList = new ArrayList<>();
    /**
     * 课程tag（VideoPlayInfo.getTag()）对应的已下载章节
     */
    private Map<String, ArrayList<VideoPlayInfo>> videoPlayInfoMap = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_download_done_lesson;
    }

    @Override
    protected void initViews() {
        lViLesson = (ListView) findViewById(R.id.lViLesson);
    }

    @Override
    protected void setListeners() {
        lViLesson.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        setTitleText("已下载");
        showBackImgLeft();
        myDownloadDoneLessonAdp = new MyDownloadDoneLessonAdp(this, downloadDoneLessonList);
        lViLesson.setAdapter(myDownloadDoneLessonAdp);
        // Registered before the first load and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        loadData(false);
    }

    /**
     * 把下载完成的记录按课程分组
     */
    @Override
    protected void loadData(boolean isRefresh) {
        // Both collections are cleared first so a refresh rebuilds everything and removed
        // downloads drop out.
        videoPlayInfoMap.clear();
        downloadDoneLessonList.clear();
        for (Progress progress : DownloadManager.getInstance().getFinished()) {
            // Records whose extra1 is anything else, including null, are skipped.
            if (progress.extra1 instanceof VideoPlayInfo) {
                VideoPlayInfo videoPlayInfo = (VideoPlayInfo) progress.extra1;
                ArrayList<VideoPlayInfo> list = videoPlayInfoMap.get(videoPlayInfo.getTag());
                if (list == null) {
                    list = new ArrayList<>();
                    videoPlayInfoMap.put(videoPlayInfo.getTag(), list);
                }
                list.add(videoPlayInfo);
            }
        }
        for (Map.Entry<String, ArrayList<VideoPlayInfo>> entry : videoPlayInfoMap.entrySet()) {
            // 章节按排序号播放
            Collections.sort(entry.getValue(), new Comparator<VideoPlayInfo>() {
                @Override
                public int compare(VideoPlayInfo o1, VideoPlayInfo o2) {
                    // Subtraction orders chapters by ascending item number; for example 3, 1, 2
                    // becomes 1, 2, 3.
                    return o1.getItem_no() - o2.getItem_no();
                }
            });
            // Every group holds at least one chapter, because a group is only created when a
            // chapter is added. The first chapter after sorting supplies the lesson name, the size
            // gives the chapter count, and the tag is kept so the group can be found again.
            downloadDoneLessonList.add(new DownloadDoneLesson(entry.getValue().get(0).getParentName(),
                    entry.getValue().size(), entry.getKey()));
        }
        myDownloadDoneLessonAdp.notifyDataSetChanged();
        // An empty result shows the empty view; anything else shows the list.
        if (downloadDoneLessonList.isEmpty()) {
            showEmpty(true);
        } else {
            showContent(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position maps straight into downloadDoneLessonList because the adapter was built on this
        // same list.
        DownloadDoneLesson downloadDoneLesson = downloadDoneLessonList.get(position);
        Bundle bundle = new Bundle();
        // The lookup relies on getModuleAndId returning the tag given as the third constructor
        // argument in loadData; the sorted ArrayList is passed as a Serializable.
        bundle.putSerializable("local_play_list", videoPlayInfoMap.get(downloadDoneLesson.getModuleAndId()));
        bundle.putInt("local_play_position", 0);
        startActivity(PlayLocalVideoActivity.class, bundle, false);
    }

    /**
     * 有下载完成或删除时刷新
     */
    @Subscribe
    public void onDownloadTaskStatusChangedEvent(DownloadTaskStatusChangedEvent event) {
        // Other statuses, such as progress updates, are ignored, since only completion and removal
        // change the finished records.
        if (event.getDownloadTaskStatus() == DownloadTaskStatus.FINISH || event.getDownloadTaskStatus() == DownloadTaskStatus.REMOVE) {
            loadData(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
