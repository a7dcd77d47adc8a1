/*
 * Manages downloads that have not finished. loadData rebuilds the list from DownloadManager's
 * downloading records through OkDownload.restore. switchTask pauses or resumes a task, and
 * deleteTask removes one after confirmation. EventBus status events redraw the rows on progress
 * and reload the list on any other status.
 */
package com.renvolio.vt.skzg.activity;

import android.content.DialogInterface;
import android.widget.ListView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.MyDownloadManagementAdp;
import com.renvolio.vt.skzg.common.download.DownloadTaskListener;
import com.renvolio.vt.skzg.common.download.DownloadTaskStatus;
import com.renvolio.vt.skzg.event.DownloadTaskStatusChangedEvent;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.view.AlertWidget;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 类说明：下载管理（未完成的下载：暂停、继续、删除）
 */
public class MyDownloadManagementActivity extends BaseActivity {

    private ListView lViDownload;
    private MyDownloadManagementAdp myDownloadManagementAdp;
    private List<DownloadTask> downloadTaskList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_download_management;
    }

    @Override
    protected void initViews() {
        lViDownload = (ListView) findViewById(R.id.lViDownload);
    }

    @Override
    protected void initData() {
        setTitleText("下载管理");
        showBackImgLeft();
        myDownloadManagementAdp = new MyDownloadManagementAdp(this, downloadTaskList);
        lViDownload.setAdapter(myDownloadManagementAdp);
        EventBus.getDefault().register(this);
        loadData(false);
    }

    /**
     * 取出所有未完成的下载任务（正在运行的任务用同一个实例）
     */
    @Override
    protected void loadData(boolean isRefresh) {
        // The returned instance is discarded; the call is made only so that OkDownload's singleton
        // is set up before restore is used.
        OkDownload.getInstance();
        // Cleared in place because the adapter holds this same list.
        downloadTaskList.clear();
        downloadTaskList.addAll(OkDownload.restore(DownloadManager.getInstance().getDownloading()));
        myDownloadManagementAdp.notifyDataSetChanged();
        if (downloadTaskList.isEmpty()) {
            showEmpty(true);
        } else {
            showContent(true);
        }
    }

    /**
     * 暂停或继续
     */
    public void switchTask(DownloadTask task) {
        Progress progress = task.progress;
        // Loading or waiting tasks are paused; any other status starts the task.
        if (progress.status == Progress.LOADING || progress.status == Progress.WAITING) {
            task.pause();
        } else {
            // 与选择下载时同样的网络要求：wifi，或允许非wifi时的数据网络
            if (Util.isWifiConnected() || (Util.isMobileDataConnected() && MyApp.getInstance().isUnWifiUse())) {
                // A new DownloadTaskListener is registered under the task's own tag before it
                // starts.
                task.register(new DownloadTaskListener(progress.tag, task)).start();
            } else {
                // With no usable network the task is left as it is and only a message is shown.
                ToastUtil.show(getString(R.string.error_check_net_connect));
            }
        }
    }

    /**
     * 删除任务和已下载的部分
     */
    public void deleteTask(final DownloadTask task) {
        // Nothing is removed unless the OK listener runs.
        AlertWidget alert = new AlertWidget(this);
        alert.setTitle("删除下载");
        alert.setContent("确定要删除吗？");
        alert.setOKListenerWithCancelDefault(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 注册监听，删除时同时清掉课程的下载记录
                task.register(new DownloadTaskListener(task.progress.tag, task)).remove();
                // The partial file is deleted by its path; File.delete returns false without
                // throwing when the file does not exist.
                new File(task.progress.filePath).delete();
            }
        });
        alert.show();
    }

    @Subscribe
    public void onDownloadTaskStatusChangedEvent(DownloadTaskStatusChangedEvent event) {
        // Progress ticks only redraw the rows from the task objects already in the list, without
        // reloading from the database.
        if (event.getDownloadTaskStatus() == DownloadTaskStatus.PROGRESS) {
            myDownloadManagementAdp.notifyDataSetChanged();
        } else {
            // 开始、出错、完成、删除：重新取列表（完成和删除的不再显示）
            loadData(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
