// Stand-in for OkServer 2 (com.lzy.okserver.OkDownload): download tasks by tag, run on a small thread pool through OkGo's OkHttpClient.
package com.lzy.okserver;

import android.os.Environment;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OkDownload {

    private static OkDownload instance;

    private String folder;
    private final ThreadPoolExecutor threadPool;
    private final Map<String, DownloadTask> taskMap = new ConcurrentHashMap<>();

    private OkDownload() {
        folder = Environment.getExternalStorageDirectory() + File.separator + "download" + File.separator;
        // 同时下载数 = corePoolSize（队列无界，不会超出）
        threadPool = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "OkDownload");
                thread.setDaemon(true);
                return thread;
            }
        });
        threadPool.allowCoreThreadTimeOut(true);
    }

    public static synchronized OkDownload getInstance() {
        if (instance == null) {
            instance = new OkDownload();
        }
        return instance;
    }

    /**
     * Folder that new tasks download into.
     */
    public OkDownload setFolder(String folder) {
        this.folder = folder;
        return this;
    }

    /**
     * This returns the executor itself. OkServer instead returns its own DownloadThreadPool
     * wrapper, through which the pool size can also be changed.
     */
    public ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }

    public Map<String, DownloadTask> getTaskMap() {
        return taskMap;
    }

    /**
     * The task of tag: the one already known, else one made from its stored record, else a new one
     * downloading url into folder/fileName.
     */
    public static DownloadTask request(String tag, String url, String fileName) {
        // OkServer's request takes a tag and an OkGo Request that the caller builds. This stub
        // takes a plain url and file name, and the task later sends a bare GET for them.
        OkDownload okDownload = getInstance();
        DownloadTask task = okDownload.taskMap.get(tag);
        if (task == null) {
            Progress progress = DownloadManager.getInstance().queryOne("tag=?", new String[]{tag});
            if (progress == null) {
                progress = new Progress();
                progress.tag = tag;
                progress.url = url;
                progress.filePath = new File(okDownload.folder, fileName).getAbsolutePath();
            }
            task = new DownloadTask(progress);
            okDownload.taskMap.put(tag, task);
        }
        return task;
    }

    /**
     * Tasks for stored records (the known task where there is one).
     */
    public static List<DownloadTask> restore(List<Progress> progressList) {
        OkDownload okDownload = getInstance();
        List<DownloadTask> tasks = new ArrayList<>();
        for (Progress progress : progressList) {
            DownloadTask task = okDownload.taskMap.get(progress.tag);
            if (task == null) {
                task = new DownloadTask(progress);
                okDownload.taskMap.put(progress.tag, task);
            }
            tasks.add(task);
        }
        return tasks;
    }
}
