// Stand-in for OkGo 3's download record (com.lzy.okgo.model.Progress): the state of one download, stored by DownloadManager.
package com.lzy.okgo.model;

import java.io.Serializable;

public class Progress implements Serializable {

    // 下载状态
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    /**
     * OkGo's Progress also keeps folder, fileName, priority and date.
     */
    public String tag;
    public String url;
    public String filePath;     // folder/fileName
    public long totalSize = -1; // -1 while unknown
    public long currentSize;
    public float fraction;      // 0..1
    public int status = NONE;
    public Serializable extra1;

    @Override
    public String toString() {
        return "Progress{tag=" + tag + ", url=" + url + ", filePath=" + filePath + ", status=" + status
                + ", currentSize=" + currentSize + ", totalSize=" + totalSize + ", fraction=" + fraction + "}";
    }
}
