/*
 * A round image that spins at a steady speed, one turn every 20 seconds. play starts an endless
 * linear rotation from the current angle, pause cancels it and leaves the view at the angle it
 * reached, and detaching from the window pauses it. rotateAnimator is null whenever the image is
 * not spinning.
 */
package com.renvolio.vt.skzg.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.renvolio.vt.skzg.view.shape_imgview.CustomShapeImageView;

/**
 * 圆形封面，播放时匀速旋转：play() 从当前角度继续转，pause() 停在当前角度。
 */
public class RotateRoundImage extends CustomShapeImageView {

    private static final long ROUND_DURATION = 20 * 1000;  // 转一圈的时间

    private ObjectAnimator rotateAnimator;

    public RotateRoundImage(Context context) {
        super(context);
    }

    public RotateRoundImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void play() {
        // A second play while spinning is ignored, so the animation does not jump back to its
        // start.
        if (rotateAnimator != null && rotateAnimator.isRunning())
            return;
        // Starts from the current angle: a rotation of 370 gives 10, and the image turns from 10
        // to 370 on each repeat.
        float start = getRotation() % 360;
        rotateAnimator = ObjectAnimator.ofFloat(this, View.ROTATION, start, start + 360);
        rotateAnimator.setDuration(ROUND_DURATION);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.start();
    }

    public void pause() {
        if (rotateAnimator != null) {
            // Cancel leaves ROTATION at its current value, which is the angle the next play starts
            // from.
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animator when the view leaves the window.
        pause();
        super.onDetachedFromWindow();
    }
}
