/*
 * Pairs a DownloadTask from the okserver library with a DownloadTaskStatus. The class has only the
 * default constructor, so both fields stay null until the sender calls the setters, and a receiver
 * can see null for any setter that was skipped.
 */
package com.renvolio.vt.skzg.event;

import com.renvolio.vt.skzg.common.download.DownloadTaskStatus;
import com.lzy.okserver.download.DownloadTask;

public class DownloadTaskStatusChangedEvent {
    private DownloadTask downloadTask;
    private DownloadTaskStatus downloadTaskStatus;

    public DownloadTask getDownloadTask() {
        return downloadTask;
    }

    public void setDownloadTask(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    public DownloadTaskStatus getDownloadTaskStatus() {
        return downloadTaskStatus;
    }

    public void setDownloadTaskStatus(DownloadTaskStatus downloadTaskStatus) {
        this.downloadTaskStatus = downloadTaskStatus;
    }
}
