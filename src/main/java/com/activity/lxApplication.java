package com.activity;

import android.app.Application;

import com.zenvirex.lxSetUpWds;

import unnamed.BleUtil;
import unnamed.LxUtil;

public class lxApplication extends Application {

    private static lxApplication instance = null;

    public static lxApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        BleUtil.getInstance().init(this);
        lxSetUpWds.initStatic(this);
    }

    /**
     * A short vibration as a control's touch cue: kind 1 a step, kind 2 a longer one (the trim centre).
     */
    public static void playFeedback(int kind, int arg) {
        if (instance != null) LxUtil.vibrate(instance, kind == 2 ? 60 : 20);
    }
}
