/*
 * Shows a half-transparent overlay with a round centred label that counts milliseconds down on a
 * background thread. show makes it visible, keeps the listener and starts a CountdownThread. The
 * thread wakes every 5ms, posts the remaining time to the label at most once per 100ms, and when
 * time is up posts the timeout callback and reset to the UI thread. reset hides the view, drops
 * the listener and stops the thread. The countdownThread field is read by posted runnables, which
 * is how a replaced thread's timeout is ignored.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.LxUtil;
import unnamed.ViewFactory;

/** 倒计时弹出框 */
public class lxStopTimsView extends FrameLayout {
    private static final String TAG = "lxStopTimsView";

    private Context context = null;
    private TextView timerText = null;

    private TimeoutListener listener = null;
    /**
     * Set by show and cleared by reset; isRunning only reports it.
     */
    private boolean running = false;

    private CountdownThread countdownThread = null;

    // 回调接口
    public interface TimeoutListener {
        // 时间到
        public void onTimeout(lxStopTimsView view);
    }

    // 线程
    public class CountdownThread extends Thread {
        /**
         * Written by stopCountdown on the UI thread; the loop also ends when the interrupt breaks
         * the sleep.
         */
        public boolean stopRequested = false;
        private int remaining = 0;

        public CountdownThread(int remaining) {
            this.remaining = remaining;
        }

        @Override
        public void run() {
            // Starting at 0 makes the first pass post a label update straight away.
            long lastPostTime = 0;
            // The start time is taken after the first 5ms sleep, so the count runs from that
            // moment, not from start().
            long startTime = 0;
            while (!stopRequested) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
                long now = System.currentTimeMillis();
                if (startTime == 0) {
                    startTime = now;
                }
                // With remaining 3000 and 1200ms elapsed this is 1800, which the label shows as
                // "1800".
                long remainingMs = remaining - (now - startTime);
                // At or past zero, one timeout runnable is posted and the loop ends, so the thread
                // finishes by itself.
                if (remainingMs <= 0) {
                    // 时间到
                    lxStopTimsView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            // A countdown replaced by reset and show no longer reports.
                            if (countdownThread != CountdownThread.this) return;
                            if (listener != null) {
                                listener.onTimeout(lxStopTimsView.this);
                            }
                            reset();
                        }
                    });
                    break;
                } else if (now - lastPostTime > 1000 / 10) {
                    // 1000 / 10 limits label updates to one per 100ms, fewer than the 5ms loop
                    // would make.
                    lastPostTime = now;
                    final long finalRemainingMs = remainingMs;
                    lxStopTimsView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            // The label shows raw milliseconds, not seconds.
                            timerText.setText(finalRemainingMs + "");
                        }
                    });
                }
            }

        }
    }

    // 构造函数
    public lxStopTimsView(Context context) {
        super(context);
        this.init(context);
    }

    public lxStopTimsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public lxStopTimsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    public void init(Context context) {
        this.setBackgroundColor(0x80000000);
        this.context = context;

        this.timerText = ViewFactory.createColorTextView(this.context, this, null, 0xFFFFFFFF, 0, null);

        // 拦截触摸事件
        this.setClickable(true);
        // Starts hidden with no thread; with setClickable above, the overlay eats taps while shown
        // so they don't reach views beneath it.
        this.reset();
    }

    // 重写方法
    //------------------------------------------------------------------------------------------
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width <= 0 || params.height <= 0) {
            return;
        }
        float width = params.width;
        float height = params.height;
        // The label is a centred square: for 800x600 it is 360px, placed at (220, 120), with 144px
        // text and a 180px radius that makes it a circle.
        float size = Math.min(width, height) * 0.6f;
        ViewFactory.setViewFrame((width - size) / 2.0f, (height - size) / 2.0f, size, size, this.timerText);
        LxUtil.setRoundRectBackground(0x30999999, (int) (size * 0.03f), 0xFFFF0000, size / 2.0f, this.timerText);
        timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.4f);
    }

    //------------------------------------------------------------------------------------------

    // 移除计时器
    private void stopCountdown() {
        if (this.countdownThread != null) {
            // interrupt wakes the sleeping thread so it returns at once, and clearing the field
            // marks any timeout it already posted as stale.
            this.countdownThread.stopRequested = true;
            this.countdownThread.interrupt();
            this.countdownThread = null;
        }
    }

    // 开启计时器
    private void startCountdown(int msec) {
        // Only starts when no thread is running and msec is positive; a second show without reset
        // keeps the first count but swaps in the new listener, and msec <= 0 leaves the overlay
        // shown until reset.
        if (this.countdownThread == null && msec > 0) {
            this.countdownThread = new CountdownThread(msec);
            this.countdownThread.start();
        }
    }

    // 消失
    public void reset() {
        // A timeout already posted but run after this finds its countdown replaced or the listener
        // null and skips the callback.
        this.listener = null;
        this.setVisibility(GONE);
        this.running = false;
        this.stopCountdown();
    }

    // 正在运行
    public boolean isRunning() {
        return this.running;
    }

    // 显示
    public void show(int timeout, TimeoutListener listener) {
        // Visibility, running flag and listener are set before the thread starts, so an early
        // timeout finds them in place.
        this.setVisibility(VISIBLE);
        this.running = true;
        this.listener = listener;
        this.startCountdown(timeout);
    }

}
