/*
 * Tests ActCtrl's driving screen against a StandInCar over Robolectric's Bluetooth shadows. setUp
 * enables location mode, grants permissions, turns on BLE, resets the BleUtil singleton's scan
 * state and device list, loads the saved login, makes the car advertise and builds the activity.
 * Tests click widgets found by private field name on the activity and on its lxStandardTheme view,
 * and run() interleaves real sleeps for BleUtil's own thread with fake main-looper time for the
 * car. Because BleUtil is process-wide, tearDown destroys the activity and lets both clocks run
 * 300 ms before the next test.
 */
package com.activity.ctrl;

import static com.activity.login.LoginJobsTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.almeDor.lxImg;
import com.elbelix.lxStandardTheme;
import com.mjx.hyper4wd.R;
import com.velneRia.lxTextImg;
import com.velneRia.lxTimeView;
import com.zenvirex.lxBatteryWds;
import com.zenvirex.lxBleListWds;
import com.zenvirex.lxGpsStateWds;
import com.zenvirex.lxRcHelpWds;
import com.zenvirex.lxTimeInFoWds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

import stubs.car.StandInCar;
import unnamed.ApiClient;
import unnamed.BleUtil;

/** ActCtrl's driving jobs (issue 11, jobs 1-5) with the stand-in car on Robolectric's Bluetooth. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land-xhdpi")
public class ActCtrlDriveTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BleUtil ble = BleUtil.getInstance();
    private BluetoothAdapter adapter;
    private StandInCar car;
    private ActivityController<ActCtrl> ctl;
    private ActCtrl act;
    private lxStandardTheme theme;

    /**
     * Writes a private field declared directly on o's runtime class. A field inherited from a
     * superclass is not found, and getDeclaredField throws NoSuchFieldException.
     */
    public static void set(Object o, String name, Object value) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** Bluetooth LE on with these permissions, BleUtil as a new process starts it, and the stand-in car (not advertising yet). */
    public static StandInCar standInCar(String... permissions) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BleUtil ble = BleUtil.getInstance();
        // The permissions are granted to the whole application, so a test can later deny one of
        // them again, as the device-list test does with fine location.
        shadowOf(app).grantPermissions(permissions);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        ble.init(app);                                      // as lxApplication.onCreate does
        set(ble, "scanner", null);                          // the last test's adapter's scanner: a new process has none
        set(ble, "scanning", false);
        // The device list is emptied so that rows found in an earlier test cannot appear.
        ble.clearDevices();
        // The car gets a fixed name and address; rows are compared against "RC-Car".
        return new StandInCar(adapter, "RC-Car", "C0:FF:EE:00:00:01");
    }

    @Before
    public void setUp() throws Exception {
        // With location services on, a scan passes the location check, which the device-list test
        // later switches off and back on.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        car = standInCar(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        ApiClient.loadLoginInfo(app);                       // as ActLogin does before it opens ActCtrl (a guest here)
        // The car advertises from the start, so any scan the screen runs can find it.
        car.advertise();
        ctl = Robolectric.buildActivity(ActCtrl.class).setup();
        act = ctl.get();
        theme = field(act, "themeView");
    }

    @After
    public void tearDown() {
        // Walking the activity through pause, stop and destroy gives it a chance to release its
        // link and listeners before the shared BleUtil is reused.
        ctl.pause().stop().destroy();
        run(300);
    }

    /** Lets the app's threads (real time) and the main looper (the car's clock) run together. */
    private static void run(long ms) {
        // The loop works in 20 ms steps, so run(50) makes three steps and covers 60 ms. An
        // interrupt ends it early.
        for (long t = 0; t < ms; t += 20) {
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Clicks a view on the theme by its field name, then runs 50 ms.
     */
    private void click(String button) throws Exception {
        ((View) field(theme, button)).performClick();
        run(50);
    }

    /**
     * A row's first TextView holds the device name and its second the link state, joined by "|",
     * for example "RC-Car|" followed by the disconnected string.
     */
    private String rowText(ListView list, int row) {
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) ((ViewGroup) v).getChildAt(0)).getText() + "|" + ((TextView) ((ViewGroup) v).getChildAt(1)).getText();
    }

    private void tap(View v) {
        // A down and an up at (1, 1) with nothing in between make a tap for views that react to
        // touch events instead of clicks.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        run(50);
    }

    private boolean shows(Object img, int res) {
        // Compares drawables by constant state, which drawables loaded from the same resource
        // share, to tell which picture the view shows.
        return ((ImageView) img).getDrawable().getConstantState() == act.getDrawable(res).getConstantState();
    }

    private String text(Object v) {
        return String.valueOf(((TextView) v).getText());
    }

    /** Opens the device list, scans and taps the car's row, as a person connects. */
    private void connect() throws Exception {
        click("bleBtn");
        lxBleListWds list = field(act, "bleListWindow");
        // The first row is the car, the only advertiser; the 800 ms that follow let the connection
        // complete.
        shadowOf((ListView) field(list, "deviceList")).performItemClick(0);
        run(800);
        assertTrue(ble.isConnected());
    }

    @Test
    public void deviceListFindsConnectsAndDisconnectsTheRemote() throws Exception {
        // Starts from the worst case: no location permission, Bluetooth off and location services
        // off. The steps below clear each obstacle in turn.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(adapter).setEnabled(false);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        lxBleListWds window = field(act, "bleListWindow");
        ListView list = field(window, "deviceList");

        click("bleBtn");                                  // Bluetooth off: it is switched on, the list waits
        assertEquals(View.VISIBLE, window.getVisibility());
        assertTrue(adapter.isEnabled());
        assertFalse(ble.isScanning());
        View search = field(window, "searchButton");
        search.performClick();                            // no location permission: it is asked for
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(ble.isScanning());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        search.performClick();                            // location services off: the prompt to turn them on
        assertFalse(ble.isScanning());
        assertTrue(act.getPromptView().getVisibility() == View.VISIBLE);

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        search.performClick();
        // With all three in place the scan starts, signalled by the connecting toast, and it finds
        // the one car, not yet connected.
        assertEquals(app.getString(R.string.scanConnecting), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("RC-Car|" + app.getString(R.string.bleDisConnect), rowText(list, 0));

        shadowOf(list).performItemClick(0);
        run(800);
        assertTrue(ble.isConnected());
        assertFalse(ble.isScanning());
        assertEquals("RC-Car|" + app.getString(R.string.bleConnected), rowText(list, 0));
        // The theme's Bluetooth button key is 1 while connected and 0 after disconnecting.
        assertEquals(1, ((lxImg) field(theme, "bleBtn")).key);

        shadowOf(list).performItemClick(0);               // the connected row again: disconnect and search anew
        run(300);
        assertFalse(ble.isConnected());
        assertEquals(0, ((lxImg) field(theme, "bleBtn")).key);
        assertEquals("RC-Car|" + app.getString(R.string.bleDisConnect), rowText(list, 0));
    }

    @Test
    public void dashboardFollowsTheCarAndTheStatusLineTheLinks() throws Exception {
        // Before any link exists, the status line shows the app-to-remote hint.
        run(100);
        assertTrue(text(field(theme, "statusText")).contains(app.getString(R.string.app2rc_tip)));
        car.speedCms = 1600;                               // 57.6 km/h
        car.gpsFix = true;
        car.throttle = 250;
        car.steering = 0;
        car.rcVolt = 3.0f;                                 // at or under 3.3 V the RC button blinks
        connect();
        run(600);
        // 57.6 km/h shows as the digits 5 and 7, so the fraction is dropped.
        assertTrue(shows(field(theme, "spTens"), R.mipmap.nb_5));
        assertTrue(shows(field(theme, "spOnes"), R.mipmap.nb_7));
        // Throttle 250 reads as 1 on the theme and 125 as 0 further down; steering 0 reads as -1
        // on the turn dial.
        assertEquals(1f, (float) field(theme, "throttle"), 0.001f);
        assertEquals(-1f, (float) field(field(theme, "turnDial"), "value"), 0.001f);
        assertTrue(shows(field(theme, "batteryIcon"), R.mipmap.battery0_5));
        // The RC button is unselected at 3.0 V and selected at 4.0 V.
        assertFalse(((lxImg) field(theme, "rcBtn")).getSel());
        lxTextImg gps = field(theme, "gpsBtn");
        // A GPS fix puts the GPS button in state 1 at full opacity, and with the link up the
        // status line is hidden.
        assertEquals(1, gps.getStateIndex());
        assertEquals(1f, gps.getAlpha(), 0f);
        assertEquals(View.GONE, ((View) field(theme, "statusText")).getVisibility());

        car.speedCms = 300;                                // 10.8 km/h, the maximum stays
        car.throttle = 125;
        car.rcVolt = 4.0f;
        run(800);
        assertTrue(shows(field(theme, "spTens"), R.mipmap.nb_1));
        assertTrue(shows(field(theme, "spOnes"), R.mipmap.nb_0));
        // The maximum display still shows 57 after the speed falls to 10.8 km/h.
        assertTrue(shows(field(theme, "maxSpTens"), R.mipmap.nb_5));
        assertTrue(shows(field(theme, "maxSpOnes"), R.mipmap.nb_7));
        assertEquals(0f, (float) field(theme, "throttle"), 0.001f);
        assertTrue(((lxImg) field(theme, "rcBtn")).getSel());

        // With the car offline but the remote still connected, the status line returns with the
        // remote-to-car hint. After disconnecting, the app-to-remote hint replaces it.
        car.online = false;
        run(400);
        assertEquals(View.VISIBLE, ((View) field(theme, "statusText")).getVisibility());
        assertTrue(text(field(theme, "statusText")).contains(app.getString(R.string.rc2car_tip)));
        ble.disconnect();
        run(400);
        assertTrue(text(field(theme, "statusText")).contains(app.getString(R.string.app2rc_tip)));
    }

    @Test
    public void lampButtonSwitchesTheCarsLightsAndFollowsItsLampBit() throws Exception {
        lxImg lamp = field(theme, "lightBtn");
        click("lightBtn");                                 // not connected: refused
        assertEquals(app.getString(R.string.bleDisConnect), ShadowToast.getTextOfLatestToast());
        connect();
        run(300);
        assertFalse(lamp.getSel());
        click("lightBtn");
        for (int i = 0; i < 200 && !car.lamp; i++) Thread.sleep(10); // the write goes out on BleUtil's own thread
        assertTrue(car.lamp);
        run(300);
        // The button follows the lamp bit that the car reports, which is why it also lights when
        // the lamp is switched on at the remote below.
        assertTrue(lamp.getSel());
        click("lightBtn");
        // Waits up to 2 s for the second write to clear the lamp, then runs the looper so the
        // button can follow.
        for (int i = 0; i < 200 && car.lamp; i++) Thread.sleep(10);
        run(300);
        assertFalse(lamp.getSel());
        car.lamp = true;                                   // switched on the remote itself
        run(300);
        assertTrue(lamp.getSel());
    }

    @Test
    public void settingsLongPressShowsTheDebugPanelWhoseLampWritesToTheCar() throws Exception {
        View panel = field(act, "debugContainer");
        connect();
        ((View) field(theme, "setupBtn")).performLongClick();
        // A long press on the settings button, not a click, is what shows the debug panel.
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((View) field(act, "lightButton")).performClick();
        for (int i = 0; i < 200 && !car.lamp; i++) Thread.sleep(10); // the write goes out on BleUtil's own thread
        assertTrue(car.lamp);
        ((View) field(act, "closeButton")).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void gpsBatteryAndPairingWindowsOpenAndRefresh() throws Exception {
        lxRcHelpWds rcHelp = field(act, "rcHelpWindow");
        click("rcBtn");                                    // not connected: how to reach the remote
        // Without a link the help window shows the Bluetooth picture.
        assertTrue(rcHelp.isShowing());
        assertTrue(shows(field(rcHelp, "iconView"), R.mipmap.wds_rchelp_ble));
        rcHelp.hide();
        car.online = false;
        connect();
        click("rcBtn");                                    // the remote does not reach the car
        // Connected but with the car offline, the window shows the car picture, and it hides
        // itself once the car comes back online.
        assertTrue(shows(field(rcHelp, "iconView"), R.mipmap.wds_rchelp_car));
        car.online = true;
        run(400);
        assertFalse(rcHelp.isShowing());

        lxGpsStateWds gpsWindow = field(act, "gpsWindow");
        tap(field(theme, "gpsBtn"));
        assertEquals(View.VISIBLE, gpsWindow.getVisibility());
        assertEquals(app.getString(R.string.wds_GpsScanIngTip1), text(field(gpsWindow, "titleText")));
        car.gpsFix = true;
        run(400);
        // With a fix, the title is wds_GpsOkTip formatted with 9.
        assertTrue(text(field(gpsWindow, "titleText")).contains(String.format(Locale.ENGLISH, app.getString(R.string.wds_GpsOkTip), 9)));
        ((View) gpsWindow.closeButton).performClick();
        assertEquals(View.GONE, gpsWindow.getVisibility());

        lxBatteryWds batWindow = field(act, "batteryWindow");
        tap(field(theme, "battaryBtn"));
        // The voltage is shown to one decimal followed by V; the car starts at 7.4 V.
        assertEquals("7.4V", text(field(batWindow, "voltageView")));
        assertTrue(text(field(batWindow, "usageTimeView")).startsWith(app.getString(R.string.wds_BatteryUseTms)));
        assertEquals(View.GONE, ((View) field(batWindow, "errorTipView")).getVisibility());
        car.carVolt = 6.6f;
        // At 6.6 V with a battery that is not genuine, the window shows the error tip and "--" in
        // the usage hint, and it hides the usage time.
        car.genuineBattery = false;
        run(400);
        assertEquals("6.6V", text(field(batWindow, "voltageView")));
        assertEquals(View.VISIBLE, ((View) field(batWindow, "errorTipView")).getVisibility());
        assertTrue(text(field(batWindow, "usageHintView")).contains("--"));
        assertEquals(View.GONE, ((View) field(batWindow, "usageTimeView")).getVisibility());
    }

    @Test
    public void stopwatchByHandAndFullAutoEndsInTheRunStatistics() throws Exception {
        lxTimeView watch = field(theme, "timeView");
        lxTimeInFoWds stats = field(act, "timeWindow");
        connect();
        click("timingBtn");                                // the panel; manual mode: its buttons run it
        assertEquals(View.VISIBLE, watch.getVisibility());
        ((View) field(watch, "startButton")).performClick();
        run(300);
        assertTrue(watch.getTimeOnOff());
        ((View) field(watch, "startButton")).performClick();
        ((View) field(watch, "resetButton")).performClick(); // stopped: reset shows the run's statistics
        run(50);
        assertEquals(View.VISIBLE, stats.getVisibility());
        assertNotEquals("00:00.00", text(field(stats, "timeText")));
        ((View) stats.closeButton).performClick();
        assertEquals(View.GONE, stats.getVisibility());
        // Closing the statistics window also resets the stopwatch to 0.
        assertEquals(0, watch.getTimeDurTms());

        click("setupBtn");                                 // full auto: the throttle starts it, 3 s at neutral stop it
        java.util.List<View> modes = field(field(field(act, "setUpWindow"), "timeModeItem"), "buttons");
        // The third button of the time-mode item selects full auto.
        modes.get(2).performClick();
        // Throttle 200 is off neutral, so timing starts. Back at 125 it is still running after 1.5
        // s and has stopped after 3.5 s, past the 3 s limit.
        car.throttle = 200;
        run(500);
        assertTrue(watch.getTimeOnOff());
        car.throttle = 125;
        run(1500);
        assertTrue(watch.getTimeOnOff());
        run(2000);
        assertFalse(watch.getTimeOnOff());
        click("timingBtn");
        // The run lasted about three to four seconds, so the statistics must read 00:03 or 00:04
        // followed by the fraction.
        assertTrue(text(field(stats, "timeText")).matches("00:0[34]\\..*"));
        ((View) stats.closeButton).performClick();
        // After timingBtn opens the statistics and they are closed, the stopwatch panel is hidden.
        assertEquals(View.GONE, watch.getVisibility());
    }
}
