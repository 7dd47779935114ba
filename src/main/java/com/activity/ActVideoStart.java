/*
 * Plays a bundled intro video full screen, then opens ActCtrl and finishes itself. onCreate puts a
 * SurfaceView inside mainView, creates the MediaPlayer and prepares the video asynchronously;
 * surfaceCreated hands the surface to the player, and onPrepared sizes the view and starts
 * playback. Either playback completion or an 8-second handler timeout launches ActCtrl, and the
 * completion path cancels the timeout so only one launch happens. A failure while configuring the
 * player is only logged, leaving the timeout as the way out. onDestroy cancels the timeout and
 * releases the player.
 */
package com.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.activity.ctrl.ActCtrl;
import com.mjx.hyper4wd.R;

import unnamed.LxUtil;
import unnamed.ViewFactory;
import unnamed.Logger;

public class ActVideoStart extends ActBasic implements SurfaceHolder.Callback {
    private static final String TAG = "ActStart";
    /**
     * Timeout in milliseconds, shared by the handler fallback and SplashWaitThread.
     */
    private static final long DISPLAY_MILLIS = 8000;

    private Handler handler = new Handler();
    private SplashWaitThread waitThread = null;

    private long measureElapsedMillis() {
        long begin = System.currentTimeMillis();
        long end = System.currentTimeMillis();
        return end - begin;
    }

    private void startWaitThread() {
        if (waitThread == null) {
            waitThread = new SplashWaitThread();
            waitThread.start();
        }
    }

    private void stopWaitThread() {
        if (waitThread != null) {
            waitThread.cancelled = true;
            waitThread.interrupt();
            waitThread = null;
        }
    }

    @Override
    public void onSizeChanged(float width, float height) {

        ViewFactory.setViewFrame(0,0,width, height,mainView);
        Logger.log(TAG,"onSetLayout: %.0f %.0f", width, height);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageTag = TAG;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_start);


        mainView = findViewById(R.id.act_main_view);

        surfaceView = new SurfaceView(this);
        mainView.addView(surfaceView);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setKeepScreenOn(true);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        //视频准备完成后按16:9铺满屏幕并开始播放
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Taking max and min of the screen sides treats the screen as landscape whatever
                // orientation it reports.
                float width=Math.max(getScreenWidth(),getScreenHeight());
                float height=Math.min(getScreenWidth(),getScreenHeight());

                // The surface keeps 16:9 and covers the screen, overflowing on one axis. For a
                // 2340x1080 screen, 1080*16/9 = 1920 < 2340, so height becomes 2340*9/16 = 1316.25
                // and the y offset is (1080-1316.25)/2 = -118.1, cropping top and bottom equally.
                // For 1920x1080 the else branch keeps 1920x1080 at offset 0.
                if (height * (16f / 9f) < width) {
                    height = width * (9f / 16f);
                } else {
                    width = height * (16f / 9f);
                }

                //定位
                ViewFactory.setViewFrame((Math.max(getScreenWidth(),getScreenHeight())-width)/2f,(Math.min(getScreenWidth(),getScreenHeight())-height)/2f,width, height,surfaceView);
                Logger.log(TAG,"播放开始:" + (mp.isPlaying() ? 1 : 0));
                if(!mp.isPlaying())
                    mp.start();
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                Logger.log(TAG,"播放结束");
                // Without this the pending timeout would start ActCtrl a second time after this
                // launch.
                handler.removeCallbacks(finishRunnable);
                LxUtil.startActivityNewTask(ActVideoStart.this, ActCtrl.class, null);
                finish();
            }
        });


        try {
            String path="android.resource://"+this.getPackageName()+"/" + R.raw.game_start_2;

            mediaPlayer.setDataSource(this,Uri.parse(path));
            mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            mediaPlayer.setLooping(false);
            // Returns at once; onPrepared runs later, and the video shows only after
            // surfaceCreated has set the display.
            mediaPlayer.prepareAsync();
            Logger.log(TAG,"mMdPlayer.prepare()");

        } catch (Exception ex) {
            String msg = "视频播放配置异常:" + ex.getLocalizedMessage();
            Logger.error(TAG, msg);
        }

        // Fallback so the page leaves even if the video never prepares, stalls or the setup above
        // threw.
        handler.postDelayed(finishRunnable, DISPLAY_MILLIS); // 超时后跳转到控制页面

    }


    private final Runnable finishRunnable = new Runnable() {
        public void run() {
            LxUtil.startActivityNewTask(ActVideoStart.this, ActCtrl.class, null);
            finish();
        }
    };


    private ViewGroup mainView = null;

    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    private MediaPlayer mediaPlayer = null;





    @Override
    public void onDestroy() {
        // Stops the timeout from launching ActCtrl after this activity is gone.
        handler.removeCallbacks(finishRunnable);

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // Releasing frees the decoder; the field is nulled so later checks here skip the
            // player.
            mediaPlayer.release();
            mediaPlayer = null;
        }

        super.onDestroy();
    }

    /**
     * Set to false on pause and true after resume, on the UI thread; SplashWaitThread polls it
     * from its own thread.
     */
    private boolean resumed = true;

    @Override
    public void onPause() {
        this.resumed = false;
        super.onPause();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        this.resumed = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }




    /**
     * Sleeps out the rest of DISPLAY_MILLIS, then polls every 2 ms until the page is back in the
     * foreground, then posts the ActCtrl launch to the UI thread. stopWaitThread sets cancelled
     * and interrupts, so either flag or interrupt suppresses the launch.
     */
    public class SplashWaitThread extends Thread {
        public boolean cancelled = false;
        public void run() {
            long elapsed = measureElapsedMillis();

            long shouldWaitMills = 0;
            // If the elapsed time already exceeds DISPLAY_MILLIS the wait stays 0 rather than
            // going negative.
            if (elapsed <= DISPLAY_MILLIS) {
                shouldWaitMills = (DISPLAY_MILLIS - elapsed);
            }
            if (shouldWaitMills > 0) {
                try {
                    Thread.sleep(shouldWaitMills);
                } catch (InterruptedException e) {
                    this.cancelled = true;
                }
            }
            //等待页面回到前台
            while(resumed==false){
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    this.cancelled = true;
                    break;
                }

            }


            // cancelled is set by an interrupt during either wait or by stopWaitThread; only an
            // uncancelled thread navigates.
            if (!this.cancelled) {
                ActVideoStart.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(ActVideoStart.this, ActCtrl.class);
                        // Brings an existing ActCtrl to the top and clears activities above it
                        // instead of stacking a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActVideoStart.this.startActivity(intent);
                        ActVideoStart.this.finish();
                    }
                });
            }

        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the video output to the new surface; this can happen before or after
        // onPrepared, since preparation does not need the surface.
        mediaPlayer.setDisplay(holder);


        Logger.log(TAG,"surfaceCreated:%d",mediaPlayer.isPlaying()? 1:0);


    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        Logger.log(TAG,"surfaceChanged: %d %d  isPlaying:%d", width, height,mediaPlayer.isPlaying()? 1:0);

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
