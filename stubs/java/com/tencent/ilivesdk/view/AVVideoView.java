// Stand-in for the iLive video window (com.tencent.ilivesdk.view.AVVideoView): one of AVRootView's ten windows;
// position and size go to its layout params, it can be dragged, and taps reach the gesture listener. Nothing is rendered.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class AVVideoView extends BaseVideoView {

    /**
     * Render modes and rotate are only stored; the real view applies them to the video it draws.
     */
    private BaseRenderMode sameDirectionRenderMode = BaseRenderMode.SCALE_TO_FIT;
    private BaseRenderMode diffDirectionRenderMode = BaseRenderMode.SCALE_TO_FIT;
    private boolean rotate;
    private boolean dragable;
    private GestureDetector gestureDetector;
    private float lastX, lastY;

    public AVVideoView(Context context) {
        super(context);
    }

    public void setPosWidth(int width) {
        FrameLayout.LayoutParams lp = params();
        lp.width = width;
        setLayoutParams(lp);
    }

    public void setPosHeight(int height) {
        FrameLayout.LayoutParams lp = params();
        lp.height = height;
        setLayoutParams(lp);
    }

    public void setPosLeft(int left) {
        FrameLayout.LayoutParams lp = params();
        lp.leftMargin = left;
        setLayoutParams(lp);
    }

    public void setSameDirectionRenderMode(BaseRenderMode mode) {
        sameDirectionRenderMode = mode;
    }

    public void setDiffDirectionRenderMode(BaseRenderMode mode) {
        diffDirectionRenderMode = mode;
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    public void setDragable(boolean dragable) {
        this.dragable = dragable;
    }

    public void setGestureListener(GestureDetector.SimpleOnGestureListener listener) {
        gestureDetector = listener == null ? null : new GestureDetector(getContext(), listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 拖动小窗
                if (dragable) {
                    setTranslationX(getTranslationX() + event.getRawX() - lastX);
                    setTranslationY(getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
        }
        return gestureDetector != null || dragable || super.onTouchEvent(event);
    }

    private FrameLayout.LayoutParams params() {
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            return (FrameLayout.LayoutParams) getLayoutParams();
        }
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }
}
