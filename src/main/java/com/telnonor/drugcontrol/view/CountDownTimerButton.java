/*
 * Disables the button for 60 seconds, showing the seconds left, then restores its earlier text and
 * enables it again.
 */
package com.telnonor.drugcontrol.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取验证码倒计时按钮
 */
public class CountDownTimerButton extends Button {
    private static final int SECONDS = 60;
    private CharSequence text;

    public CountDownTimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始倒计时: 不可点击, 显示剩余秒数, 结束后恢复
     */
    public void startCountDown() {
        // Saved before the first tick replaces the text.
        text = getText();
        setEnabled(false);
        new CountDownTimer(SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 59,001 ms left shows "60s" and 1 ms shows "1s".
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                setText(text);
                setEnabled(true);
            }
        }.start();
    }
}
