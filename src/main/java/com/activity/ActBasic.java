/*
 * A base activity for the app's screens that fills a shared layout and manages runtime
 * permissions, screen metrics and the app language. onCreate adds four page containers and a
 * background layer holding a prompt view and a load view, then calls the onAfterCreate and
 * onSizeChanged hooks for subclasses. Each request method returns a state code and saves it in a
 * field: 1 means granted, 0 means a request is pending or was not made, and -1 means refused with
 * no system dialog available. When a method returns -1, the prompt view offers to open system
 * settings. onRequestPermissionsResult later raises matching fields to 1.
 */
package com.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.almeDor.lxLoadView;
import com.almeDor.lxPromitView;
import com.mjx.hyper4wd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import unnamed.CoordTransform;
import unnamed.LanguageUtil;
import unnamed.Logger;
import unnamed.LxUtil;
import unnamed.PrefsUtil;
import unnamed.ViewFactory;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

public class ActBasic extends AppCompatActivity {
    // 定义权限申请码
    static public final int REQUEST_CODE_LOCATION = 100;
    /**
     * Each code goes to ActivityCompat.requestPermissions and is matched again in
     * onRequestPermissionsResult to choose which state field becomes 1.
     */
    static public final int REQUEST_CODE_STORAGE  = 101;
    static public final int REQUEST_CODE_BLUETOOTH_SCAN = 102;
    static public final int REQUEST_CODE_NOTIFICATION = 103;

    static public SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    static public SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HHmmssSSS", Locale.ENGLISH);
    static public SimpleDateFormat DATE_TIME_COMPACT_FORMAT = new SimpleDateFormat("yyyyMMddHHmmssSS", Locale.ENGLISH);
    static public SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    /**
     * Passed to startActivityForResult when opening location settings; the result arrives in
     * onActivityResult, which passes it to the fragments.
     */
    public static final int REQUEST_CODE_SETTINGS_RESULT = 1000;
    public static final int REQUEST_CODE_LOCATION_SETTINGS = 1001;

    private static final String TAG="ActBasic";
    public String pageTag="";
    /**
     * Last display rotation seen by the orientation listener, so its subclass hook runs only when
     * the rotation actually changes.
     */
    private int lastRotation = 0;
    private OrientationEventListener orientationListener = null;
    /**
     * Permission state fields hold 1, 0 or -1 as returned by the request methods, and are updated
     * again by onRequestPermissionsResult.
     */
    private int locationPermissionState;
    private int storagePermissionState;
    private int bluetoothPermissionState;
    //高级的动态权限
    private int NotificationPermissionState;
    private ViewGroup backgroundView = null;
    /**
     * Page containers keyed 0 to 3, filled in onCreate from the act_basic layout.
     */
    private final Map<Integer, ViewGroup> pageViews = new HashMap<Integer, ViewGroup>();
    private lxLoadView loadView = null;
    private lxPromitView promptView = null;
    //防止快连续按2次退出
    public boolean backPressedOnce = false;
    private long lastBackPressTime = 0;
    private boolean isSpecialDevice = false;
    private float statusBarHeight = 0;
    private float screenWidth = 0;
    private float screenHeight = 0;
    /**
     * Two percent of the shorter screen side, for use as a size unit by subclasses.
     */
    private float minSizeUnit = 0;

    /**
     * Returns true before API 23, where permissions are granted at install. It returns false only
     * when the package lookup fails.
     */
    private boolean hasPermission(@NonNull Context context, @NonNull String PermissionKey) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        try {
            boolean bHasPermission = false;
            int targetSdkVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
            // The Context check is used only when the app targets API 23 or later and the device
            // is not on API 23 itself; otherwise PermissionChecker is used, which also takes
            // app-ops into account for older targets.
            if (targetSdkVersion >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
                bHasPermission = context.checkSelfPermission(PermissionKey) == PackageManager.PERMISSION_GRANTED;
            } else {
                bHasPermission = PermissionChecker.checkSelfPermission(context, PermissionKey) == PackageManager.PERMISSION_GRANTED;
            }

            return bHasPermission;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * With backPressedOnce true and more than 2000 ms since the last recorded press, a toast is
     * shown and the time is saved. A press within those 2000 ms, or any press while the flag is
     * false, cancels the toast and finishes.
     */
    private void lgExitApp() {
        String TIPStr = getString(R.string.ShowMsg_DClickExit);
        if (backPressedOnce && System.currentTimeMillis() - lastBackPressTime > 2000) { // 距上次按下超过两秒：提示再按一次退出
            lastBackPressTime = System.currentTimeMillis();
            LxUtil.showToast(this, TIPStr);
        } else {
            LxUtil.cancelToast();
            finish();
        }
    }

    /**
     * Needs orientationListener to exist, so it may only run after onCreate has built it; onCreate
     * and onConfigurationChanged both meet this.
     */
    private void updateScreenMetrics() {
        isSpecialDevice = LxUtil.hasNotch(this);
        statusBarHeight = LxUtil.getStatusBarHeight(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // For a 1080 by 2340 display the shorter side is 1080, so minSizeUnit is 21.6 pixels.
        minSizeUnit = Math.min(dm.widthPixels, dm.heightPixels) * 0.02f;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // The prompt and load views are stretched over the whole screen so they cover the page
        // containers.
        ViewFactory.setViewFrame(0, 0, screenWidth, screenHeight, promptView);
        ViewFactory.setViewFrame(0, 0, screenWidth, screenHeight, loadView);

        //判断横竖屏
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            logPortraitSize(screenWidth, screenHeight);
        } else {
            logLandscapeSize(screenWidth, screenHeight);
        }
        //横竖屏切换
        if (isPortrait) {
            orientationListener.disable();
        } else {
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }
        }
    }

    private void logLandscapeSize(float fWidth, float fHeight) {
        Logger.debug(TAG, "横屏 WxH:%.0fx%.0f", fWidth, fHeight);
    }

    private void logPortraitSize(float fWidth, float fHeight) {
        Logger.debug(TAG, "竖屏 WxH:%.0fx%.0f", fWidth, fHeight);
    }

    /**
     * Always returns 0. With location services on, it asks for fine location and records the
     * state. With them off, it shows a prompt whose Ok button opens the system location settings.
     */
    public int ensureLocationPermission() {
        if (CoordTransform.isLocationServiceEnabled(this)) {
            return requestLocationPermission(true);
        } else {
            getPromptView().showThemed(getString(R.string.promitview_title), getString(R.string.lcPermissionGpsRqTip),
                    getString(R.string.promitview_cancel), getString(R.string.gotoSystemSetting),
                    -1, new com.almeDor.lxPromitView.PromitCallback() {
                @Override
                public void onTipReady(lxPromitView v, TextView tipv) {
                }

                @Override
                public void onResult(lxPromitView v, com.almeDor.lxPromitView.PromitAction ev) {
                    if (ev == com.almeDor.lxPromitView.PromitAction.Ok) {
                        v.hide();

                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);//注意是打开定位设置
                        // The location settings screen is opened for a result; onActivityResult
                        // receives it under REQUEST_CODE_LOCATION_SETTINGS.
                        ActBasic.this.startActivityForResult(intent, REQUEST_CODE_LOCATION_SETTINGS);
                    }
                }
            });
        }

        return 0;
    }

    /**
     * Below API 33 no request is made and the state stays 1, because notifications need no runtime
     * grant there.
     */
    public int requestNotificationPermission(boolean bRequest) {
        int NotificationPermissionState = 1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationPermissionState = requestPermission(Manifest.permission.POST_NOTIFICATIONS, REQUEST_CODE_NOTIFICATION, bRequest);
            // A state of -1 means the system dialog will not appear, so the user is offered the
            // app's permission settings instead.
            if (NotificationPermissionState == -1) {
                promptView.showThemed(getString(R.string.promitview_title), getString(R.string.notificationRqTip),
                        getString(R.string.promitview_cancel), getString(R.string.gotoSystemSetting),
                        -1, new com.almeDor.lxPromitView.PromitCallback() {
                            @Override
                            public void onTipReady(lxPromitView v, TextView tipv) {
                            }

                            @Override
                            public void onResult(lxPromitView v, com.almeDor.lxPromitView.PromitAction ev) {
                                if (ev == com.almeDor.lxPromitView.PromitAction.Ok) {
                                    v.hide();
                                    LxUtil.jumpToPermissionSettings(ActBasic.this);
                                }
                            }
                        });
            }
        }

        // The local variable shares its name with the field, so this. is needed to save the
        // result.
        this.NotificationPermissionState = NotificationPermissionState;

        return NotificationPermissionState;
    }

    /**
     * For storage, a result of -1 leads to a prompt whose Ok button calls
     * LxUtil.jumpToPermissionSettings.
     */
    public int requestStoragePermission(boolean bRequest) {
        int StoragePermissionState = 1;

        // API 28 以上不再申请写外部存储权限，直接视为已授权
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            this.storagePermissionState = StoragePermissionState;
            return StoragePermissionState;
        }

        // Only reached on API 28 or lower, where write access to external storage is still a
        // runtime permission.
        StoragePermissionState = requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE_STORAGE, bRequest);
        if (StoragePermissionState == -1) {
            promptView.showThemed(getString(R.string.promitview_title), getString(R.string.rwPermissionRqTip),
                    getString(R.string.promitview_cancel), getString(R.string.gotoSystemSetting),
                    -1, new com.almeDor.lxPromitView.PromitCallback() {
                        @Override
                        public void onTipReady(lxPromitView v, TextView tipv) {
                        }

                        @Override
                        public void onResult(lxPromitView v, com.almeDor.lxPromitView.PromitAction ev) {
                            if (ev == com.almeDor.lxPromitView.PromitAction.Ok) {
                                v.hide();
                                LxUtil.jumpToPermissionSettings(ActBasic.this);
                            }
                        }
                    });
        }
        this.storagePermissionState = StoragePermissionState;

        return StoragePermissionState;
    }

    /**
     * Asks for ACCESS_FINE_LOCATION. When the result is -1, a prompt is shown whose Ok button
     * calls LxUtil.openAppSettings.
     */
    public int requestLocationPermission(boolean bRequest) {
        int locationPermissionState = 1;

        locationPermissionState = requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_CODE_LOCATION, bRequest);
        Logger.debug(TAG, "RequestPower 1 :%d  %d", bRequest ? 1 : 0, locationPermissionState);
        if (locationPermissionState == -1) {
            promptView.showThemed(getString(R.string.promitview_title), getString(R.string.lcPermissionBleRqTip),
                    getString(R.string.promitview_cancel), getString(R.string.gotoSystemSetting),
                    -1, new com.almeDor.lxPromitView.PromitCallback() {
                        @Override
                        public void onTipReady(lxPromitView v, TextView tipv) {
                        }

                        @Override
                        public void onResult(lxPromitView v, com.almeDor.lxPromitView.PromitAction ev) {
                            if (ev == com.almeDor.lxPromitView.PromitAction.Ok) {
                                v.hide();
                                LxUtil.openAppSettings(ActBasic.this);
                            }
                        }
                    });
        }
        this.locationPermissionState = locationPermissionState;

        return locationPermissionState;
    }

    /**
     * Asks for the three Bluetooth permissions together in one request.
     */
    public int requestBluetoothPermission(boolean bRequest) {
        // Below API 31 these permissions do not exist, so 0 is returned and
        // bluetoothPermissionState is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return 0;
        }

        int bluetoothPermissionState = 1;

        // Uses the array version, so the result is 1 only when all three are already held.
        bluetoothPermissionState = requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE}, REQUEST_CODE_BLUETOOTH_SCAN, bRequest);
        Logger.debug(TAG, "RequestPower 1 :%d  %d", bRequest ? 1 : 0, bluetoothPermissionState);
        if (bluetoothPermissionState == -1) {
            promptView.showThemed(getString(R.string.promitview_title), getString(R.string.lcPermissionBleScanRqTip),
                    getString(R.string.promitview_cancel), getString(R.string.gotoSystemSetting),
                    -1, new com.almeDor.lxPromitView.PromitCallback() {
                        @Override
                        public void onTipReady(lxPromitView v, TextView tipv) {
                        }

                        @Override
                        public void onResult(lxPromitView v, com.almeDor.lxPromitView.PromitAction ev) {
                            if (ev == com.almeDor.lxPromitView.PromitAction.Ok) {
                                v.hide();
                                LxUtil.openAppSettings(ActBasic.this);
                            }
                        }
                    });
        }
        this.bluetoothPermissionState = bluetoothPermissionState;

        return bluetoothPermissionState;
    }

    public int getLocationPermissionState() {
        return locationPermissionState;
    }

    public float getStatusBarHeight() {
        return statusBarHeight;
    }

    public int getBluetoothPermissionState() {
        return bluetoothPermissionState;
    }

    public float getMinSizeUnit() {
        return minSizeUnit;
    }

    public lxLoadView getLoadView() {
        return loadView;
    }

    public int getNotificationPermissionState() {
        return NotificationPermissionState;
    }

    public lxPromitView getPromptView() {
        return promptView;
    }

    /**
     * Returns null for any key other than 0 to 3, or when the layout lacks that container.
     */
    public ViewGroup getViewGroup(Integer idx) {
        return pageViews.get(idx);
    }

    public float getScreenWidth() {
        return screenWidth;
    }

    public float getScreenHeight() {
        return screenHeight;
    }

    public int getStoragePermissionState() {
        return storagePermissionState;
    }

    /**
     * Writes the locale returned by LanguageUtil (with Locale.ENGLISH as the fallback) into the
     * activity's Resources configuration, so later getString calls use that language. Strings that
     * were already set in views do not change.
     */
    public void applyLocale() {
        Locale cur = LanguageUtil.getLocale(this, Locale.ENGLISH);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = cur;
        res.updateConfiguration(conf, dm);
    }

    /**
     * A null locale is ignored. Otherwise the locale is saved first, so applyLocale reads it back
     * at once.
     */
    public void setAppLanguage(Locale cur) {
        if (cur == null) {
            return;
        }

        LanguageUtil.saveLocale(this, cur);
        applyLocale();
    }

    /**
     * Same as setAppLanguage, but it can also recreate the activity so that every view is rebuilt
     * with the new strings.
     */
    public void setAppLanguageAndRecreate(Locale cur, boolean bRecreate) {
        if (cur == null) {
            return;
        }

        LanguageUtil.saveLocale(this, cur);
        applyLocale();
        if (bRecreate) {
            recreate();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 将结果转发给各 Fragment
        if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        lgExitApp();
    }

    /**
     * Runs applyLocale before super and before the subclass hook, so strings loaded during the
     * size update use the saved language. The metrics are measured again before onSizeChanged
     * receives them.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        applyLocale();
        updateScreenMetrics();
        onSizeChanged(screenWidth, screenHeight);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Registers with the application's activity list; onDestroy removes it again.
        lxApplication.getInstance().addActivity(this);

        setContentView(R.layout.act_basic);

        applyLocale();

        // Clearing the map first means a second onCreate on the same object does not leave stale
        // containers behind.
        pageViews.clear();
        pageViews.put(0, findViewById(R.id.act_main0_view));
        pageViews.put(1, findViewById(R.id.act_main1_view));
        pageViews.put(2, findViewById(R.id.act_main2_view));
        pageViews.put(3, findViewById(R.id.act_main3_view));
        backgroundView = findViewById(R.id.act_bg_view);
        // The prompt and load views are created only when the background container exists. Without
        // it, getPromptView and getLoadView return null and the request methods cannot show their
        // prompts.
        if (backgroundView != null) {
            backgroundView.setVisibility(View.VISIBLE);
            promptView = new lxPromitView(this);
            backgroundView.addView(promptView);
            loadView = new lxLoadView(this);
            backgroundView.addView(loadView);
        }

        // The callback reads the display rotation, not the sensor angle it is given, so it reacts
        // only after the system has rotated the display.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                int rotation = windowManager.getDefaultDisplay().getRotation();
                if (lastRotation == rotation) {
                    return;
                }

                lastRotation = rotation;
                // Only the two landscape rotations reach the hook; the flag is true for
                // ROTATION_270 and false for ROTATION_90.
                if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                    onLandscapeRotationChanged(rotation == Surface.ROTATION_270);
                }
            }
        };
        // Starts disabled; updateScreenMetrics enables it when the screen is in landscape.
        orientationListener.disable();

        // Only checks the notification permission without asking, so notificationPermissionState
        // starts at 1 or 0 before any subclass code runs.
        requestNotificationPermission(false);
        // Metrics must be measured before onAfterCreate and onSizeChanged so that subclasses see
        // real sizes instead of zeros.
        updateScreenMetrics();
        onAfterCreate();
        onSizeChanged(screenWidth, screenHeight);

        Logger.debug(TAG, "onCreate");
    }

    /**
     * Hook for subclasses, called once at the end of onCreate after the views and metrics are
     * ready.
     */
    public void onAfterCreate() {}

    @Override
    public void onDestroy() {
        // Stops sensor callbacks so the listener no longer calls into a destroyed activity.
        orientationListener.disable();
        LxUtil.cancelToast();
        lxApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume read the extras of the newest intent rather
        // than those of the first one.
        if (intent != null) {
            setIntent(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 处理权限申请的回调结果
        boolean permissionGranted = false;
        // A single granted entry is enough. For the three Bluetooth permissions, one grant out of
        // three sets the state to 1.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
                break;
            }
        }

        // Denials leave the state field unchanged, so it keeps the 0 set when the request was
        // made.
        if (permissionGranted) {
            switch (requestCode) {
                case REQUEST_CODE_LOCATION:
                    locationPermissionState = 1;
                    break;
                case REQUEST_CODE_STORAGE:
                    storagePermissionState = 1;
                    break;
                case REQUEST_CODE_BLUETOOTH_SCAN:
                    bluetoothPermissionState = 1;
                    break;
                case REQUEST_CODE_NOTIFICATION:
                    NotificationPermissionState = 1;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hook for subclasses, called right after super.onResume.
     */
    public void onAfterResume(){}

    @Override
    public void onResume() {
        super.onResume();
        onAfterResume();

        // 处理通过推送消息中的键值对数据传递
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            String log1 = "Push   " + keys.size() + "   " + bundle.toString();
            for (String key: keys) {
                log1 = "Push-> " + key + ": " + bundle.get(key);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Hook called with the screen size in pixels after onCreate and after every configuration
     * change.
     */
    public void onSizeChanged(float width, float height){

    }

    @Override
    public void onStart() {
        // The locale is applied again each time the activity starts, before super.onStart.
        applyLocale();
        super.onStart();
    }

    // 横屏方向变化：isRotation270 为 true 时为 ROTATION_270
    public void onLandscapeRotationChanged(boolean isRotation270) {
    }

    /**
     * Returns 1 if already granted or below API 23. Without bRequest it returns 0 and asks
     * nothing. With bRequest it calls the system dialog and returns 0 on the first attempt or when
     * a rationale should be shown; otherwise it returns -1.
     */
    public int requestPermission(final String PermissionKey, int permissionId, boolean bRequest) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 1;
        }

        int PermissionState = 0;

        if (hasPermission(this, PermissionKey)) {
            String whichPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(PermissionKey) ? "WR" :
                    Manifest.permission.ACCESS_FINE_LOCATION.equals(PermissionKey) ? "FL" : "OT";
            Logger.info(TAG, "RequestPower[%s]: 有权限", whichPermission);
            PermissionState = 1;
        } else {
            if (bRequest) {
                // 1.是否首次申请该权限(默认为首次)
                Object firstRequest = PrefsUtil.get(this, PermissionKey, true);
                boolean isFirstRequest = firstRequest instanceof Boolean && (Boolean) firstRequest;
                // 2.检查是否需要向用户解释为什么需要申请权限
                boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, PermissionKey);

                String whichPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(PermissionKey) ? "存储" :
                        Manifest.permission.ACCESS_FINE_LOCATION.equals(PermissionKey) ? "定位" : "其它";
                Logger.warn(TAG, "RequestPower[%s]: 没有权限，是否向用户解释并申请权限  解释:%d  首次:%d", whichPermission, shouldShowRequestPermissionRationale ? 1 : 0,
                        isFirstRequest ? 1 : 0);
                // Once the first request is over, a further request is made only when the system
                // says a rationale should be shown. The case with no rationale and not first is
                // read as a lasting refusal.
                if (shouldShowRequestPermissionRationale ||
                        isFirstRequest) //需要解释或首次申请
                {
                    if (isFirstRequest) {
                        // Marked before the request is made, so even a dismissed dialog counts as
                        // the first attempt.
                        PrefsUtil.put(this, PermissionKey, false);//标记已申请过
                    }

                    ActivityCompat.requestPermissions(this, new String[]{PermissionKey},
                            permissionId);
                    PermissionState = 0;
                } else {
                    PermissionState = -1;
                }

            } else {
                PermissionState = 0;
            }
        }

        return PermissionState;
    }

    /**
     * Same contract as requestPermission for a set of keys: 1 only when every key is granted. An
     * empty or null array returns 0.
     */
    public int requestPermissions(final String[] PermisKeys, int permissionId, boolean bRequest) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 1;
        }

        int PermissionState = 0;

        if (PermisKeys == null || PermisKeys.length == 0) {
            return PermissionState;
        }

        List<String> denialPermisKeys = new ArrayList<>();
        // Only the missing permissions are kept and requested; those already granted are left out
        // of the dialog.
        for (String permission : PermisKeys) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denialPermisKeys.add(permission);
            }
        }

        if (denialPermisKeys.size() == 0) {
            return 1;
        }

        PermissionState = 0;
        if (bRequest) {
            // 1.是否首次申请该权限(默认为首次)
            final String[] PermisKeysA = denialPermisKeys.toArray(new String[0]);
            // The first-request flag and the rationale check use only the first missing
            // permission, with its flag stored under "Priv-" plus that name. For example, if only
            // the CONNECT permission is missing, the flag key is "Priv-" followed by its name.
            boolean isFirstRequest = (boolean) PrefsUtil.get(this, "Priv-" + PermisKeysA[0], true);
            // 2.检查是否需要向用户解释为什么需要申请权限
            boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, PermisKeysA[0]);

            if (shouldShowRequestPermissionRationale ||
                    isFirstRequest) //需要解释或首次申请
            {
                if (isFirstRequest) {
                    PrefsUtil.put(this, "Priv-" + PermisKeysA[0], false);//标记已申请过
                }
                ActivityCompat.requestPermissions(this, PermisKeysA,
                        permissionId);
            } else {
                // A value of -1 tells the caller to send the user to settings, since the system
                // dialog would not appear.
                PermissionState = -1;
            }
        } else {
            PermissionState = 0;
        }

        return PermissionState;
    }
}
