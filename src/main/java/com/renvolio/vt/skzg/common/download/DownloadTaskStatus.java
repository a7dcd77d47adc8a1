package com.renvolio.vt.skzg.common.download;

/**
 * 下载任务状态（随DownloadTaskStatusChangedEvent发出）
 */
public enum DownloadTaskStatus {
    /**
     * These follow the listener callbacks. PROGRESS repeats for every update.
     */
    START,      //开始
    PROGRESS,   //下载中
    ERROR,      //出错/暂停
    FINISH,     //完成
    REMOVE      //已删除
}
