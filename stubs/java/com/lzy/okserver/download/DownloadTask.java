// Stand-in for OkServer 2's download task (com.lzy.okserver.download.DownloadTask): downloads progress.url into
// progress.filePath with OkGo's OkHttpClient, resuming from the bytes on disk with a Range header.
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask implements Runnable {

    private static final long PROGRESS_INTERVAL_MS = 300;

    public Progress progress;

    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean running;
    private boolean pausing;
    private boolean removed;
    private Call call;

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    public DownloadTask extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    /**
     * Stores the record (DownloadManager).
     */
    public DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    /**
     * Listeners are kept by their tag; one per tag.
     */
    public DownloadTask register(DownloadListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.put(listener.tag, listener);
            }
        }
        return this;
    }

    public void unRegister(String tag) {
        synchronized (listeners) {
            listeners.remove(tag);
        }
    }

    /**
     * OkServer throws IllegalStateException when start is called on a task that was not saved
     * first, while this stub saves the record itself and needs no prior save(). Where a FINISH
     * record's file is missing or has another length, this stub downloads it again, whereas
     * OkServer reports an error that asks for restart().
     */
    public void start() {
        synchronized (this) {
            // 已在运行或排队中
            if (running || OkDownload.getInstance().getThreadPool().getQueue().contains(this)) {
                return;
            }
            if (progress.status == Progress.FINISH) {
                File file = new File(progress.filePath);
                if (file.exists() && file.length() == progress.totalSize) {
                    postFinish(file);
                    return;
                }
            }
            pausing = false;
            removed = false;
            progress.status = Progress.WAITING;
        }
        save();
        postStart();
        OkDownload.getInstance().getThreadPool().execute(this);
    }

    public void pause() {
        boolean paused = false;
        synchronized (this) {
            pausing = true;
            boolean dequeued = OkDownload.getInstance().getThreadPool().remove(this);
            if (call != null) {
                call.cancel();
            }
            if (!running && (dequeued || progress.status == Progress.WAITING || progress.status == Progress.LOADING)) {
                progress.status = Progress.PAUSE;
                paused = true;
            }
        }
        if (paused) {
            save();
            postProgress();
        }
    }

    /**
     * Stops the task and forgets it: record deleted, task dropped from OkDownload; the file stays.
     */
    public DownloadTask remove() {
        // OkServer's remove() also keeps the file, and its remove(true) deletes the file too,
        // which this stub does not offer.
        synchronized (this) {
            pausing = true;
            removed = true;
            OkDownload.getInstance().getThreadPool().remove(this);
            if (call != null) {
                call.cancel();
            }
            progress.status = Progress.NONE;
        }
        DownloadManager.getInstance().delete(progress.tag);
        OkDownload.getInstance().getTaskMap().remove(progress.tag);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners()) {
                    listener.onRemove(progress);
                }
                synchronized (listeners) {
                    listeners.clear();
                }
            }
        });
        return this;
    }

    @Override
    public void run() {
        synchronized (this) {
            if (pausing) {
                return;
            }
            running = true;
            progress.status = Progress.LOADING;
        }
        File file = new File(progress.filePath);
        Response response = null;
        FileOutputStream out = null;
        try {
            long start = file.exists() ? file.length() : 0;
            if (start > 0 && start == progress.totalSize) {
                progress.currentSize = start;
                finish(file);
                return;
            }
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            Request.Builder builder = new Request.Builder().url(progress.url).tag(progress.tag);
            if (start > 0) {
                builder.header("Range", "bytes=" + start + "-");
            }
            Call c = OkGo.getInstance().getOkHttpClient().newCall(builder.build());
            synchronized (this) {
                call = c;
                if (pausing) {
                    c.cancel();
                }
            }
            response = c.execute();
            int code = response.code();
            boolean append;
            if (code == 206) {
                append = true;
            } else if (code == 416 && start > 0 && start == progress.totalSize) {
                // 已全部在本地
                progress.currentSize = start;
                finish(file);
                return;
            } else if (response.isSuccessful()) {
                append = false;
                start = 0;
            } else {
                throw new IOException("HTTP " + code);
            }
            ResponseBody body = response.body();
            long length = body.contentLength();
            progress.totalSize = length < 0 ? -1 : start + length;
            progress.currentSize = start;
            out = new FileOutputStream(file, append);
            InputStream in = body.byteStream();
            byte[] buffer = new byte[8192];
            long lastPost = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                progress.currentSize += len;
                progress.fraction = progress.totalSize > 0 ? (float) progress.currentSize / progress.totalSize : 0;
                long now = System.currentTimeMillis();
                if (now - lastPost >= PROGRESS_INTERVAL_MS) {
                    lastPost = now;
                    postProgress();
                }
            }
            out.close();
            out = null;
            if (progress.totalSize < 0) {
                progress.totalSize = progress.currentSize;
            }
            if (progress.currentSize < progress.totalSize) {
                throw new IOException("unexpected end of stream");
            }
            finish(file);
        } catch (IOException e) {
            e.printStackTrace();
            boolean paused;
            synchronized (this) {
                if (removed) {
                    return;
                }
                paused = pausing;
                // OkServer also puts the exception into progress.exception for onError to read,
                // but this stub's Progress keeps no exception.
                progress.status = paused ? Progress.PAUSE : Progress.ERROR;
            }
            save();
            if (paused) {
                postProgress();
            } else {
                postError();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (response != null) {
                response.close();
            }
            synchronized (this) {
                call = null;
                running = false;
            }
        }
    }

    private void finish(File file) {
        synchronized (this) {
            if (removed) {
                return;
            }
            progress.status = Progress.FINISH;
            progress.fraction = 1;
        }
        save();
        postFinish(file);
    }

    private List<DownloadListener> listeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners.values());
        }
    }

    private void postStart() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners()) {
                    listener.onStart(progress);
                }
            }
        });
    }

    private void postProgress() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners()) {
                    listener.onProgress(progress);
                }
            }
        });
    }

    private void postError() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners()) {
                    listener.onError(progress);
                }
            }
        });
    }

    private void postFinish(final File file) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners()) {
                    listener.onFinish(file, progress);
                }
            }
        });
    }
}
