package com.renvolio.vt.skzg.common.version.download;

/**
 * 描述： 进度条监听
 */
public interface ProgressListener {
    /**
     * 回调进度
     * @param currentBytes  当前已上传或者已下载的字节
     * @param contentLength 总字节
     * @param done 是否下载或上传完毕
     */
    void onProgress(long currentBytes, long contentLength, boolean done);
}
