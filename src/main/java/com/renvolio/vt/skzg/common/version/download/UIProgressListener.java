/*
 * Turns a progress callback that may arrive on any thread into ordered UI callbacks on the main
 * thread. Each onProgress call posts messages to a private UIHandler, which routes them back to
 * this object's onUIStart, onUIProgress and onUIFinish. The first call also posts START ahead of
 * its UPDATE, and a call with done set posts FINISH after its UPDATE. For calls (0,100,false),
 * (50,100,false) and (100,100,true), the main thread receives START, UPDATE, UPDATE, UPDATE and
 * then FINISH.
 */
package com.renvolio.vt.skzg.common.version.download;

import android.os.Handler;
import android.os.Message;

/**
 * 描述： 进度条监听
 */

public abstract class UIProgressListener implements ProgressListener {

    private final Handler mHandler;
    /**
     * Set by the first onProgress and never cleared, so an instance reports START only once, even
     * if it is reused for a later transfer.
     */
    private boolean isStarted = false;

    public UIProgressListener(){
        // UIHandler keeps only a weak reference back to this listener, so the pending messages do
        // not keep it alive.
        mHandler = new UIHandler(this);
    }

    @Override
    public void onProgress(long currentBytes, long contentLength, boolean done) {
        if (!isStarted){
            isStarted = true;
            Message msg = Message.obtain();
            // Each message gets its own ProgressModel because the handler reads msg.obj later,
            // after this call has returned.
            msg.obj = new ProgressModel(currentBytes,contentLength,done);
            msg.what = ProgressHandler.START;
            // All three messages go through the same handler in order, so START is delivered
            // before the UPDATE that is posted right after it.
            mHandler.sendMessage(msg);//开始
        }
        Message msg = Message.obtain();
        msg.obj = new ProgressModel(currentBytes,contentLength,done);
        msg.what = ProgressHandler.UPDATE;
        mHandler.sendMessage(msg);//发去进度消息
        // FINISH is sent only for a call with done true, and always after that call's UPDATE.
        if (done){
            Message message = Message.obtain();
            message.obj = new ProgressModel(currentBytes,contentLength,done);
            message.what = ProgressHandler.FINISH;
            mHandler.sendMessage(message);//发去完成的消息,
        }
    }

    /**
     * 开始
     * @param currentBytes
     * @param contentLength
     * @param done
     */
    public void onUIStart(long currentBytes, long contentLength, boolean done){}

    /**
     * This is the only callback subclasses must supply; the start and finish hooks default to
     * doing nothing.
     */
    public abstract void onUIProgress(long currentBytes, long contentLength, boolean done);

    /**
     * 结束
     * @param currentBytes
     * @param contentLength
     * @param done
     */
    public void onUIFinish(long currentBytes, long contentLength, boolean done){}

    /**
     * Handler
     */
    private static class UIHandler extends ProgressHandler{

        public UIHandler(UIProgressListener uiProgressListener) {
            super(uiProgressListener);
        }

        @Override
        public void start(UIProgressListener uiProgressListener,long currentBytes, long contentLength, boolean done) {
            // When this is reached from handleMessage the listener has already been checked for
            // null, so this check only matters for other callers.
            if (uiProgressListener!=null){
                uiProgressListener.onUIStart(currentBytes,contentLength,done);
            }
        }

        @Override
        public void progress(UIProgressListener uiProgressListener,long currentBytes, long contentLength, boolean done) {
            if (uiProgressListener!=null){
                uiProgressListener.onUIProgress(currentBytes,contentLength,done);
            }
        }

        @Override
        public void finish(UIProgressListener uiProgressListener,long currentBytes, long contentLength, boolean done) {
            if (uiProgressListener!=null){
                uiProgressListener.onUIFinish(currentBytes,contentLength,done);
            }
        }
    }
}
