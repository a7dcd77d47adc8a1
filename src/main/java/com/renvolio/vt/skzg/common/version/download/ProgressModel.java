/*
 * Holds one progress snapshot: bytes moved so far, the total byte count, and whether the transfer
 * has finished. All three are set once in the constructor and only read afterwards.
 */
package com.renvolio.vt.skzg.common.version.download;

/**
 * 描述： 进度信息，由UIProgressListener放进Message.obj交给ProgressHandler
 */
public class ProgressModel {

    private long currentBytes;  //当前已上传或者已下载的字节
    private long contentLength; //总字节
    private boolean done;       //是否下载或上传完毕

    public ProgressModel(long currentBytes, long contentLength, boolean done) {
        this.currentBytes = currentBytes;
        this.contentLength = contentLength;
        this.done = done;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getContentLength() {
        return contentLength;
    }

    public boolean isDone() {
        return done;
    }
}
