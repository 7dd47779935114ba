/*
 * Runs the main control screen for a car reached over Bluetooth LE. It stacks a theme view, a map
 * and a set of overlay windows, and routes theme, setup-window and device-list events to actions.
 * BLE callbacks feed each packet into the shared car device object, and the parsed state then
 * drives throttled UI refreshes, a periodic car-type sync with the server, map tracking and route
 * recording. A background StatusThread polls link, GPS, battery, online and throttle state and
 * posts blink, tip and timer changes back to the UI thread. BLE listeners are set on the manager
 * in onResume and cleared in onPause, and the callbacks rely on the windows that onAfterCreate
 * builds.
 */
package com.activity.ctrl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.activity.ActBasic;
import com.activity.login.ActLogin;
import com.google.android.gms.maps.MapView;
import com.velbeRel.lxMjxCarPro;
import com.almeDor.lxInputView;
import com.almeDor.lxIptWindows;
import com.almeDor.lxPromitView;
import com.mjx.hyper4wd.R;
import com.elbelix.lxStandardTheme;
import com.elbelix.lxTheme;
import com.zenvirex.lxBasicWds;
import com.zenvirex.lxBatHelpWds;
import com.zenvirex.lxBatteryWds;
import com.zenvirex.lxBleListWds;
import com.zenvirex.lxDashboardWds;
import com.zenvirex.lxGpsStateWds;
import com.zenvirex.lxHelpWds;
import com.zenvirex.lxRcHelpWds;
import com.zenvirex.lxSetUpWds;
import com.zenvirex.lxTimeInFoWds;
import com.zenvirex.lxWatchHelpWds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ApiClient;
import unnamed.BleUtil;
import unnamed.CoordTransform;
import unnamed.LxUtil;
import unnamed.Logger;
import unnamed.MapManager;
import unnamed.PrefsUtil;
import unnamed.ViewFactory;

/**
 * A single activity listens for theme buttons, setup-window actions, device-list clicks and four
 * kinds of BLE callback. The BLE listeners are not registered through a method: onResume assigns
 * them to fields of the manager.
 */
public class ActCtrl extends ActBasic implements
        com.elbelix.lxTheme.ThemeListener,
        com.zenvirex.lxSetUpWds.SetUpListener,
        com.zenvirex.lxBleListWds.OnDeviceClickListener,
        View.OnClickListener,
        BleUtil.NotifyListener,
        BleUtil.ChangeListener,
        BleUtil.StateListener,
        BleUtil.ScanStateListener {

    /**
     * Comes from BleUtil.getInstance(), so connection state, the scanned device list and the
     * listener slots belong to that instance, not to this activity.
     */
    public BleUtil bleManager = BleUtil.getInstance();

    /**
     * View group 0 from the base class. It holds the theme view and every overlay window, sized to
     * full screen, and the order in which onAfterCreate adds them sets which one draws on top.
     */
    private ViewGroup topContainer = null;
    private lxTheme themeView = null;
    private lxTimeInFoWds timeWindow = null;
    private lxBleListWds bleListWindow = null;
    private lxGpsStateWds gpsWindow = null;
    private lxSetUpWds setUpWindow = null;
    private lxBatteryWds batteryWindow = null;
    private lxRcHelpWds rcHelpWindow = null;
    private lxDashboardWds dashboardWindow = null;
    private lxBatHelpWds batHelpWindow = null;
    private lxWatchHelpWds watchHelpWindow = null;
    private lxHelpWds helpWindow = null;

    private MapManager mapHelper = MapManager.create();
    private ViewGroup mapContainer;
    private MapView mapView;
    /**
     * Shared car state from lxMjxCarPro.getInstance(): parsed device info, car info, the recording
     * buffer and statistics. onDataReceived updates it, and the UI and the status thread read it.
     */
    private lxMjxCarPro carDevice = lxMjxCarPro.getInstance();

    private ViewGroup bottomContainer = null;
    private lxIptWindows inputWindow = null;

    /**
     * View group 2 is a debug panel for manual light, steering and throttle control.
     * eBtnEvSetLclick shows it and its close button hides it.
     */
    private ViewGroup debugContainer = null;
    private TextView closeButton = null;
    private TextView lightButton = null;
    private TextView turnButton = null;
    private SeekBar turnSeek = null;
    private TextView oilButton = null;
    private SeekBar oilSeek = null;
    private TextView receiveText = null;

    private static final String TAG = "ActCtrl";
    /**
     * Request code for ActMyCenter. onActivityResult sends the user to the login screen when this
     * code returns with RESULT_OK.
     */
    private static final int REQUEST_CODE_MY_CENTER = 1000;

    private void logOnStart() {
        String s = "onStart: " + bleManager.checkSupportBle(this);
    }

    /**
     * The checks run in order and any failure returns false without touching the recording: the
     * storage permission request must return 1, BLE must be ready, and the car must report a GPS
     * fix. On success the recording buffer is reset and tagged with the connected device's name
     * and address, and the map overlays are cleared so the new track starts on an empty map.
     */
    private synchronized boolean startRecord() {
        int ec = this.requestStoragePermission(true);
        if (ec != 1) return false;
        if (!this.checkBleConnected()) return false;
        if (!this.carDevice.mCarInFo.hasGps) {
            LxUtil.showToast(this, getString(R.string.promit_GpsDisconnecd));
            return false;
        }
        LxUtil.showToast(this, getString(R.string.promit_RecordStart));
        this.carDevice.mRec.resetInit(bleManager.getConnectedName(), bleManager.getConnectedAddress());
        this.mapHelper.clearOverlays();
        Logger.info(TAG, "录制: 开始");
        return true;
    }

    private synchronized boolean stopRecord() {
        // 20.0 is the minimum that checkCanSave accepts. When the recording is below it, the
        // buffer is kept as is and only a toast with the number 20 is shown.
        boolean bSave = this.carDevice.mRec.checkCanSave(20.0);
        if (!bSave) {
            LxUtil.showToast(this, String.format(
                    Locale.ENGLISH, getString(R.string.promit_RecordToSmll),
                    20));
            return false;
        }

        // Shows a themed confirm prompt with cancel and OK texts. The answer is handled later in
        // onResult, so this method has already returned by the time the file is saved.
        this.getPromptView().showThemed(
                this.getString(R.string.promitview_title),
                this.getString(R.string.promit_bSaveRecordFile),
                this.getString(R.string.promitview_cancel),
                this.getString(R.string.promitview_determine), -1L,
                new com.almeDor.lxPromitView.PromitCallback() {
                    @Override
                    public void onTipReady(lxPromitView v, TextView tipv) {
                    }

                    @Override
                    public void onResult(lxPromitView v, com.almeDor.lxPromitView.PromitAction ev) {
                        // Only OK saves the file and hides the prompt here. The recording buffer
                        // is reset after every action, so a cancel discards the track.
                        if (ev == com.almeDor.lxPromitView.PromitAction.Ok) {
                            int err = ActCtrl.this.saveRecordFile();
                            Logger.info(TAG, "录制:保存 %d", err);
                            v.hide();
                        }
                        ActCtrl.this.carDevice.mRec.reset();
                    }
                });
        // Returns false on every path, so eMapRecod marks recording as stopped at once, whether or
        // not the user has answered the prompt yet.
        return false;
    }

    /**
     * Uploads car-type info by resending the whole user profile with userdata4 replaced by ctInfo.
     * All other fields are copied from the cached USER_INFO so the update keeps them as they are.
     * The same values go into CtInfoCallback, so the local copy changes only when the server
     * accepts them.
     */
    private void submitCtInfo(String ctInfo) {
        ApiClient.UserInfo userInfo = ApiClient.USER_INFO;
        long Id = userInfo.getUserId();
        String nickName = userInfo.getNickName();
        String contryCode = userInfo.getContryCode();
        String email1 = userInfo.getEmail1();
        String email2 = userInfo.getEmail2();
        int sex = userInfo.getSex();
        String address = userInfo.getAddress();
        String linkPhone1 = userInfo.getLinkPhone1();
        String linkPhone2 = userInfo.getLinkPhone2();
        String userdata1 = userInfo.getUserdata1();
        String userdata3 = userInfo.getUserdata3();
        String userdata4 = ctInfo;

        // A negative id means no user is logged in. The user sees a toast and no request is built.
        if (Id < 0) {
            LxUtil.showToast(this, getString(R.string.withoutLogin));
            return;
        }

        String url = ApiClient.buildUpdateUserUrl(Id, nickName, contryCode,
                email1, email2, sex, address, linkPhone1, linkPhone2,
                userdata1, userdata3, userdata4);

        ApiClient.getAsync(url, 10000, null,
                new CtInfoCallback(this, nickName, contryCode, email1, email2, sex, address, linkPhone1, linkPhone2, userdata1, userdata3, userdata4));
    }

    /**
     * Fills the debug text with device info, a newline, then car info, each in its own toString
     * form.
     */
    private void refreshDeviceInfo() {
        this.receiveText.setText(String.format(Locale.ENGLISH, "%s\n%s",
                this.carDevice.mDevInFo.toString(),
                this.carDevice.mCarInFo.toString()));
    }

    /**
     * Manual control values for the debug panel. The values 14 match the slider offset, so a
     * slider at progress 0 stands for 14.
     */
    public static class CtrlState {
        public boolean lightOn = false;
        public boolean turnReverse = false;
        public int turnValue = 14;
        public boolean oilReverse = false;
        public int oilValue = 14;
    }

    private CtrlState ctrlState = new CtrlState();

    private boolean firstLocate = true;

    /**
     * Maps slider progress to a control value by adding 14, so progress 0 gives 14 and progress 10
     * gives 24. Labels update on every change while dragging, but a control packet is sent only
     * when the drag ends, giving one BLE write per gesture.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if (seekBar == ActCtrl.this.turnSeek) {
                ActCtrl.this.ctrlState.turnValue = i + 14;
            }
            if (seekBar == ActCtrl.this.oilSeek) {
                ActCtrl.this.ctrlState.oilValue = i + 14;
            }
            ActCtrl.this.refreshDebugLabels();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            ActCtrl.this.refreshDebugLabels();
            ActCtrl.this.sendCtrlData();
        }
    };

    /**
     * Each toggle flips one flag, redraws the labels and sends the full control state. The close
     * button only hides the panel and sends nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == ActCtrl.this.closeButton) {
                ActCtrl.this.debugContainer.setVisibility(View.GONE);
            } else if (view == ActCtrl.this.lightButton) {
                ActCtrl.this.ctrlState.lightOn = !ActCtrl.this.ctrlState.lightOn;
                ActCtrl.this.refreshDebugLabels();
                ActCtrl.this.sendCtrlData();
            } else if (view == ActCtrl.this.turnButton) {
                ActCtrl.this.ctrlState.turnReverse = !ActCtrl.this.ctrlState.turnReverse;
                ActCtrl.this.refreshDebugLabels();
                ActCtrl.this.sendCtrlData();
            } else if (view == ActCtrl.this.oilButton) {
                ActCtrl.this.ctrlState.oilReverse = !ActCtrl.this.ctrlState.oilReverse;
                ActCtrl.this.refreshDebugLabels();
                ActCtrl.this.sendCtrlData();
            }
        }
    };

    /**
     * Booleans show as 1 or 0 and values in brackets: a reversed steering flag with value 20 shows
     * as 1[20] after the label.
     */
    private void refreshDebugLabels() {
        this.lightButton.setText(String.format(
                Locale.ENGLISH, "灯:%d", ctrlState.lightOn ? 1 : 0));
        this.turnButton.setText(String.format(Locale.ENGLISH, "转向返向:%d[%d]",
                ctrlState.turnReverse ? 1 : 0, ctrlState.turnValue));
        this.oilButton.setText(String.format(Locale.ENGLISH, "油门返向:%d[%d]",
                ctrlState.oilReverse ? 1 : 0, ctrlState.oilValue));
    }

    /**
     * Builds one packet from all five fields, so every send carries the complete current state and
     * not just the field that changed. The write result is only logged.
     */
    private void sendCtrlData() {
        byte[] ctrlCom = this.carDevice.setFunInFo(
                this.ctrlState.lightOn,
                this.ctrlState.turnReverse,
                this.ctrlState.turnValue,
                this.ctrlState.oilReverse,
                this.ctrlState.oilValue);
        int bResult = this.bleManager.write(ctrlCom, 200L);
        LxUtil.bytesToDebugString("发码:" + bResult, true, ctrlCom, ctrlCom.length);
    }

    private float unusedScale = 0;

    /**
     * Builds the screen. It returns early if view group 0 is missing, which leaves every window
     * null. The theme is added first and the help window last, so later windows cover earlier
     * ones. Listeners are wired only after all windows exist.
     */
    @Override
    public void onAfterCreate() {
        topContainer = this.getViewGroup(0);
        bottomContainer = this.getViewGroup(1);
        if (topContainer == null) return;
        topContainer.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);

        this.inputWindow = new lxIptWindows(this);
        this.bottomContainer.addView(this.inputWindow);

        // Calling scanBle(false) still runs the Bluetooth and permission checks and stops any
        // running scan, but starts no new one.
        this.applyScanState(false);

        lxStandardTheme stdTheme = new lxStandardTheme(this);
        this.themeView = stdTheme;
        this.topContainer.addView(stdTheme);

        this.timeWindow = new lxTimeInFoWds(this);
        this.topContainer.addView(this.timeWindow);
        // The time window is set not to take touches.
        this.timeWindow.touchable = false;

        this.bleListWindow = new lxBleListWds(this);
        this.topContainer.addView(this.bleListWindow);

        this.gpsWindow = new lxGpsStateWds(this);
        this.topContainer.addView(this.gpsWindow);

        this.setUpWindow = new lxSetUpWds(this);
        this.topContainer.addView(this.setUpWindow);

        this.batteryWindow = new lxBatteryWds(this);
        this.topContainer.addView(this.batteryWindow);

        this.rcHelpWindow = new lxRcHelpWds(this);
        this.topContainer.addView(this.rcHelpWindow);

        this.dashboardWindow = new lxDashboardWds(this);
        this.topContainer.addView(this.dashboardWindow);

        this.batHelpWindow = new lxBatHelpWds(this);
        this.topContainer.addView(this.batHelpWindow);

        this.watchHelpWindow = new lxWatchHelpWds(this);
        this.topContainer.addView(this.watchHelpWindow);

        this.helpWindow = new lxHelpWds(this);
        this.topContainer.addView(this.helpWindow);

        // The MapView is placed inside a container that the theme view supplies, so the map sits
        // within the theme's own layout.
        this.mapContainer = this.themeView.getMapView();
        this.mapView = new MapView(this);
        this.mapContainer.addView(this.mapView);
        this.mapView.setBackgroundColor(0xff999999);

        setUpWindow.listener = this;
        bleListWindow.listener = this;
        themeView.listener = this;
        // The theme starts in the time mode saved by the setup window.
        themeView.setTimeMode(lxSetUpWds.getTimeMode());

        this.debugContainer = this.getViewGroup(2);
        this.debugContainer.setBackgroundColor(Color.BLACK);

        // Each debug button shares clickListener, which tells them apart by comparing the view
        // with the stored fields.
        this.closeButton = ViewFactory.createColorTextView(this,
                this.debugContainer, "关闭", Color.WHITE, Color.TRANSPARENT, this.clickListener);
        this.lightButton = ViewFactory.createColorTextView(this,
                this.debugContainer, "灯:0", Color.WHITE, Color.TRANSPARENT, this.clickListener);
        this.turnButton = ViewFactory.createColorTextView(
                this, this.debugContainer, "转向返向:0[0]", Color.WHITE, Color.TRANSPARENT, this.clickListener);
        this.turnSeek = new SeekBar(this);
        this.debugContainer.addView(this.turnSeek);
        this.turnSeek.setOnSeekBarChangeListener(this.seekListener);

        this.oilButton = ViewFactory.createColorTextView(
                this, this.debugContainer, "油门返向:0[0]", Color.WHITE, Color.TRANSPARENT, this.clickListener);
        this.oilSeek = new SeekBar(this);
        this.debugContainer.addView(this.oilSeek);
        this.oilSeek.setOnSeekBarChangeListener(this.seekListener);
        // The receive text gets no click listener. The scrolling movement method below lets long
        // device dumps be scrolled.
        this.receiveText = ViewFactory.createColorTextView(
                this, this.debugContainer, "接收:", Color.WHITE, Color.WHITE, null);
        this.receiveText.setVerticalScrollBarEnabled(true);
        this.receiveText.setMovementMethod(ScrollingMovementMethod.getInstance());

        int halfWhite = 0x80ffffff;
        this.closeButton.setBackgroundColor(halfWhite);
        this.lightButton.setBackgroundColor(halfWhite);
        this.turnButton.setBackgroundColor(halfWhite);
        this.turnSeek.setBackgroundColor(halfWhite);
        this.oilButton.setBackgroundColor(halfWhite);
        this.oilSeek.setBackgroundColor(halfWhite);
        this.receiveText.setBackgroundColor(halfWhite);

        // The inverse of the slider mapping, clamped at 0: the default value 14 gives progress 0.
        this.turnSeek.setProgress(Math.max(0, this.ctrlState.turnValue - 14));
        this.oilSeek.setProgress(Math.max(0, this.ctrlState.oilValue - 14));
        this.refreshDebugLabels();

        this.refreshDeviceInfo();
    }

    /**
     * Every container and overlay window fills the whole area. The debug controls use a grid unit,
     * button, equal to 10% of the shorter side, with a margin of half a unit. Example at
     * 1920x1080: button 108 and border 54, so the close button sits at x 1542, y 54, size 324x108,
     * and the second row starts at y 216.
     */
    @Override
    public void onSizeChanged(float width, float height) {
        ViewFactory.setViewFrame(0, 0, width, height, topContainer);
        ViewFactory.setViewFrame(0, 0, width, height, themeView);
        ViewFactory.setViewFrame(0, 0, width, height, bleListWindow);
        ViewFactory.setViewFrame(0, 0, width, height, gpsWindow);
        ViewFactory.setViewFrame(0, 0, width, height, batteryWindow);
        ViewFactory.setViewFrame(0, 0, width, height, rcHelpWindow);
        ViewFactory.setViewFrame(0, 0, width, height, setUpWindow);
        ViewFactory.setViewFrame(0, 0, width, height, dashboardWindow);
        ViewFactory.setViewFrame(0, 0, width, height, batHelpWindow);
        ViewFactory.setViewFrame(0, 0, width, height, watchHelpWindow);
        ViewFactory.setViewFrame(0, 0, width, height, timeWindow);
        ViewFactory.setViewFrame(0, 0, width, height, helpWindow);

        ViewFactory.setViewFrame(0, 0, width, height, bottomContainer);
        ViewFactory.setViewFrame(0, 0, width, height, inputWindow);
        ViewFactory.setViewFrame(0, 0, width, height, debugContainer);

        float button = Math.min(width, height) * 0.1f;
        float border = button * 0.5f;

        ViewFactory.setViewFrame(
                width - border - button * 3, border, button * 3, button, this.closeButton);
        ViewFactory.setViewFrame(
                border, border, button * 3, button, this.lightButton);
        ViewFactory.setViewFrame(
                border, button + border * 2, button * 3, button, this.turnButton);
        // The steering slider starts at the right edge of its button and is 5 units wide. At
        // 1920x1080 it spans x 378 to 918.
        ViewFactory.setViewFrame(
                border + button * 3, button + border * 2, button * 5, button, this.turnSeek);
        ViewFactory.setViewFrame(
                width - border - button * 3, button + border * 2, button * 3, button, this.oilButton);
        // The throttle slider ends where the throttle button begins. At 1920x1080 it spans x 1002
        // to 1542 and the button spans 1542 to 1866.
        ViewFactory.setViewFrame(
                width - border - button * 5 - button * 3, button + border * 2, button * 5, button, this.oilSeek);
        // The receive text fills the rest below the second row. At 1920x1080 its top is 216+108+54
        // = 378 and its height is 1080-378-54 = 648.
        ViewFactory.setViewFrame(
                border, button + border * 2 + button + border, width - border * 2, height - (button + border * 2 + button + border) - border, this.receiveText);
    }

    private void refreshEmpty() {

    }

    /**
     * Also called after a language change, so the setup texts and theme status are redrawn in the
     * new language.
     */
    @Override
    public void onAfterResume() {
        refreshEmpty();
        this.setUpWindow.refreshTexts();
        themeView.clearStatus();
    }

    private void applyVisible(boolean visb) {
    }

    private void updateLayout() {
    }

    /**
     * After a theme state change, the GPS window opens only when BLE is ready and the GPS state is
     * anything other than Normal. The window closes only on action 0.
     */
    @Override
    public void onStateChanged(lxTheme th) {
        if (!this.checkBleConnected()) return;
        lxMjxCarPro.GpsState gpsState = this.carDevice.gpsState();
        if (gpsState == lxMjxCarPro.GpsState.Normal) return;
        this.gpsWindow.show(this.carDevice, new com.zenvirex.lxBasicWds.Callback() {
            @Override
            public void onClose(lxBasicWds v, int ev) {
                if (ev != 0) return;
                v.hide();
            }
        });
    }

    /**
     * Timestamps in milliseconds used to throttle the UI refresh (200 ms) and the car-type sync
     * (5000 ms) in onDataReceived.
     */
    private long lastUiTime = 0;
    private long lastCtTime = 0;
    /**
     * The previous car position, used to measure how far each new fix jumped. It is final and
     * updated in place through copyFrom.
     */
    private final CoordTransform.LatLng2 lastLatLng = new CoordTransform.LatLng2();
    /**
     * Alternates the colour of each drawn track segment between two values so that neighbouring
     * segments are told apart.
     */
    private boolean recToggle = false;
    private int unusedColor = Color.GREEN;

    /**
     * Each packet is parsed into carDevice first, so every later step reads fresh state. The UI
     * refresh runs only when more than 200 ms have passed and the car-type sync only when more
     * than 5000 ms have passed. Statistics and the theme update run on every packet.
     */
    @Override
    public void onDataReceived(byte[] bleData) {
        if (null == bleData) return;
        this.carDevice.onPressCbkData(bleData);
        long tms = System.currentTimeMillis();

        if (tms - this.lastUiTime > 200) {
            this.lastUiTime = tms;
            this.refreshDeviceInfo();
            refreshEmpty();
            // Only windows that are showing get new data, so hidden windows are not redrawn on
            // each refresh.
            if (setUpWindow.isShowing()) {
                setUpWindow.updateBatteryTimes(this.carDevice);
            }
            if (batteryWindow.isShowing()) {
                batteryWindow.updateBattery(this.carDevice);
            }
            if (gpsWindow.isShowing()) {
                gpsWindow.updateGpsState(this.carDevice);
            }
        }

        if (tms - this.lastCtTime > 5000) {
            this.lastCtTime = tms;
            lxMjxCarPro.CarTypeInFo carTypeInfo = ApiClient.carTypeInfo;
            // Merges the device's car type string into the shared car-type info. A positive result
            // is saved under the key eGetCTypeAryKey followed by the user id, for example
            // eGetCTypeAryKey42 for user 42.
            int flag = carTypeInfo.ckUpdate(this.carDevice.mDevInFo.getCarTypeStr());
            if (flag > 0) {
                PrefsUtil.put(this, String.format(Locale.ENGLISH,
                                "%s%d", "eGetCTypeAryKey",
                                ApiClient.USER_INFO.getUserId()),
                        carTypeInfo.getInfo());
            }
            String ctStr = carTypeInfo.getInfo();
            int whoNewer = ApiClient.USER_INFO.carTypeInfo.check(ctStr);

            // When the profile's check returns 0, fetchCarTypeInfo reloads the profile from the
            // server and uploads the merged info.
            if (whoNewer == 0) {
                fetchCarTypeInfo(ctStr);
            }
        }

        String mapName = mapHelper.getMapName();
        CoordTransform.LatLng2 localLc = mapHelper.getCenterPoint();
        CoordTransform.LatLng2 pkgLc = this.carDevice.mCarInFo.lc;
        if (pkgLc.isValid()) {
            double speed = this.carDevice.mCarInFo.speed;
            double phoneDistance = CoordTransform.distanceBetween(localLc, pkgLc);
            double compareDistance = CoordTransform.distanceBetween(this.lastLatLng, pkgLc);

            // A fix is accepted when it moved more than 0.5 m from the last fix (or the path has
            // no points yet), jumped less than 5 m, and lies within 150 m of the map's centre
            // point. For example a 2 m move at 30 m from the centre is drawn, while an 8 m jump is
            // only logged as a warning.
            if ((compareDistance > 0.5 || mapHelper.getPathPointCount() == 0) && compareDistance < 5 && phoneDistance < 150) {
                Logger.info(TAG, "OnBleDataCbk: %11.7f %11.7f  距离手机:%.2fm  差值:%.2fm",
                        pkgLc.latitude, pkgLc.longitude, phoneDistance, compareDistance);
                mapHelper.updateLocation(pkgLc.latitude, pkgLc.longitude, 0, 0);
                // The recording flag comes from the theme view, so points are added only while the
                // theme shows recording as on.
                boolean recording = themeView.getRecState();
                if (recording) {
                    // Each point is stored with the map centre, the map name and a timestamped
                    // item holding the fix and the speed.
                    this.carDevice.mRec.add(localLc, mapHelper.getMapName(),
                            new lxMjxCarPro.RecordItem(tms, pkgLc, speed));
                    mapHelper.drawLine(
                            pkgLc.latitude, pkgLc.longitude,
                            recToggle ? 0xd8ff0000 : 0xd800ff00);
                    recToggle = !recToggle;
                }
            } else {
                Logger.warn(TAG, "OnBleDataCbk: %11.7f   %11.7f    距离手机:%.2fm  差值:%.2fm",
                        pkgLc.latitude, pkgLc.longitude, phoneDistance, compareDistance);
            }
            // Runs for rejected fixes too, so after one 8 m jump the next fix is compared with the
            // jumped position, and the track can carry on from there.
            this.lastLatLng.copyFrom(pkgLc);
        }

        // Statistics receive every packet regardless of the throttles, along with whether the
        // theme's timer is ready, the map centre, the map name and the connected address.
        this.carDevice.mStatis.onPressData(
                this.carDevice, themeView.isTimeReady(), localLc, mapName,
                bleManager.getConnectedAddress());
        themeView.updateFromPro(this.bleManager.isConnected(), this.carDevice);
    }

    /**
     * Return codes: 0 on success, -1 when the recording is below the 20.0 minimum, -2 when no file
     * path can be built, and -3 when the save fails. The file name comes from the timestamp string
     * of the recording's points.
     */
    private int saveRecordFile() {
        boolean bSave = this.carDevice.mRec.checkCanSave(20.0);
        if (!bSave) {
            LxUtil.showToast(this, String.format(
                    Locale.ENGLISH, getString(R.string.promit_RecordToSmll),
                    20));
            return -1;
        }

        String mRecFile = lxMjxCarPro.getUserRecordPath(this,
                lxMjxCarPro.getTmsStr(this.carDevice.mRec.getPts()));
        if (mRecFile == null) return -2;

        Logger.info(TAG, "录制:%s", mRecFile);

        int statis = this.carDevice.mRec.saveRecord(mRecFile);
        if (statis == 0) {
            LxUtil.showToast(this, getString(R.string.promit_Success));
        }
        return statis == 0 ? 0 : -3;
    }

    /**
     * Sets up the record store, statistics and map, and installs the map listener whose callbacks
     * move the camera.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lxMjxCarPro.initRecord();

        this.carDevice.mStatis.onCreate(this, 0);

        this.backPressedOnce = true;
        this.mapHelper.init(this, savedInstanceState, this.mapContainer, this.mapView, this.getScreenHeight());
        this.mapHelper.setOnMapListener(new MapManager.MapListener() {
            @Override
            public void onReady() {
                // Once the map is ready, the camera moves to the current location.
                mapHelper.moveToCurrentLocation();
            }

            @Override
            public void onLocation(double latitude, double longitude) {
            }

            @Override
            public void onRecord(double latitude, double longitude, boolean bOnline, String address) {
                // center on the first valid location only
                if (firstLocate && new CoordTransform.LatLng2(latitude, longitude).isValid() && bOnline) {
                    // The flag is cleared before recentring, so later fixes never move the camera
                    // again.
                    firstLocate = false;
                    mapHelper.onLocationChanged(latitude, longitude);
                }
                mapHelper.getCenterPoint();
            }

            @Override
            public void onUpdate(double latitude, double longitude, float zoom, float angle) {
            }

            @Override
            public void onMapTypeChanged(MapManager.MapType type) {
            }

            @Override
            public void onStatus(int status) {
            }
        });
    }

    /**
     * Frees the record store, ends statistics, destroys the map and disconnects BLE, so leaving
     * this screen drops the car connection.
     */
    @Override
    public void onDestroy() {
        lxMjxCarPro.freeRecord();
        this.carDevice.mStatis.onDestroy();
        this.mapHelper.onDestroy();
        bleManager.disconnect();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        this.mapHelper.onLowMemory();
        super.onLowMemory();
    }

    /**
     * Clearing the four listener slots stops BLE callbacks from reaching the paused screen.
     * Stopping the status thread ends the polling until onResume starts a new one.
     */
    @Override
    public void onPause() {
        bleManager.changeListener = null;
        bleManager.scanListener = null;
        bleManager.stateListener = null;
        bleManager.notifyListener = null;
        this.stopStatusThread();
        this.mapHelper.show();
        this.themeView.pauseAnim();
        super.onPause();
    }

    /**
     * Mirrors onPause: the listeners, the map lifecycle, the theme animation and a fresh status
     * thread are restored after super.onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        bleManager.changeListener = this;
        bleManager.scanListener = this;
        bleManager.stateListener = this;
        bleManager.notifyListener = this;
        this.mapHelper.onResume();
        this.themeView.resumeAnim();
        this.startStatusThread();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.mapHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        logOnStart();
        this.mapHelper.onStart();
        // List changes are not delivered while paused because the listeners are cleared, so the
        // device window catches up from the manager's current list here.
        bleListWindow.updateDevices(bleManager.devices);
    }

    @Override
    public void onStop() {
        this.mapHelper.onStop();
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // When My Center returns RESULT_OK, the login screen starts as a new task and this screen
        // finishes. super runs in every case.
        if (requestCode == REQUEST_CODE_MY_CENTER && resultCode == Activity.RESULT_OK) {
            LxUtil.startActivityNewTask(this, ActLogin.class, null);
            this.finish();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Returns bRec, which only eMapRecod changes. Every other event returns the value it was
     * given. Most car actions first check checkBleConnected and do nothing past its toast when BLE
     * is not ready.
     */
    @Override
    public boolean onEvent(lxTheme th, boolean bRec, com.elbelix.lxTheme.ThemeEvent ev) {
        switch (ev) {
            case eBtnEvBle:
                // The list window's action 0 stops a running scan and hides the window. Action 1
                // clears the device list and scans again. The scan also starts as soon as the
                // window opens.
                this.bleListWindow.show(bleManager.devices, new com.zenvirex.lxBasicWds.Callback() {
                    @Override
                    public void onClose(lxBasicWds v, int ev) {
                        if (ev == 0) {
                            if (bleManager.isScanning()) {
                                bleManager.stopScan();
                            }
                            v.hide();
                        } else if (ev == 1) {
                            bleManager.refreshDevices();
                            ActCtrl.this.scanBle(true);
                        }
                    }
                });
                this.scanBle(true);
                break;
            case eBtnEvGps:
                if (!this.checkBleConnected()) break;
                this.gpsWindow.show(this.carDevice, new com.zenvirex.lxBasicWds.Callback() {
                    @Override
                    public void onClose(lxBasicWds v, int ev) {
                        if (ev == 0) {
                            v.hide();
                        }
                    }
                });
                break;
            case eBtnEvLam:
                if (!checkBleConnected()) break;
                // For this event the new LED state is the opposite of bRec: false turns the light
                // on. The write result is logged together with the state sent.
                boolean lightOn = !bRec;
                byte[] cmd = this.carDevice.setLedOnOff(lightOn);
                Logger.info(TAG, "灯命令发送: [%d] %d",
                        bleManager.write(cmd, 200L), lightOn ? 1 : 0);
                break;
            case eBtnEvBat:
                if (!this.checkBleConnected()) break;
                this.batteryWindow.show(this.carDevice, new com.zenvirex.lxBasicWds.Callback() {
                    @Override
                    public void onClose(lxBasicWds v, int ev) {
                        if (ev == 0) v.hide();
                    }
                });
                break;
            case eBtnEvRcl:
                // The tip index is 0 when BLE is not ready, 1 when ready but the car is offline,
                // and -1 when the car is online, in which case no tip is shown.
                int index = 0;
                if (bleManager.isReady()) {
                    index = this.carDevice.bCarOnline()
                            ? -1
                            : 1;
                }
                if (index >= 0) {
                    this.rcHelpWindow.showTip(
                            index, new com.zenvirex.lxBasicWds.Callback() {
                        @Override
                        public void onClose(lxBasicWds v, int ev) {
                            if (ev != 0) return;
                            v.hide();
                        }
                    });
                }
                break;
            case eBtnEvSet:
                com.zenvirex.lxDashboardWds.DashboardType dashboardType = this.dashboardWindow.getSel();
                // The setup window opens with the connected device name and the title resource of
                // the selected dashboard.
                this.setUpWindow.show(bleManager.getConnectedName(), dashboardType.titleResId);
                break;
            case eBtnEvMct:
                LxUtil.startActivityForResult(this, ActMyCenter.class,
                        null, REQUEST_CODE_MY_CENTER);
                break;
            case eBtnEvErr:
                LxUtil.showToast(this, "开发中, 展示没有内容可展示！");
                break;
            case eTimReset:
                this.timeWindow.showStats(
                        themeView.getTimePtsTms(), themeView.getTimeTolDist(),
                        themeView.getTimeMaxSp(), themeView.getTimeAvgSp(),
                        new com.zenvirex.lxBasicWds.Callback() {
                            @Override
                            public void onClose(lxBasicWds v, int ev) {
                                if (ev == 0) {
                                    // Confirming the stats popup for this event resets the theme's
                                    // timing view. The eTimColse branch stops the timer instead.
                                    themeView.resetView();
                                    v.hide();
                                }
                            }
                        });
                // Shown in addition to the stats popup whenever the average speed exceeds the
                // maximum.
                if (themeView.getTimeAvgSp() > themeView.getTimeMaxSp()) {
                    LxUtil.showToast(this, getString(R.string.promit_AvgSpeedErrorTip));
                }
                break;
            case eAvgSpErr:
                LxUtil.showToast(this, getString(R.string.promit_AvgSpeedErrorTip));
                break;
            case eTimColse:
                this.timeWindow.showStats(
                        themeView.getTimePtsTms(), themeView.getTimeTolDist(),
                        themeView.getTimeMaxSp(), themeView.getTimeAvgSp(),
                        new com.zenvirex.lxBasicWds.Callback() {
                            @Override
                            public void onClose(lxBasicWds v, int ev) {
                                if (ev == 0) {
                                    themeView.stopTimer();
                                    v.hide();
                                }
                            }
                        });
                break;
            case eMapRecod:
                // A true bRec calls stopRecord, which always returns false, and a false bRec calls
                // startRecord. The result becomes the setup window's state and the value returned
                // to the theme.
                bRec = bRec ? stopRecord() : startRecord();
                this.setUpWindow.setRecState(bRec);
                if (bRec) {
                    LxUtil.showToast(this, getString(R.string.timeView_promit_resetTip));
                    this.mapHelper.moveToCurrentLocation();
                }
                // Runs on both paths. On stop it removes the drawn track, and on start it repeats
                // the clearing startRecord already did.
                this.mapHelper.clearOverlays();
                break;
            case eBtnEvSetLclick:
                this.debugContainer.setVisibility(View.VISIBLE);
                break;
            case eMapReCar:
                this.mapHelper.moveToCar();
                break;
            case eMapReDef:
                this.mapHelper.moveToCurrentLocation();
                break;
            case eMapType0:
                this.mapHelper.setSatelliteMode(false);
                break;
            case eMapType1:
                this.mapHelper.setSatelliteMode(true);
                break;
            case eBtnEvSwMap:
                // switchMapType returns 0, 1 or 2, each mapped to its own fixed label. Any other
                // value shows "null".
                int mapState = this.mapHelper.switchMapType();
                LxUtil.showToast(ActCtrl.this, mapState == 0 ? "Automatic"
                        : mapState == 1 ? "Gaode" : mapState == 2 ? "Google" : "null");
                break;
            case eApp2RcTip:
                this.rcHelpWindow.showTip(
                        0,
                        new com.zenvirex.lxBasicWds.Callback() {
                            @Override
                            public void onClose(lxBasicWds v, int ev) {
                                if (ev == 0) {
                                    v.hide();
                                }
                            }
                        });
                break;
            case eRc2CarTip:
                this.rcHelpWindow.showTip(
                        2,
                        new com.zenvirex.lxBasicWds.Callback() {
                            @Override
                            public void onClose(lxBasicWds v, int ev) {
                                if (ev == 0) {
                                    v.hide();
                                }
                            }
                        });
                break;
            default:
                break;
        }
        return bRec;
    }

    /**
     * Handles actions only from this activity's own setup window. Calls from any other lxSetUpWds
     * are ignored.
     */
    @Override
    public void onSetUpEvent(lxSetUpWds v, com.zenvirex.lxSetUpWds.SetUpAction ev) {
        if (v == this.setUpWindow) {
            switch (ev) {
                case Null:
                    v.hide();
                    break;
                case Help:
                    this.helpWindow.show(new com.zenvirex.lxBasicWds.Callback() {
                        @Override
                        public void onClose(lxBasicWds v, int ev) {
                            if (ev == 0) {
                                v.hide();
                            }
                        }
                    });
                    break;
                case BleName://修改蓝牙名称
                    // The current name is read before the connection check and captured, so the
                    // input callback can reject an unchanged name.
                    final String bleName = bleManager.getConnectedName();

                    if (!this.checkBleConnected()) break;
                    this.inputWindow.show(
                            this.getString(R.string.promit_setNameTitle),
                            com.almeDor.lxInputView.InputType.PASWVIS,
                            this.bleManager.getConnectedName(),
                            null, new com.almeDor.lxIptWindows.OnResultListener() {
                                @Override
                                public void onResult(lxIptWindows w, String text) {
                                    LxUtil.hideKeyboard(ActCtrl.this);
                                    // An empty or unchanged name leaves the input window open with
                                    // a toast. Only a new, non-empty name hides it and sends the
                                    // rename packet.
                                    if (TextUtils.isEmpty(text)) {
                                        LxUtil.showToast(ActCtrl.this,
                                                ActCtrl.this.getString(R.string.promit_setNameEmpty));
                                        return;
                                    }
                                    if (text.equals(bleName)) {
                                        LxUtil.showToast(ActCtrl.this,
                                                ActCtrl.this.getString(R.string.promit_setNameEquOldName));
                                        return;
                                    }

                                    w.hide();
                                    byte[] pkg = ActCtrl.this.carDevice.setDevName(text);
                                    ActCtrl.this.bleManager.write(pkg, 500L);
                                }
                            });
                    break;
                case Dashboard:
                    this.dashboardWindow.show(new com.zenvirex.lxBasicWds.Callback() {
                        @Override
                        public void onClose(lxBasicWds v, int ev) {
                            if (ev != 0) return;
                            v.hide();
                            com.zenvirex.lxDashboardWds.DashboardType dashboardType =
                                    ActCtrl.this.dashboardWindow.getSel();
                            // After the dashboard window closes with action 0, the setup window
                            // shows the title of the newly selected dashboard.
                            ActCtrl.this.setUpWindow.setDashboard(dashboardType.titleResId);
                        }
                    });
                    break;
                case TimeMode:
                    this.themeView.setTimeMode(lxSetUpWds.getTimeMode());
                    break;
                case TimeHelp:
                    this.watchHelpWindow.show(new com.zenvirex.lxBasicWds.Callback() {
                        @Override
                        public void onClose(lxBasicWds v, int ev) {
                            if (ev == 0) {
                                v.hide();
                            }
                        }
                    });
                    break;
                case Battery:
                    if (!checkBleConnected()) break;
                    this.batteryWindow.show(carDevice, new com.zenvirex.lxBasicWds.Callback() {
                        @Override
                        public void onClose(lxBasicWds v, int ev) {
                            if (ev == 0) v.hide();
                        }
                    });
                    break;
                case BatHelp:
                    this.batHelpWindow.show(new com.zenvirex.lxBasicWds.Callback() {
                        @Override
                        public void onClose(lxBasicWds v, int ev) {
                            if (ev == 0) {
                                v.hide();
                            }
                        }
                    });
                    break;
                case SwUnit:
                    this.themeView.refreshView();
                    break;
                case Language:
                    // Applies the chosen language, then reruns onAfterResume so the setup texts
                    // and theme status are rebuilt.
                    this.setAppLanguage(v.getLanguageSel());
                    this.onAfterResume();
                    break;
            }
        }
    }

    /**
     * Stops scanning, then disconnects in any state other than DisCneted. When already
     * disconnected and not ready, it asks the manager to reconnect.
     */
    private void toggleConnect(boolean bScan) {
        this.scanBle(false);
        if (bleManager.getConnState() != BleUtil.ConnState.DisCneted) {
            bleManager.disconnect();
        } else if (!bleManager.isReady()) {
            bleManager.reconnect();
        }
    }

    private void applyScanState(boolean bScan) {
        this.scanBle(bScan);
        this.applyVisible(bScan);
    }

    /**
     * Checks run in order and each failure returns early. openBluetooth must give 0 or -5 (with
     * toasts for -1 and -3 only). Location permission must not return 0 or -1, location services
     * must be on, and on Android 12 and above the Bluetooth permission must not return 0 or -1.
     * Because of these early returns, a failed check leaves any running scan as it is.
     */
    private void scanBle(boolean bScan) {
        int bStatu = bleManager.openBluetooth();
        String msg = null;
        if (bStatu == 0 || bStatu == -5) {
        } else {
            if (bStatu == -1) {
                msg = this.getString(R.string.notSupportBle);
            } else if (bStatu == -3) {
                msg = this.getString(R.string.bleOpenError);
            }
            if (!TextUtils.isEmpty(msg)) {
                LxUtil.showToast(this, msg);
            }
            return;
        }

        int lStatu = requestLocationPermission(true);
        if (lStatu == 0) return;
        else if (lStatu == -1) return;
        if (!LxUtil.isLocationEnabled(this)) {
            this.ensureLocationPermission();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int btStatu = requestBluetoothPermission(true);
            if (btStatu == 0) return;
            else if (btStatu == -1) return;
        }

        // Any scan is stopped first, so false means stop only, and true restarts scanning from a
        // stopped state. The toast appears only when startScan returns 0.
        bleManager.stopScan();
        if (bScan && !bleManager.isScanning()) {
            int scanStatus = bleManager.startScan();
            if (scanStatus == 0) {
                LxUtil.showToast(this, this.getString(R.string.scanConnecting));
            }
        }
    }

    @Override
    public void onScanStateChanged(boolean bScan) {
        this.bleListWindow.updateSearchButton(bScan);
    }

    /**
     * Pushes the manager's current device list to the list window and logs whether this ran on the
     * main thread.
     */
    @Override
    public void onListChanged() {
        Logger.info(TAG, "onBleScanDevices: isMTh:%s  %d",
                LxUtil.isMainThread(), bleManager.devices.size());
        this.bleListWindow.updateDevices(bleManager.devices);
    }

    /**
     * Tells the car device and the theme's timer whether the link is Cneted. On DisCneted the
     * theme also gets one last update, since no further packets will arrive to refresh it.
     */
    @Override
    public void onStateChanged(BleUtil.ConnState curState, BleUtil.BleDevice device) {
        String strName = "null";
        if (device != null && device.device != null) strName = device.device.getName();
        String s = "onBleCntStateCbk: isMTh:" + LxUtil.isMainThread() + "   " + curState + "  " + strName;
        this.carDevice.onConnectState(curState == BleUtil.ConnState.Cneted);
        themeView.resetTimeInfo(curState == BleUtil.ConnState.Cneted);
        if (curState == BleUtil.ConnState.DisCneted) {
            themeView.updateFromPro(
                    this.bleManager.isConnected(), this.carDevice);
        }
        if (this.bleListWindow.isShowing()) {
            this.bleListWindow.updateDevices(bleManager.devices);
        }
    }

    /**
     * compareDevice decides the action: 0 stops scanning and connects to the item, 1 disconnects
     * and rescans, and any other value does nothing.
     */
    @Override
    public void onDeviceClick(lxBasicWds v, BleUtil.BleDevice item) {
        if (v == this.bleListWindow) {
            int ret = bleManager.compareDevice(item);
            Logger.info(TAG, "蓝牙列表点击[%d]:%s", ret, item.toString());
            if (ret == 0) {
                this.scanBle(false);
                bleManager.connectDevice(item);
            } else if (ret == 1) {
                bleManager.disconnect();
                this.scanBle(true);
            }
        }
    }

    /**
     * List adapter for BLE devices built on the list passed in. Rows show each device's name and
     * signal strength, and the selected device is coloured.
     */
    public static class MenuAdapter extends BaseAdapter {
        public static class MenuItemHolder {
            public TextView label = null;
            public BleUtil.BleDevice device = null;
            public boolean selected = false;

            /**
             * Shows the name, a space and the rssi, for example "Car -60", or an empty string when
             * there is no device. Selected rows use a red colour and others a dark grey.
             */
            public void bindItem() {
                this.label.setText(this.device == null || this.device.device == null
                        ? "" : this.device.device.getName() + " " + this.device.rssi);
                this.label.setTextColor(this.selected ? 0xffff3333 : 0xff333333);
            }
        }

        private Context unusedAdapterField = null;
        private LayoutInflater inflater = null;
        private List<BleUtil.BleDevice> items = new ArrayList<>();
        private BleUtil.BleDevice selectedItem = null;
        /**
         * Row height in pixels. setItemHeight cuts fractions, so 59.9 becomes 59.
         */
        private int itemHeight = 60;

        public MenuAdapter(Context ctx, List<BleUtil.BleDevice> devices) {
            this.unusedAdapterField = ctx;
            this.inflater = LayoutInflater.from(ctx);
            this.items = devices;
        }

        public void setItemHeight(float height) {
            this.itemHeight = (int) height;
        }

        @Override
        public int getCount() {
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public Object getItem(int index) {
            // A null list or an index out of range gives null, and getView then leaves the
            // recycled row's old content in place.
            return this.items == null || index < 0 || index >= this.items.size() ? null : this.items.get(index);
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            float width = parent.getWidth();
            MenuAdapter.MenuItemHolder holder = null;
            if (view == null) {
                // Row size and text size are set only when a row is first inflated, so a later
                // setItemHeight does not resize recycled rows. The text is 30% of the row height:
                // 60 px gives 18 px.
                view = this.inflater.inflate(R.layout.menu_list_item, null);
                holder = new MenuAdapter.MenuItemHolder();
                holder.label = view.findViewById(R.id.MenuListItemText);
                view.setTag(holder);
                LxUtil.setLayoutParamsSize(0, 0, width, this.itemHeight, view);
                holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.itemHeight * 0.3f);
            } else {
                holder = (MenuAdapter.MenuItemHolder) view.getTag();
            }

            Object obj = this.getItem(position);
            if (obj instanceof BleUtil.BleDevice) {
                // Selection is matched by reference, not by equals.
                holder.selected = this.selectedItem == obj;
                holder.device = (BleUtil.BleDevice) obj;
                holder.bindItem();
            }

            return view;
        }
    }

    private ListView createDeviceList(ViewGroup subv) {
        ListView list = new ListView(this);
        list.setBackgroundColor(Color.TRANSPARENT);
        subv.addView(list);
        return list;
    }

    /**
     * Logs in again with the cached account to fetch the latest server profile. It then merges the
     * server's car-type info and the given ctInfo into a fresh object through two ckUpdate calls
     * and uploads the result. A non-zero return code stops the chain silently.
     */
    private void fetchCarTypeInfo(String ctInfo) {
        ApiClient.UserInfo userInfo = ApiClient.USER_INFO;
        String url = ApiClient.buildLoginUrl(
                userInfo.getAccount(), userInfo.getUserPwd(), true);
        ApiClient.getAsync(url, 10000, null, new ApiClient.ResultCallback() {
            @Override
            public void onResult(Object userArg, final String body) {
                // Parsing and the follow-up upload run on the UI thread, where submitCtInfo may
                // show a toast.
                ActCtrl.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApiClient.ServerResponse response = new ApiClient.ServerResponse(body);
                        if (response.retCode != 0) return;
                        ApiClient.UserInfo userInfo = ApiClient.USER_INFO;
                        userInfo.parseFromJson(response.data, System.currentTimeMillis());
                        lxMjxCarPro.CarTypeInFo newVer = new lxMjxCarPro.CarTypeInFo();
                        newVer.ckUpdate(userInfo.carTypeInfo.getInfo());
                        newVer.ckUpdate(ctInfo);
                        ActCtrl.this.submitCtInfo(newVer.getInfo());
                    }
                });
            }
        });
    }

    /**
     * Polls roughly every 5 ms until stopped is set or the thread is interrupted. Every view
     * change is posted with runOnUiThread, and the flash flags are flipped only inside those
     * posted runnables. The -1 and null starting values make the first pass count as a change.
     */
    public class StatusThread extends Thread {
        public boolean stopped = false;
        public boolean linkFlash = false;
        public boolean gpsFlash = false;
        public boolean rcBatFlash = false;
        private long lastScanTime = 0;
        private long lastGpsTime = 0;
        private long lastBatTime = 0;
        private long lastRcTime = 0;
        private long lastPtTime = 0;
        private long lastPollTime = 0;
        private long unusedTime = 0;
        private int lastLinkState = -1;
        private int lastChargeState = -1;
        private int lastThroState = -1;
        private int throState = -1;
        private int lastOnlineState = -1;
        private lxMjxCarPro.GpsState lastGpsState = null;

        @Override
        public void run() {
            while (!this.stopped) {
                try {
                    // An interrupt from stopStatusThread ends the sleep with an exception, and the
                    // loop breaks at once.
                    Thread.sleep(5);
                } catch (Exception e) {
                    break;
                }

                long tms = System.currentTimeMillis();
                if (tms - this.lastPollTime >= 5000) this.lastPollTime = tms;
                boolean bOnline = ActCtrl.this.carDevice.bCarOnline();
                boolean bConnected = ActCtrl.this.bleManager.isConnected();

                // lastLinkState uses 1 for connected and 0 for not. A change in the link also
                // triggers the tip update further down.
                boolean bChanged = this.lastLinkState != (bConnected ? 1 : 0);
                this.lastLinkState = bConnected ? 1 : 0;
                boolean rcTrigger = bChanged;
                if (!bConnected) {
                    // The BLE icon toggles every 500 ms while disconnected, so one blink cycle
                    // lasts about a second.
                    if (tms - this.lastScanTime >= 500) {
                        this.lastScanTime = tms;
                        ActCtrl.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                StatusThread.this.linkFlash = !StatusThread.this.linkFlash;
                                ActCtrl.this.themeView.setBleBlink(StatusThread.this.linkFlash);
                            }
                        });
                    }
                    // On the transition to disconnected, the GPS and charge trackers go back to
                    // their starting values, so the first pass after reconnecting redraws them.
                    if (bChanged) {
                        this.lastThroState = -1;
                        this.lastChargeState = -1;
                        this.lastGpsState = null;
                        ActCtrl.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActCtrl.this.themeView.resetStatusButtons();
                            }
                        });
                    }
                } else {
                    // On the transition to connected, the BLE icon is set steady once.
                    if (bChanged) {
                        ActCtrl.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                StatusThread.this.linkFlash = true;
                                ActCtrl.this.themeView.setBleBlink(StatusThread.this.linkFlash);
                            }
                        });
                    }

                    lxMjxCarPro.GpsState gpsState = ActCtrl.this.carDevice.gpsState();
                    boolean bGpsChanged = this.lastGpsState != gpsState;
                    this.lastGpsState = gpsState;
                    // Normal and NoModule set the GPS icon once per change, with the first
                    // argument true or false. Searching and TimeOut toggle it every 500 ms or
                    // more, so it blinks.
                    switch (gpsState) {
                        case Normal:
                            if (bGpsChanged) {
                                ActCtrl.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        StatusThread.this.gpsFlash = true;
                                        ActCtrl.this.themeView.setGpsState(
                                                true,
                                                ActCtrl.this.carDevice.mCarInFo.gpsNber,
                                                StatusThread.this.gpsFlash);
                                    }
                                });
                            }
                            break;
                        case Searching:
                        case TimeOut:
                            if (tms - this.lastGpsTime > 500) {
                                this.lastGpsTime = tms;
                                ActCtrl.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        StatusThread.this.gpsFlash = !StatusThread.this.gpsFlash;
                                        ActCtrl.this.themeView.setGpsState(
                                                true,
                                                ActCtrl.this.carDevice.mCarInFo.gpsNber,
                                                StatusThread.this.gpsFlash);
                                    }
                                });
                            }
                            break;
                        case NoModule:
                            if (bGpsChanged) {
                                ActCtrl.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        StatusThread.this.gpsFlash = true;
                                        ActCtrl.this.themeView.setGpsState(
                                                false,
                                                ActCtrl.this.carDevice.mCarInFo.gpsNber,
                                                StatusThread.this.gpsFlash);
                                    }
                                });
                            }
                            break;
                    }

                    // Checked every 500 ms. When bRchasBat is false the remote-battery icon
                    // toggles on each check, and when it becomes true the icon is set steady once.
                    if (tms - this.lastBatTime >= 500) {
                        this.lastBatTime = tms;
                        boolean chargeState = ActCtrl.this.carDevice.mDevInFo.bRchasBat();
                        int chargeStatus = chargeState ? 1 : 0;
                        boolean changed = this.lastChargeState != chargeStatus;
                        this.lastChargeState = chargeStatus;
                        if (!chargeState) {
                            ActCtrl.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    StatusThread.this.rcBatFlash = !StatusThread.this.rcBatFlash;
                                    ActCtrl.this.themeView.setRcBlink(StatusThread.this.rcBatFlash);
                                }
                            });
                        } else if (changed) {
                            ActCtrl.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    StatusThread.this.rcBatFlash = true;
                                    ActCtrl.this.themeView.setRcBlink(StatusThread.this.rcBatFlash);
                                }
                            });
                        }
                    }
                }

                if (tms - this.lastRcTime > 200) {
                    this.lastRcTime = tms;
                    // Once the link is up and the car is online, an open remote-control help
                    // window is closed automatically.
                    if (bConnected && bOnline && ActCtrl.this.rcHelpWindow.isShowing()) {
                        ActCtrl.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActCtrl.this.rcHelpWindow.hide();
                            }
                        });
                    }
                }

                if (tms - this.lastPtTime > 200) {
                    this.lastPtTime = tms;
                    // A change in the car's online state resets the theme's max speed and triggers
                    // the tip update. The start value -1 makes the first check count as a change.
                    if (this.lastOnlineState != (bOnline ? 1 : 0)) {
                        this.lastOnlineState = bOnline ? 1 : 0;
                        rcTrigger = true;
                        ActCtrl.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActCtrl.this.themeView.resetMaxSpeed();
                            }
                        });
                    }
                }

                if (rcTrigger) {
                    // the tip depends on whether the app reaches the remote and the remote reaches the car
                    com.elbelix.lxTheme.ThemeEvent ev = com.elbelix.lxTheme.ThemeEvent.eBtnEvNil;
                    int imgId = R.mipmap.tiptxticon;
                    int srcId;
                    // Link down gives the app-to-remote tip. Link up with the car not online
                    // (including the start value -1) gives the remote-to-car tip. Both up gives
                    // zero ids with eBtnEvNil.
                    if (this.lastLinkState == 1) {
                        if (this.lastOnlineState != 1) {
                            srcId = R.string.rc2car_tip;
                            ev = com.elbelix.lxTheme.ThemeEvent.eRc2CarTip;
                        } else {
                            srcId = 0;
                            imgId = 0;
                        }
                    } else {
                        srcId = R.string.app2rc_tip;
                        ev = com.elbelix.lxTheme.ThemeEvent.eApp2RcTip;
                    }

                    final int finalImgId = imgId;
                    final int finalSrcId = srcId;
                    final com.elbelix.lxTheme.ThemeEvent finalEv = ev;
                    ActCtrl.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActCtrl.this.themeView.onButtonEvent(finalImgId, finalSrcId, finalEv);
                        }
                    });
                }

                // The timer follows the throttle only once it is armed: throState becomes 1 the
                // first time the throttle reads off while the timing view is visible. The local
                // throState below shadows the field and holds the reported state, where 2 is
                // ignored and 1 means on. Example: view shown with throttle held, nothing happens;
                // release arms it; press reports 1 and the timer starts.
                if (ActCtrl.this.themeView.isTimingVisible()) {
                    boolean bThro = ActCtrl.this.carDevice.mDevInFo.bThroOn();
                    int throValue = bThro ? 1 : 0;
                    if (this.throState == -1 && throValue == 0) {
                        this.throState = 1;
                    }
                    int throState = ActCtrl.this.carDevice.mDevInFo.checkThroState();
                    if (this.throState == 1 && throState != 2) {
                        boolean changed = this.lastThroState != throState;
                        this.lastThroState = throState;
                        if (changed) {
                            boolean onState = throState == 1;
                            Logger.info(TAG, "checkThro: %2d    %d   %d  %2s  %5s",
                                    throState, throValue, throState,
                                    changed ? "更新" : "  ", onState ? "开 ---" : "关");
                            final boolean finalOnState = onState;
                            ActCtrl.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ActCtrl.this.themeView.setTimeOnOff(finalOnState);
                                }
                            });
                        }
                    }
                } else {
                    // Hiding the timing view disarms the throttle tracking, so it must read off
                    // again before it can control the timer.
                    this.throState = -1;
                    this.lastThroState = -1;
                }
            }
        }
    }

    private StatusThread statusThread = null;

    /**
     * Stopping first means these methods keep at most one thread running, so the null check after
     * it always passes.
     */
    private void startStatusThread() {
        this.stopStatusThread();
        if (this.statusThread == null) {
            this.statusThread = new StatusThread();
            this.statusThread.start();
        }
    }

    /**
     * Sets the flag and interrupts without joining. The old thread may finish its current pass and
     * post a last update before it exits.
     */
    private void stopStatusThread() {
        if (this.statusThread != null) {
            this.statusThread.stopped = true;
            this.statusThread.interrupt();
            this.statusThread = null;
        }
    }

    /**
     * The guard used before car actions. It checks isReady, not isConnected, and the toast appends
     * ":" and the name only when a name is known.
     */
    private boolean checkBleConnected() {
        String name = bleManager.getConnectedName();
        if (!bleManager.isReady()) {
            LxUtil.showToast(this,
                    this.getString(R.string.bleDisConnect) + (TextUtils.isEmpty(name)
                            ? "" : ":" + name));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
    }
}
