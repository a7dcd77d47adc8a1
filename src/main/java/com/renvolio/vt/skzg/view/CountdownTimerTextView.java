/*
 * A text view that counts down and shows the remaining time as mm:ss. initTime sets and shows a
 * total, reStart runs a CountDownTimer from whatever time is left, and onPause cancels it while
 * keeping remainTime. Because remainTime is updated on every tick, a pause followed by reStart
 * resumes close to where it stopped. Once the timer finishes, the listener is called after zero is
 * shown.
 */
package com.renvolio.vt.skzg.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * 倒计时文本，显示剩余时间 mm:ss。initTime 设总时长，reStart 开始（或继续），onPause 暂停。
 */
public class CountdownTimerTextView extends AppCompatTextView {

    /**
     * Written by initTime, by each tick and by onFinish; reStart reads it as the new timer's
     * length.
     */
    private long remainTime;    // 剩余毫秒
    private CountDownTimer timer;
    private OnTimeCompleteListener onTimeCompleteListener;

    public interface OnTimeCompleteListener {
        void onTimeComplete();
    }

    public CountdownTimerTextView(Context context) {
        super(context);
    }

    public CountdownTimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTimeCompleteListener(OnTimeCompleteListener listener) {
        this.onTimeCompleteListener = listener;
    }

    public void initTime(long millis) {
        // The running timer is stopped first so that its ticks cannot overwrite the new total.
        onPause();
        remainTime = millis;
        showTime(remainTime);
    }

    public void reStart() {
        onPause();
        // A CountDownTimer cannot be resumed, so each start builds a new one from the time left.
        timer = new CountDownTimer(remainTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainTime = millisUntilFinished;
                showTime(remainTime);
            }

            @Override
            public void onFinish() {
                timer = null;
                remainTime = 0;
                showTime(0);
                if (onTimeCompleteListener != null)
                    onTimeCompleteListener.onTimeComplete();
            }
        };
        timer.start();
    }

    public void onPause() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void showTime(long millis) {
        // Rounds up to whole seconds: 125,300 ms gives 126 s, shown as "02:06"; more than 99
        // minutes prints three minute digits.
        long seconds = (millis + 999) / 1000;
        setText(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
    }
}
