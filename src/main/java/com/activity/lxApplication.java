package com.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.mjx.hyper4wd.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.zenvirex.lxSetUpWds;

import unnamed.ApiClient;
import unnamed.BleUtil;
import unnamed.LxUtil;

public class lxApplication extends Application {

    private static lxApplication instance = null;
    public static final LocaleHelper localeHelper = new LocaleHelper();
    private final List<Activity> activities = new ArrayList<>();

    /** The language code of the app's own strings for a locale (its app_language resource). */
    public static class LocaleHelper {
        public String getLocaleCode(Context ctx, Locale locale) {
            Configuration conf = new Configuration(ctx.getResources().getConfiguration());
            conf.setLocale(locale);
            return ctx.createConfigurationContext(conf).getString(R.string.app_language);
        }
    }

    public static lxApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        BleUtil.getInstance().init(this);
        lxSetUpWds.initStatic(this);
        ApiClient.loadLoginInfo(this);
    }

    public void addActivity(Activity act) {
        activities.add(act);
    }

    public void removeActivity(Activity act) {
        activities.remove(act);
    }

    /**
     * A short vibration as a control's touch cue: kind 1 a step, kind 2 a longer one (the trim centre).
     */
    public static void playFeedback(int kind, int arg) {
        if (instance != null) LxUtil.vibrate(instance, kind == 2 ? 60 : 20);
    }
}
