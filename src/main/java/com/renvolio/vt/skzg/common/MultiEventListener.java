/*
 * Turns taps on a view into a single-click or a double-click callback. A tap is a down/up pair
 * whose up point lies within 5 px of the down point. The first tap schedules a decision 250 ms
 * later, a second tap within that window only sets isDoubleClicked, and the delayed runnable fires
 * one callback and clears both flags.
 */
package com.renvolio.vt.skzg.common;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public abstract class MultiEventListener implements View.OnTouchListener {

    private float downX;
    private float downY;

    private int interval = 250;

    private boolean isClicked = false;
    private boolean isDoubleClicked = false;

    private Handler eventHandler = new Handler();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning true claims the gesture, so the view goes on to deliver the matching
                // ACTION_UP.
                return true;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                // Example: taps at 0 ms and 180 ms give one onDoubleClick at 250 ms; a tap at 300
                // ms starts a new cycle.
                if (Math.abs(upX - downX) < 5 && Math.abs(upY - downY) < 5) {
                    if (isClicked && isDoubleClicked) {
                        break;
                    }
                    if (isClicked) {
                        isDoubleClicked = true;
                        break;
                    }
                    isClicked = true;
                    eventHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDoubleClicked) {
                                onDoubleClick();
                            } else {
                                onSingleClick();
                            }
                            isClicked = false;
                            isDoubleClicked = false;
                        }
                    }, interval);
                }
                break;
            default:
                break;
        }
        return false;
    }

    public abstract void onSingleClick();

    public abstract void onDoubleClick();
}
