/*
 * Shows 剩余： followed by a formatted duration, refreshed on each tick of an Android CountDownTimer.
 * startCountDown only builds the timer; it runs after restart, and cancel or detaching from the
 * window stops it.
 */
package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CountDownText extends AppCompatTextView {
    private CountDownTimer timer;

    public CountDownText(Context context) {
        super(context);
    }

    public CountDownText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * time and interval are in milliseconds; mode 1 keeps seconds for times of an hour or more.
     */
    public void startCountDown(long time, long interval, final int mode) {
        timer = new CountDownTimer(time, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                long first = System.currentTimeMillis();

                long second = System.currentTimeMillis();

                // Both readings are taken back to back, so result is about millisUntilFinished.
                long result = Math.abs(first - second + millisUntilFinished);

                CountDownText.this.setText("剩余：" + CountDownText.this.formatTime(result, 4, mode));
            }

            @Override
            public void onFinish() {

            }
        };
    }

    /**
     * Cancel then start runs the countdown again from its full duration.
     */
    public void restart() {
        if (timer != null) {
            timer.cancel();

            timer.start();
        }
    }

    public void cancel() {
        if (timer != null) timer.cancel();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        cancel();
    }

    private String formatTime(long time, int length, int mode) {
        // end is how many units, counted from days, are printed: 4 stops at seconds, 2 at hours.
        if (time < 0L || length <= 0) return null;

        int end;

        if (time < 60 * 60 * 1000) { // 小于1小时
            end = 4;
        } else if (mode == 1) { // 精确到秒
            end = 4;
        } else { // 精确到小时
            end = 2;
        }

        end = Math.min(end, 5);

        String[] unitArray = {"天", "小时", "分钟", "秒", "毫秒"};

        if (time == 0L) return "0" + unitArray[end - 1]; // 如果时间为0，则默认按照最小单位输出

        StringBuilder builder = new StringBuilder();

        int[] unitValues = {24 * 60 * 60 * 1000, 60 * 60 * 1000, 60 * 1000, 1000, 1};

        // Zero units are skipped: 3,725,000 ms prints 1小时2分钟5秒 in mode 1 but 1小时 otherwise, and a
        // positive time under one second gives an empty string.
        for (int i = 0; i < end; i++) {
            if (time >= unitValues[i]) {
                long value = time / unitValues[i];

                time = time - unitValues[i] * value;

                builder.append(value).append(unitArray[i]);
            }
        }

        return builder.toString();
    }
}
