/*
 * A button that, once beginTimer is called, disables itself and shows the remaining seconds for 60
 * seconds. When the timer finishes, or when cancel is called, it restores the text captured at
 * construction and enables itself again. The timer field holds the running CountDownTimer and is
 * null when idle, which is how cancel knows there is something to undo.
 */
package com.renvolio.vt.skzg.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * 获取验证码按钮：beginTimer() 后 60 秒倒计时，期间不可点击并显示剩余秒数，结束后恢复原文字。
 */
public class CountDownButton extends AppCompatButton {

    private static final long TOTAL_TIME = 60 * 1000;

    private CharSequence originalText;  // XML 中设置的文字
    private CountDownTimer timer;

    public CountDownButton(Context context) {
        this(context, null);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured once, so changing the text later in code is lost when the countdown ends.
        originalText = getText();
    }

    /**
     * 开始倒计时
     */
    public void beginTimer() {
        // Restarting cancels the old timer first, so two timers never write to the label at once.
        if (timer != null)
            timer.cancel();
        setEnabled(false);
        timer = new CountDownTimer(TOTAL_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 59,400 ms left gives (59400 + 999) / 1000 = 60 and the label reads
                // "60s" instead of "59s".
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                timer = null;
                setText(originalText);
                setEnabled(true);
            }
        };
        timer.start();
    }

    /**
     * 取消倒计时，恢复按钮
     */
    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            setText(originalText);
            setEnabled(true);
        }
    }
}
