package com.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.melvirex.UmPushIntentService;
import com.mjx.hyper4wd.R;
import com.umeng.message.PushAgent;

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
        PushAgent.getInstance(this).setPushIntentServiceClass(UmPushIntentService.class);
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

    /** A device's push token (type 3: Firebase) and the user it belongs to, for the account server. */
    public static class PushInfo {
        final String token;
        final int type;
        final long userKey;
        final String extra;

        public PushInfo(String token, int type, long userKey, String extra) {
            this.token = token;
            this.type = type;
            this.userKey = userKey;
            this.extra = extra;
        }

        public boolean isValid() {
            return !TextUtils.isEmpty(token);
        }
    }

    public interface UploadCallback {
        void onComplete();
    }

    /** The logged-in user's id (negative while nobody is logged in). */
    public static long getUserKey() {
        return ApiClient.USER_INFO.getUserId();
    }

    /** Sends the token to the account server; the callback comes once the server has kept it. */
    public void uploadPushInfo(PushInfo info, UploadCallback cb) {
        ApiClient.getAsync(ApiClient.buildPushTokenUrl(info.userKey, info.type, info.token), 10000, null,
                (cbo, result) -> {
                    if (new ApiClient.ServerResponse(result).retCode == 0) cb.onComplete();
                });
    }
}
