/*
 * Runs as an unbound service whose work is reacting to EventBus events. It registers in onCreate
 * and unregisters in onDestroy, so its subscriber methods fire only while the service is alive.
 * When Wi-Fi or mobile data is up it triggers IM auto-login. When only mobile data is up and the
 * app setting forbids non-Wi-Fi use, it pauses every unfinished download and reports each one as
 * failed to other subscribers.
 */
package com.renvolio.vt.skzg.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.common.download.DownloadTaskStatus;
import com.renvolio.vt.skzg.event.DownloadTaskStatusChangedEvent;
import com.renvolio.vt.skzg.event.IMLoginEvent;
import com.renvolio.vt.skzg.event.NetworkChangedEvent;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.tencent.TIMManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SKService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Util.log("SKService:启动中...");
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onNetworkChangedEvent(NetworkChangedEvent networkChangedEvent) {
        Util.log("networkChangedEvent:" + networkChangedEvent);
        // Example: with Wi-Fi off, data on and non-Wi-Fi use disallowed, this logs in and the
        // check below also pauses downloads; with Wi-Fi on, it only logs in.
        if (networkChangedEvent.isWifiConnected() || networkChangedEvent.isDataConnected()) {
            MyApp.getInstance().autoLoginIM();
        }
        //如果wifi未连接、数据已连接且不允许非wifi使用，则关闭所有下载
        if (!networkChangedEvent.isWifiConnected() && networkChangedEvent.isDataConnected() && !MyApp.getInstance().isUnWifiUse()) {
            //关闭所有下载，恢复状态
            pauseAllTaskAndUnRegisterListeners();
        }
    }

    @Subscribe
    public void onILiveLoginEvent(IMLoginEvent iLiveLoginEvent) {
        Util.log("loginUser:" + TIMManager.getInstance().getLoginUser());
    }

    /**
     * 暂停所有任务，更新任务的状态
     */
    private void pauseAllTaskAndUnRegisterListeners() {
        OkDownload.getInstance();
        // Rebuilds DownloadTask objects from the stored records of downloads that are not yet
        // finished.
        List<DownloadTask> downloadTaskList = OkDownload.restore(DownloadManager.getInstance().getDownloading());
        if (ValidatorUtil.isValidList(downloadTaskList)) {
            for (DownloadTask task : downloadTaskList) {
                Progress progress = task.progress;
                if (task != null) {
                    task.pause();
                    DownloadTaskStatusChangedEvent downloadTaskStatusChangedEvent = new DownloadTaskStatusChangedEvent();
                    downloadTaskStatusChangedEvent.setDownloadTask(task);
                    // Subscribers receive ERROR for each task paused here, and the task's progress
                    // listener is removed by its tag only after the event is posted.
                    downloadTaskStatusChangedEvent.setDownloadTaskStatus(DownloadTaskStatus.ERROR);
                    EventBus.getDefault().post(downloadTaskStatusChangedEvent);
                    //移除进度监听
                    task.unRegister(progress.tag);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Util.log("SKService:销毁中...");
        EventBus.getDefault().unregister(this);
    }

}
