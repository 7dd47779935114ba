/*
 * Drives ActCtrl under Robolectric with a StandInCar set at a fixed position, checking the map
 * view, trip recording and saving, the settings window, driving statistics with the car type
 * reaching a local account server, and the my-center and back-key paths. Each test gets a fresh
 * car and activity from setUp, and the map instance arrives through the MapView callback. Time
 * moves through run, which advances the main looper's clock, while phoneAt and the statistics test
 * also sleep on the wall clock where the app measures time that way. Four of the five tests
 * connect the car first, and three of them also give the phone a position.
 */
package com.activity.ctrl;

import static com.activity.login.LoginJobsTest.call;
import static com.activity.login.LoginJobsTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activity.login.ActLogin;
import com.activity.login.LoginJobsTest;
import com.almeDor.lxImg;
import com.almeDor.lxIptWindows;
import com.almeDor.lxInputView;
import com.elbelix.lxStandardTheme;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.mjx.hyper4wd.R;
import com.velbeRel.lxMjxCarPro;
import com.zenvirex.lxBasicWds;
import com.zenvirex.lxSetUpWds;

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

import java.io.File;
import java.time.Duration;
import java.util.Locale;

import stubs.car.StandInCar;
import unnamed.AccountServer;
import unnamed.ApiClient;
import unnamed.BleUtil;
import unnamed.LanguageUtil;

/** The control screen's map, trip, settings, statistics and my-center jobs, driven with the stand-in car. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land-xhdpi")
public class ActCtrlTripTest {
    private static final double LAT = 48.1372, LON = 11.5756; // outside China: no datum shift
    private static final double STEP = 1e-5;                   // about 1.1 m of latitude
    private final Application app = RuntimeEnvironment.getApplication();
    private final BleUtil ble = BleUtil.getInstance();
    private StandInCar car;
    private ActivityController<ActCtrl> c;
    private ActCtrl act;
    private lxStandardTheme theme;
    /**
     * Set by the MapView's getMapAsync callback in setUp; it stays null until the looper has run
     * that callback.
     */
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        // The car, its permissions and the location providers are set up before the activity is
        // built, so ActCtrl finds them in place from its first lifecycle calls.
        car = carAt(LAT, LON);
        c = Robolectric.buildActivity(ActCtrl.class).setup();
        act = c.get();
        theme = field(act, "themeView");
        MapView mv = field(act, "mapView");
        // The callback is posted, so run(100) is what lets it set map before any test reads it.
        mv.getMapAsync(m -> map = m);
        run(100);
    }

    @After
    public void tearDown() {
        c.pause().stop().destroy();
        run(300);   // the link goes down before the next test's car comes
    }

    /**
     * Advances the paused main looper's clock by ms and runs each task due in that span; no
     * wall-clock time passes, so code that reads System.currentTimeMillis also needs a
     * Thread.sleep, as phoneAt and the statistics test do.
     */
    public static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Depth-first search for the first TextView whose text equals the words exactly; it returns
     * null when none matches, and callers click the result directly, so a missing label fails with
     * a NullPointerException.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View got = withText(((ViewGroup) v).getChildAt(i), text);
                if (got != null) return got;
            }
        }
        return null;
    }

    /**
     * Fetches the theme's view field of that name and clicks it, then gives posted work 50 ms of
     * looper time.
     */
    private void click(String themeButton) throws Exception {
        ((View) field(theme, themeButton)).performClick();
        run(50);
    }

    /** The stand-in car at lat/lon, the phone's location on (no fix yet). */
    static StandInCar carAt(double lat, double lon) throws Exception {
        // ActCtrlDriveTest builds the car, given the three Bluetooth permissions and both location
        // permissions; the position set here is what the car reports.
        StandInCar car = ActCtrlDriveTest.standInCar(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        car.lat = lat;
        car.lon = lon;
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Location and the GPS provider are turned on but no Location is simulated, so the phone's
        // first position comes only from phoneAt.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return car;
    }

    /** The phone's own fix, as MapManagerTest gives it (the map drops fixes 100 ms apart by the wall clock). */
    static void phoneAt(double lat, double lon) throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The same position is sent twice, each after 120 ms of both real sleep and looper time,
        // so each one lands more than 100 ms of wall clock after the one before and is not
        // dropped.
        for (int i = 0; i < 2; i++) {
            Thread.sleep(120);
            run(120);
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setAccuracy(5);
            // Time and elapsed realtime are stamped with the current clocks so the location counts
            // as current.
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(l);
            run(10);
        }
    }

    /** Connects as the device list does once the car is listed (finding it is the list window's job). */
    private void connect() {
        // The shadow device gets the car's name before connecting, as a scan would show it; -60 is
        // the signal strength and the advertisement bytes are left empty.
        shadowOf(car.device).setName(car.name);
        ble.connectDevice(new BleUtil.BleDevice(car.device, -60, new byte[0]));
        // 500 ms of looper time lets the connection complete before isReady is checked.
        run(500);
        assertTrue(ble.isReady());
    }

    /** Drives the car north by n small steps, one a telemetry frame. */
    private void drive(int n) {
        // Each step moves the car one STEP north and runs 100 ms, so drive(25) covers about 28 m
        // and drive(3) about 3.3 m.
        for (int i = 0; i < n; i++) {
            car.lat += STEP;
            run(100);
        }
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void mapShowsPhoneAndMovingCarCentresOnEitherAndSwitchesType() throws Exception {
        // The camera must first sit on the phone's latitude LAT, before the car has moved.
        phoneAt(LAT, LON);
        connect();
        click("mapSwitchBtn");
        assertEquals(View.VISIBLE, ((View) field(theme, "menuPanel")).getVisibility());
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-6);   // the phone
        // At 200 cm/s the car moves, five steps shift it 5 STEP north, and the single marker must
        // follow to within 1e-7 degrees.
        car.speedCms = 200;
        drive(5);
        assertEquals(1, map.markers.size());
        assertEquals(car.lat, map.markers.get(0).getPosition().latitude, 1e-7);
        ((View) field(theme, "centerBtn")).performLongClick();
        assertEquals(car.lat, map.getCameraPosition().target.latitude, 1e-6);
        // The long press above centred the camera on the car; a plain click brings it back to the
        // phone.
        click("centerBtn");
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-6);

        // Each map type takes two clicks: mapTypeBtn opens the choice, then mapType2 gives hybrid
        // and mapType1 terrain.
        click("mapTypeBtn");
        click("mapType2");
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        click("mapTypeBtn");
        click("mapType1");
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
    }

    @Test
    public void tripRecordsOnlyWithAFixDrawsItsTrackAndSavesWhenLongEnough() throws Exception {
        phoneAt(LAT, LON);
        connect();
        click("mapSwitchBtn");
        lxImg rec = field(theme, "recBtn");
        // With the GPS module reported absent, recording is refused with a toast and the record
        // button stays unselected; run(300) first lets a telemetry frame carry the change.
        car.gpsModule = false;
        run(300);
        rec.performClick();
        assertEquals(app.getString(R.string.promit_GpsDisconnecd), toast());
        assertFalse(rec.getSel());

        // Module and gpsFix both on at 1100 cm/s, so the next click starts recording.
        car.gpsModule = car.gpsFix = true;
        car.speedCms = 1100;
        run(300);
        rec.performClick();
        assertTrue(rec.getSel());
        drive(25);                                                   // about 28 m
        // 25 steps of 100 ms must leave at least 20 points on the first polyline.
        assertTrue(map.polylines.get(0).getPoints().size() >= 20);
        // Stopping opens the prompt view, whose OK button saves the trip and toasts success.
        rec.performClick();
        assertFalse(rec.getSel());
        ((View) field(act.getPromptView(), "okButton")).performClick();
        run(50);
        assertEquals(app.getString(R.string.promit_Success), toast());
        // Only .rec files count; the one saved file is read back and must hold a total distance of
        // at least 20.
        File[] saved = new File(lxMjxCarPro.getUserRecordFolder(app)).listFiles((d, n) -> n.endsWith(".rec"));
        assertEquals(1, saved.length);
        lxMjxCarPro.Record back = new lxMjxCarPro.Record(saved[0].getPath(), true);
        assertTrue(back.getTotalDist() >= 20);

        // A three-step trip of about 3.3 m is refused with the too-small toast formatted with 20,
        // and the folder still holds one .rec file.
        rec.performClick();                                          // a trip of a few metres
        drive(3);
        rec.performClick();
        assertTrue(ShadowToast.showedToast(String.format(Locale.ENGLISH, app.getString(R.string.promit_RecordToSmll), 20)));
        assertEquals(1, new File(lxMjxCarPro.getUserRecordFolder(app)).listFiles((d, n) -> n.endsWith(".rec")).length);
    }

    @Test
    public void settingsRenameTheRemoteSwitchModesUnitsLanguageAndOpenHelp() throws Exception {
        // The name item opens the input window showing the car's current name, RC-Car.
        connect();
        click("setupBtn");
        lxSetUpWds setUp = field(act, "setUpWindow");
        assertTrue(setUp.isShowing());

        ((View) field(setUp, "bleNameItem")).performClick();
        lxIptWindows input = field(act, "inputWindow");
        lxInputView edit = field(input, "inputView");
        View ok = field(input, "confirmButton");
        assertEquals("RC-Car", edit.getText());
        // Three inputs in turn: empty and the unchanged name are refused with their toasts, and
        // only a new name closes the window.
        edit.getEditView().setText("");
        ok.performClick();
        assertEquals(app.getString(R.string.promit_setNameEmpty), toast());
        edit.getEditView().setText("RC-Car");
        ok.performClick();
        assertEquals(app.getString(R.string.promit_setNameEquOldName), toast());
        edit.getEditView().setText("Racer");
        ok.performClick();
        assertFalse(input.isVisible());
        // Polls up to 200 times 10 ms of wall clock, without running the looper, until the car
        // reports the new name.
        for (int i = 0; i < 200 && !"Racer".equals(car.name); i++) Thread.sleep(10);
        assertEquals("Racer", car.name);

        // Option rows are found by their visible labels; each click must update the theme's time
        // view, the speed unit text, or the stored locale and the window title.
        withText(setUp, "Semi-auto").performClick();
        assertEquals(lxSetUpWds.TIME_MODE_SEMI_AUTO, (int) field(field(theme, "timeView"), "timeMode"));
        withText(setUp, "Imperial").performClick();
        assertEquals("mph", ((TextView) field(theme, "speedText")).getText().toString());
        withText(setUp, "Metric").performClick();
        assertEquals("km/h", ((TextView) field(theme, "speedText")).getText().toString());
        withText(setUp, "中文").performClick();
        assertEquals(Locale.CHINESE.getLanguage(), LanguageUtil.getLocale(app, Locale.ENGLISH).getLanguage());
        assertEquals("设置", ((TextView) field(setUp, "titleView")).getText().toString());
        // English is restored; then the help button, the time-mode item's right image and the
        // battery view's right icon each open their own help window.
        withText(setUp, "English").performClick();

        ((View) field(setUp, "helpButton")).performClick();
        assertTrue(((lxBasicWds) field(act, "helpWindow")).isShowing());
        ((View) field(field(setUp, "timeModeItem"), "rightImg")).performClick();
        assertTrue(((lxBasicWds) field(act, "watchHelpWindow")).isShowing());
        ((View) field(field(setUp, "batteryView"), "rightIcon")).performClick();
        assertTrue(((lxBasicWds) field(act, "batHelpWindow")).isShowing());
    }

    @Test
    public void drivingKeepsStatisticsAndSyncsTheCarTypeToTheAccount() throws Exception {
        // A local account server backs the login; it is stopped in finally so a failed assertion
        // still releases it.
        AccountServer server = LoginJobsTest.startServer();
        try {
            // Registering must return code 0; the login reply is then parsed into USER_INFO and
            // saved as the login info before the car connects.
            ApiClient.ServerResponse r = call(ApiClient.buildRegistUrl("a@b.com", "pw1", "en-US", "US", "en"));
            assertEquals(0, r.retCode);
            r = call(ApiClient.buildLoginUrl("a@b.com", "pw1", false));
            ApiClient.USER_INFO.parseFromJson(r.data, System.currentTimeMillis());
            ApiClient.saveLoginInfo(app, ApiClient.USER_INFO.toJson());

            phoneAt(LAT, LON);
            connect();
            // With gpsFix, throttle 200 and 1100 cm/s, each of the 12 rounds sleeps 100 ms, moves
            // the car one STEP and runs 100 ms, about 1.2 s of wall clock in all.
            car.gpsFix = true;
            car.throttle = 200;
            car.speedCms = 1100;
            for (int i = 0; i < 12; i++) {          // run time counts by the wall clock
                Thread.sleep(100);
                car.lat += STEP;
                run(100);
            }
            lxMjxCarPro.lxStatistics st = lxMjxCarPro.getInstance().mStatis;
            st.onCreate(app, 0);                    // as saved
            // About 1.2 s of driving passes the 500 floors, and the top speed must exceed 1000
            // after frames at 1100.
            assertTrue(st.getTotalHstTms() >= 500);
            assertTrue(st.getTotalDayTms() >= 500);
            assertTrue(st.getMaxHstSpeed() > 1000);
            assertEquals(1, st.getCarCount());

            // The server receives the car type asynchronously, so the test logs in again up to 100
            // times, 50 ms apart, until the server's user info holds a car type, then compares it
            // with the local one.
            String type = lxMjxCarPro.getInstance().mDevInFo.getCarTypeStr();
            ApiClient.UserInfo onServer = new ApiClient.UserInfo();
            for (int i = 0; i < 100 && onServer.carTypeInfo.getInfo().isEmpty(); i++) {
                Thread.sleep(50);
                run(10);
                r = call(ApiClient.buildLoginUrl("a@b.com", "pw1", false));
                onServer.parseFromJson(r.data, System.currentTimeMillis());
            }
            assertEquals(type, onServer.carTypeInfo.getInfo());
        } finally {
            server.stop();
        }
    }

    @Test
    public void myCenterOpensItsLogoutLeadsToLoginAndBackTwiceLeaves() throws Exception {
        // The my-center button starts ActMyCenter, read from the activity's queue of started
        // intents.
        click("myctBtn");
        Intent next = shadowOf(act).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActMyCenter.class.getName(), next.getComponent().getClassName());

        // The first back press only toasts the press-again hint; the second finishes the activity.
        act.onBackPressed();
        assertEquals(app.getString(R.string.ShowMsg_DClickExit), toast());
        assertFalse(act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());

        // Handing RESULT_OK back for the my-center intent makes ActCtrl start ActLogin.
        shadowOf(act).receiveResult(next, Activity.RESULT_OK, null);
        assertEquals(ActLogin.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
