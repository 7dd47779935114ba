/*
 * A splash screen that opens the login screen after at least 1500 ms from its creation. A
 * background thread sleeps for the rest of that time, then waits until the screen is back in the
 * foreground. It then starts the login activity on the UI thread and finishes itself. onDestroy
 * stops the thread so the login screen is not started.
 */
package com.activity;

import android.content.Intent;
import android.os.Bundle;

import com.activity.login.ActLogin;

public class ActStart extends ActBasic {
    private static final String TAG = "ActStart";
    private SplashThread splashThread = null;
    /**
     * volatile because the UI thread writes it in onPause and onPostResume while the splash thread
     * reads it in a loop.
     */
    private volatile boolean resumed = true;
    private static final long SPLASH_DURATION_MS = 1500L;
    /** When this screen was made; the time its start took comes off the delay. */
    private final long createdMs = System.currentTimeMillis();

    private long measureElapsedTime() {
        return System.currentTimeMillis() - createdMs;
    }

    private void startSplashThread() {
        if (splashThread == null) {
            splashThread = new SplashThread();
            splashThread.start();
        }
    }

    private void stopSplashThread() {
        if (splashThread != null) {
            splashThread.interrupted = true;
            splashThread.interrupt();
            splashThread = null;
        }
    }

    public class SplashThread extends Thread {
        public boolean interrupted = false;

        @Override
        public void run() {
            long elapsed = measureElapsedTime();
            // The start time counts toward the delay: with 400 ms already elapsed the thread
            // sleeps 1100 ms, and after 1500 ms or more it does not sleep.
            long remainingMs = elapsed <= SPLASH_DURATION_MS ? SPLASH_DURATION_MS - elapsed : 0L;
            if (remainingMs > 0L) {
                try {
                    Thread.sleep(remainingMs);
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }

            // 等待页面回到前台
            while (!resumed) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    interrupted = true;
                    break;
                }
            }

            // Set by stopSplashThread or by an interrupt during sleep; in that case the login
            // screen is not opened.
            if (!interrupted) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ActStart.this, ActLogin.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();// 关闭闪屏页面
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the base setup already sees this screen's tag.
        pageTag = TAG;
        super.onCreate(savedInstanceState);
        startSplashThread();
    }

    @Override
    public void onDestroy() {
        stopSplashThread();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        this.resumed = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
