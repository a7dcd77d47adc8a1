/*
 * Bridges OkServer download callbacks to the rest of the app. Every callback posts a
 * DownloadTaskStatusChangedEvent on the default EventBus, carrying the watched task and a status.
 * Finish and remove first update DownloadHandler's per-course records, and only when
 * progress.extra1 holds a VideoPlayInfo; otherwise only the event is posted. Start and progress do
 * not write to the records.
 */
package com.renvolio.vt.skzg.common.download;

import com.renvolio.vt.skzg.bean.VideoPlayInfo;
import com.renvolio.vt.skzg.event.DownloadTaskStatusChangedEvent;
import com.renvolio.vt.skzg.util.Util;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * 课程下载监听：更新DownloadHandler的下载记录，并发出DownloadTaskStatusChangedEvent
 */
public class DownloadTaskListener extends DownloadListener {

    /**
     * The task this listener was created for; it goes into every posted event and is not taken
     * from the Progress argument.
     */
    private DownloadTask task;

    /**
     * @param tag  注销时用的tag（task.unRegister(tag)）
     * @param task 被监听的任务，其extra1为章节VideoPlayInfo
     */
    public DownloadTaskListener(String tag, DownloadTask task) {
        super(tag);
        this.task = task;
    }

    @Override
    public void onStart(Progress progress) {
        postStatus(DownloadTaskStatus.START);
    }

    @Override
    public void onProgress(Progress progress) {
        postStatus(DownloadTaskStatus.PROGRESS);
    }

    @Override
    public void onError(Progress progress) {
        Util.log("下载出错：" + progress.url);
        postStatus(DownloadTaskStatus.ERROR);
    }

    @Override
    public void onFinish(File file, Progress progress) {
        Util.log("下载完成：" + file);
        // The records are updated before the event is posted, so subscribers reacting to FINISH
        // already see the chapter in the downloaded list and gone from the downloading list.
        VideoPlayInfo videoPlayInfo = getVideoPlayInfo(progress);
        if (videoPlayInfo != null) {
            DownloadHandler.getInstance().addDownloadedInfoByParent(videoPlayInfo.getModule(),
                    videoPlayInfo.getParentId(), videoPlayInfo.getKey_id());
        }
        postStatus(DownloadTaskStatus.FINISH);
    }

    @Override
    public void onRemove(Progress progress) {
        // Only the downloading list changes; a chapter already in the downloaded list stays there.
        VideoPlayInfo videoPlayInfo = getVideoPlayInfo(progress);
        if (videoPlayInfo != null) {
            DownloadHandler.getInstance().removeDownloadingInfoByParent(videoPlayInfo.getModule(),
                    videoPlayInfo.getParentId(), videoPlayInfo.getKey_id());
        }
        postStatus(DownloadTaskStatus.REMOVE);
    }

    private VideoPlayInfo getVideoPlayInfo(Progress progress) {
        // instanceof is false for null, so a missing extra1 returns null and callers skip the
        // record update.
        if (progress != null && progress.extra1 instanceof VideoPlayInfo) {
            return (VideoPlayInfo) progress.extra1;
        }
        return null;
    }

    private void postStatus(DownloadTaskStatus status) {
        DownloadTaskStatusChangedEvent event = new DownloadTaskStatusChangedEvent();
        event.setDownloadTask(task);
        event.setDownloadTaskStatus(status);
        EventBus.getDefault().post(event);
    }
}
