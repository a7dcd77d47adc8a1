/*
 * Delivers progress callbacks on the main thread. The handler is bound to the main looper, so a
 * START, UPDATE or FINISH message can be sent from any thread and is still handled there.
 * handleMessage takes the ProgressModel from msg.obj and passes its current bytes, total length
 * and done flag to the matching abstract hook. The listener is held only through a weak reference,
 * so once it has been collected the messages meant for it are dropped without a call. Subclasses
 * decide what each hook does with the listener.
 */
package com.renvolio.vt.skzg.common.version.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 描述： 进度条handler
 */
public abstract class ProgressHandler extends Handler {

    /**
     * These are the msg.what codes the switch recognises, so they must stay distinct; any other
     * code goes to the base Handler.
     */
    public static final int START = 2;
    public static final int UPDATE = 1;
    public static final int FINISH = 3;

    private final WeakReference<UIProgressListener> mUIProgressListenerWeakReference;

    public ProgressHandler(UIProgressListener uiProgressListener) {
        // Using the main looper rather than the caller's looper means the hooks always run on the
        // UI thread, even when the handler is built on another thread.
        super(Looper.getMainLooper());
        mUIProgressListenerWeakReference = new WeakReference<>(uiProgressListener);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case UPDATE: {
                // The weak reference is read once per message; null means the listener is gone, so
                // the message is skipped before msg.obj is even cast.
                UIProgressListener uiProgressListener = mUIProgressListenerWeakReference.get();
                if (uiProgressListener != null){
                    // For these three codes msg.obj must be a ProgressModel; any other object
                    // would throw ClassCastException at this cast.
                    ProgressModel progressModel = (ProgressModel) msg.obj;
                    progress(uiProgressListener,progressModel.getCurrentBytes(),
                            progressModel.getContentLength(), progressModel.isDone());
                }
                break;
            }
            case START:{
                UIProgressListener uiProgressListener = mUIProgressListenerWeakReference.get();
                if (uiProgressListener != null){
                    ProgressModel progressModel = (ProgressModel) msg.obj;
                    start(uiProgressListener,progressModel.getCurrentBytes(),
                            progressModel.getContentLength(), progressModel.isDone());
                }

                break;
            }
            case FINISH:{
                UIProgressListener uiProgressListener = mUIProgressListenerWeakReference.get();
                if (uiProgressListener != null){
                    ProgressModel progressModel = (ProgressModel) msg.obj;
                    finish(uiProgressListener,progressModel.getCurrentBytes(),
                            progressModel.getContentLength(), progressModel.isDone());
                }
                break;
            }
            default:
                // Codes other than the three above go to Handler's own handleMessage, which does
                // nothing with them.
                super.handleMessage(msg);
                break;
        }
    }

    public abstract void start(UIProgressListener uiProgressListener,long currentBytes, long contentLength, boolean done);

    public abstract void progress(UIProgressListener uiProgressListener,long currentBytes, long contentLength, boolean done);

    public abstract void finish(UIProgressListener uiProgressListener,long currentBytes, long contentLength, boolean done);
}
