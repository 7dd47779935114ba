/*
 * Exercises ActMyCenter and the screens it opens as a logged-in user against a local
 * AccountServer. Setup points ApiClient at that server, registers and logs in, stores the login,
 * and saves three trips through the recorder: two today, ten minutes apart, and one three days
 * before. The helpers send real touch events through the root view and poll with await while
 * idling the main looper, because calendar marks, trip lists, maps and server replies arrive
 * asynchronously. The tests cover lifetime statistics in both units, calendar marks and range, the
 * day panel, one trip's map, deleting trips, profile editing, contact links, logout and account
 * deletion.
 */
package com.activity.ctrl;

import static com.activity.login.LoginJobsTest.field;
import static com.activity.login.LoginJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.login.ActLogin;
import com.activity.setting.ActSetInFo;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.mjx.hyper4wd.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.velbeRel.lxMjxCarPro;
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
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.AccountServer;
import unnamed.ApiClient;
import unnamed.CoordTransform.LatLng2;
import unnamed.DayView;
import unnamed.PrefsUtil;

/** My center as a logged-in user opens it from the driving screen, with trips the recorder saved. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land-xhdpi")
public class ActMyCenterTest {
    private static final double LAT = 48.1372, LON = 11.5756; // outside China: no datum shift
    private final Application app = RuntimeEnvironment.getApplication();
    private AccountServer server;
    private ActivityController<ActMyCenter> screen;
    /**
     * today is today's noon and earlier the noon three days before, so a trip ten minutes before
     * noon stays on today's date; both are fixed when the test object is built.
     */
    private final long today = noon(), earlier = today - 3 * 86400000L;
    /**
     * Paths of the saved trips: tripA ten minutes before noon with 3 points, tripB at noon with 6,
     * tripOld on the earlier day with 2.
     */
    private String tripA, tripB, tripOld;

    @Before
    public void loggedInWithTrips() throws Exception {
        server = new AccountServer();
        java.lang.reflect.Field url = ApiClient.class.getDeclaredField("serverUrl");   // the app's server setting
        url.setAccessible(true);
        // The static field is replaced, so each ApiClient URL built afterwards goes to the local
        // server.
        url.set(null, server.url());
        // Registration must return code 0 before the login, whose user info is kept in memory and
        // saved.
        assertEquals(0, call(ApiClient.buildRegistUrl("a@b.com", "pw1", "en-US", "US", "en")).retCode);
        ApiClient.ServerResponse r = call(ApiClient.buildLoginUrl("a@b.com", "pw1", false));
        ApiClient.USER_INFO.parseFromJson(r.data, System.currentTimeMillis());   // as ActLogin keeps it
        ApiClient.saveLoginInfo(app, ApiClient.USER_INFO.toJson());
        PrefsUtil.put(app, "IsLoginKey", Boolean.TRUE);
        PrefsUtil.put(app, "Privacy", Boolean.TRUE);
        tripA = saveTrip(today - 600000L, 3);
        tripB = saveTrip(today, 6);
        tripOld = saveTrip(earlier, 2);
    }

    @After
    public void stop() {
        // screen is set only by open, so a test that fails before opening leaves it null; the
        // server is stopped in any case.
        if (screen != null) screen.pause().stop().destroy();
        server.stop();
    }

    /**
     * Runs a GET with a 5 s timeout and blocks on a latch for up to 10 s without running the main
     * looper, so it succeeds only when the callback arrives off the main thread; the body is
     * wrapped in a ServerResponse.
     */
    private static ApiClient.ServerResponse call(String url) throws InterruptedException {
        final String[] body = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        ApiClient.getAsync(url, 5000, null, (cbo, result) -> { body[0] = result; done.countDown(); });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return new ApiClient.ServerResponse(body[0]);
    }

    /** A trip of n points 1 s and 4.4 m apart, saved as ActCtrl saves it. */
    private String saveTrip(long t0, int n) {
        // Reuses the app's single recorder, reset for a new trip; point i is stamped t0 + i s at
        // LAT + i times 4e-5 with speed 430 + 20i, so for n = 6 the speeds run 430 to 530 and the
        // last point sits at LAT + 20e-5.
        lxMjxCarPro.Record rec = lxMjxCarPro.getInstance().mRec;
        rec.resetInit("RC-Car", "C0:FF:EE:00:00:01");
        for (int i = 0; i < n; i++) rec.add(new LatLng2(LAT, LON), "Munich", new lxMjxCarPro.RecordItem(t0 + i * 1000L, LAT + i * 4e-5, LON, 430 + 20 * i));
        // The file name comes from the points' time string; initRecord before saveRecord and
        // freeRecord after keep the recorder's save order, and saveRecord must return 0.
        String path = lxMjxCarPro.getUserRecordPath(app, lxMjxCarPro.getTmsStr(rec.getPts()));
        lxMjxCarPro.initRecord();
        assertEquals(0, rec.saveRecord(path));
        lxMjxCarPro.freeRecord();
        return path;
    }

    /** Polls while idling the main looper: the app's threads post their results there. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Gives up after 10 s of wall clock; each round idles the main looper for 100 ms of its
        // clock and sleeps 20 ms so background threads can post.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Projects each point to screen pixels and asserts it lies inside the view, bounds inclusive;
     * the failing point's toString is the message.
     */
    private static void assertFramed(GoogleMap gm, View view, List<LatLng> pts) {
        for (LatLng p : pts) {
            Point s = gm.getProjection().toScreenLocation(p);
            assertTrue(p.toString(), s.x >= 0 && s.y >= 0 && s.x <= view.getWidth() && s.y <= view.getHeight());
        }
    }

    /**
     * Pre-order walk that adds the root itself when it matches, so the last element is the last
     * matching view in layout order, which tapLogout and the map test rely on.
     */
    private static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    /**
     * Adds a bar after each shown TextView, so a search for "|18 km/h|" matches one whole text;
     * the very first text has no bar before it and cannot match that way.
     */
    private static String text(Activity act) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : find(act.getWindow().getDecorView(), TextView.class, new ArrayList<>())) if (t.isShown()) sb.append(t.getText()).append('|');
        return sb.toString();
    }

    /** A finger down and up on the middle of the view, as the screen receives it. */
    private static void tap(View v) {
        // Takes the view's centre in window coordinates and sends down then up, with the same
        // timestamp, through the root view, so the touch passes through the hierarchy as a real
        // one does, unlike performClick; idle then runs what the tap posted.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown text, or the image-text button, that reads these words. */
    private static void tap(Activity act, String words) {
        // Takes the first shown TextView whose text equals the words or reads "1 " followed by
        // them; when none does, the error lists every shown text.
        for (TextView t : find(act.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            String s = t.getText().toString();
            if (t.isShown() && (s.equals(words) || s.equals("1 " + words))) { tap(t); return; }
        }
        throw new AssertionError("no " + words + " in " + text(act));
    }

    private static Calendar day(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return c;
    }

    /** Today's noon: the trips stay on their days whenever the test runs. */
    private static long noon() {
        // Only hour and minute are set, so the current seconds and milliseconds remain.
        Calendar c = day(System.currentTimeMillis());
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis();
    }

    /** The cell of that day, turning the calendar a month back or forth when it is not in view. */
    private DayView cell(long ms) {
        // CalendarDay months start at 1 while Calendar.MONTH starts at 0, hence the +1. The first
        // pass looks without clicking, then the top bar's child 0 is clicked once and child 2
        // twice, so the month in view, one month to one side and one to the other are searched in
        // turn; the month left in view stays changed.
        Calendar c = day(ms);
        CalendarDay d = CalendarDay.from(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        MaterialCalendarView cal = ActMyCenter.getCalendarView(screen.get());
        ViewGroup bar = (ViewGroup) cal.getChildAt(0);
        for (View arrow : new View[] {null, bar.getChildAt(0), bar.getChildAt(2), bar.getChildAt(2)}) {
            if (arrow != null) arrow.performClick();
            for (DayView v : find(cal, DayView.class, new ArrayList<>())) if (v.getDate().equals(d) && v.isShown()) return v;
        }
        for (DayView v : find(cal, DayView.class, new ArrayList<>())) if (v.getDate().equals(d)) return v;   // a day of another month
        throw new AssertionError("no cell for " + d);
    }

    private ActMyCenter open() throws Exception {
        // Trip days load asynchronously, so open waits until today's cell is checked.
        screen = Robolectric.buildActivity(ActMyCenter.class).setup();
        await(() -> cell(today).isChecked());
        return screen.get();
    }

    /** Taps today's mark and waits for the day panel to have flipped into view. */
    private ListView openToday() throws Exception {
        ActMyCenter act = open();
        // After the tap it waits for the list container to show and its flip animation to end,
        // then for the first ListView to hold two rows, tripA and tripB.
        tap(cell(today));
        await(() -> ActMyCenter.getRecordListContainer(act).isShown() && ActMyCenter.getRecordListView(act).getAnimation().hasEnded());
        ListView list = find(ActMyCenter.getRecordListView(act), ListView.class, new ArrayList<>()).get(0);
        await(() -> list.getChildCount() == 2);
        return list;
    }

    /** The row of the day list that shows these words. */
    private static ViewGroup row(ListView list, String words) {
        // Returns the first row with a TextView containing the words; unlike tap, it does not
        // check visibility.
        for (int i = 0; i < list.getChildCount(); i++) {
            for (TextView t : find(list.getChildAt(i), TextView.class, new ArrayList<>())) if (t.getText().toString().contains(words)) return (ViewGroup) list.getChildAt(i);
        }
        throw new AssertionError("no row with " + words);
    }

    /** As ActCtrl feeds the statistics: the car runs at 5 m/s over three fixes 100 ms apart. */
    private void drive() throws InterruptedException {
        // Feeds the app's statistics singleton directly, with no activity: load, mark connected,
        // then the frames, each position frame followed by one location and 100 ms of real sleep,
        // and lastly a save so the screen reads the totals.
        lxMjxCarPro pro = lxMjxCarPro.getInstance();
        pro.mStatis.onCreate(app, 0);
        pro.mStatis.onConnectChange(true);
        pro.onPressCbkData(com.velbeRel.lxMjxCarProTest.frame(1, 0, 0, 37, 200, 125, 0, 0, 0));
        for (int i = 0; i < 3; i++) {
            int lat = 225863000 + i * 100;
            pro.onPressCbkData(com.velbeRel.lxMjxCarProTest.frame(2, 9, 0x2C, 0x01, 0x90, 0x01, lat, lat >> 8, lat >> 16, lat >> 24, 0x30, 0xEC, 0xED, 0x43, 0x80));
            pro.mStatis.onPressData(pro, true, new LatLng2(22.5853, 113.9662), "Shenzhen", "C0:FF");
            Thread.sleep(100);
        }
        pro.mStatis.onSaveInFo();
    }

    @Test
    public void lifetimeStatisticsInTheChosenUnits() throws Exception {
        drive();
        lxMjxCarPro.lxStatistics st = lxMjxCarPro.getInstance().mStatis;
        lxSetUpWds.saveUnit(app, 0);   // imperial
        String shown = text(open());
        // Minutes come from integer division of the stored run time by 60000, miles from the
        // stored distance over 1609.344 with two decimals; the 500 cm/s top speed is 18 km/h or
        // about 11.2 mph, shown as 11.
        assertTrue(shown, shown.contains("|" + st.getTotalHstTms() / 60000L + " min|"));
        assertTrue(shown, shown.contains(String.format("|%.2f mi|", st.getTotalHstDist() / 1609.344)));
        assertTrue(shown, shown.contains("|11 mph|"));   // 500 cm/s
        lxSetUpWds.saveUnit(app, 1);
        // Pausing and resuming is enough for the screen to show the new unit, 18 km/h.
        screen.pause().resume();
        assertTrue(text(screen.get()).contains("|18 km/h|"));
    }

    @Test
    public void calendarMarksEachTripDayFromTheEarliestToToday() throws Exception {
        // A trip saved on the day after earlier is renamed to .bak, and a .rec file holding plain
        // text is written beside tripOld; neither may add a mark or widen the range checked below.
        String other = saveTrip(earlier + 86400000L, 2);   // not a trip file by its name, and a .rec that is no trip
        assertTrue(new File(other).renameTo(new File(other + ".bak")));
        try (FileOutputStream out = new FileOutputStream(tripOld.replace(".rec", "9.rec"))) { out.write("not a trip".getBytes()); }
        open();
        // Only the earlier day is marked and enabled; the day before it and tomorrow are disabled,
        // as the range runs from the earliest trip to today, and the .bak day stays unmarked.
        assertTrue(cell(earlier).isChecked() && cell(earlier).isEnabled());
        assertFalse(cell(earlier - 86400000L).isEnabled());
        assertFalse(cell(earlier + 86400000L).isChecked());
        assertFalse(cell(today + 86400000L).isEnabled());
    }

    @Test
    public void aMarkedDayFlipsToItsStatisticsAndTripsAndBack() throws Exception {
        drive();
        // drive() stores statistics before today's panel opens, and the open panel hides the
        // calendar.
        ListView list = openToday();
        ActMyCenter act = screen.get();
        assertFalse(ActMyCenter.getCalendarContainer(act).isShown());
        String shown = text(act);
        assertTrue(shown, shown.contains("|MXS:18km/h|") && shown.contains("|*1 Shenzhen|"));
        // TripA's row: two 1 s steps give TM 00:02; top speed 470 cm/s is 16.9 km/h, shown 17; 2
        // times 4.45 m is 0.01 km; 8.9 m over 2 s is 4.45 m/s, shown 16 km/h. The day's MXS:18km/h
        // comes from drive's 500 cm/s.
        assertTrue(shown, shown.contains("TM: 00:02\nMXS: 17 km/h|DST: 0.01 km\nAVS: 16 km/h|"));
        assertTrue(cell(today).isChecked());   // the tap leaves the mark
        // The back button flips to the calendar; the wait includes the calendar's animation ending
        // before the list's visibility is checked.
        tap(ActMyCenter.getRecordListView(act).backButton);
        await(() -> ActMyCenter.getCalendarContainer(act).isShown() && ActMyCenter.getCalendarView(act).getAnimation().hasEnded());
        assertFalse(ActMyCenter.getRecordListContainer(act).isShown());
        tap(cell(earlier + 86400000L));   // an unmarked day: nothing opens, nor is it marked
        assertTrue(ActMyCenter.getCalendarContainer(act).isShown());
        assertFalse(cell(earlier + 86400000L).isChecked());
    }

    @Test
    public void aTripShowsOnTheMapAndTheCentreButtonSwitchesTheView() throws Exception {
        // Fine location is granted and a last known location set 0.01 degrees north of the trips,
        // so the centre button has a phone position to move to.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location phone = new Location(LocationManager.GPS_PROVIDER);   // the phone is 1 km north
        phone.setLatitude(LAT + 0.01);
        phone.setLongitude(LON);
        phone.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
        ListView list = openToday();
        // "MXS: 19" picks tripB, whose top speed of 530 cm/s is 19.1 km/h.
        tap(row(list, "MXS: 19"));
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(ActRecMap.class.getName(), next.getComponent().getClassName());
        // ActRecMap is built from the started intent, and its info line fills in asynchronously.
        ActivityController<ActRecMap> map = Robolectric.buildActivity(ActRecMap.class, next).setup();
        TextView info = ActRecMap.getInfoText(map.get());
        await(() -> info.getText().length() > 0);
        // Expected: start time 12:00, the place, average 16 km/h (5 times 4.45 m, about 22 m, over
        // 5 s), top 19 km/h and 0.02 km.
        assertEquals(String.format("%1$tH:%1$tM Munich %2$s:16km/h, %3$s:19km/h, %4$s:0.02km", today, app.getString(R.string.timeView_avgspeed),
                app.getString(R.string.timeView_maxspeed), app.getString(R.string.timeView_distance)), info.getText().toString());
        GoogleMap[] gm = new GoogleMap[1];
        MapView mv = find(map.get().getWindow().getDecorView(), MapView.class, new ArrayList<>()).get(0);
        mv.getMapAsync(m -> gm[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // The last polyline is the track: 6 points ending at LAT + 5 times 4e-5, with one marker
        // at the start and every point inside the view.
        List<LatLng> pts = gm[0].polylines.get(gm[0].polylines.size() - 1).getPoints();
        assertEquals(6, pts.size());
        assertEquals(LAT + 20e-5, pts.get(5).latitude, 1e-9);
        assertEquals(1, gm[0].markers.size());   // the start
        assertFramed(gm[0], mv, pts);
        // The last image button in layout order is the centre button: one tap moves the camera to
        // the phone's latitude, the next frames the track again.
        List<com.almeDor.lxImg> buttons = find(map.get().getWindow().getDecorView(), com.almeDor.lxImg.class, new ArrayList<>());
        tap(buttons.get(buttons.size() - 1));   // centre: back to the phone
        assertEquals(LAT + 0.01, gm[0].getCameraPosition().target.latitude, 1e-9);
        tap(buttons.get(buttons.size() - 1));
        assertFramed(gm[0], mv, pts);
        map.pause().stop().destroy();
    }

    @Test
    public void deletingTripsRemovesFileRowAndLastlyTheMark() throws Exception {
        ListView list = openToday();
        ActMyCenter act = screen.get();
        // Two rounds: tap the first image of the first row, confirm, then the list, the files on
        // disk and today's mark must each match the count left; the mark goes only with the last
        // trip, and which of tripA and tripB goes first is not checked.
        for (int left = 1; left >= 0; left--) {
            tap(find(list.getChildAt(0), com.almeDor.lxImg.class, new ArrayList<>()).get(0));
            tap(act, act.getString(R.string.promitview_determine));
            assertEquals(left, list.getAdapter().getCount());
            assertEquals(left, (new File(tripA).exists() ? 1 : 0) + (new File(tripB).exists() ? 1 : 0));
            assertEquals(left > 0, cell(today).isChecked());
        }
        // Deleting today's trips leaves the earlier day's file in place.
        assertTrue(new File(tripOld).exists());
    }

    @Test
    public void theGreetingOpensTheProfileEditorWhoseChangeReachesTheServer() throws Exception {
        ActMyCenter act = open();
        // The greeting starts ActSetInFo, built here from that intent; the nickname row opens an
        // input window, confirm keeps the typed text and submit sends it.
        tap((View) field(act, "greetingText"));
        ActSetInFo info = Robolectric.buildActivity(ActSetInFo.class, shadowOf(act).getNextStartedActivity()).setup().get();
        ((View) field(info, "nicknameRow")).performClick();
        type(field(field(info, "inputWindow"), "inputView"), "Bo");
        ((View) field(field(info, "inputWindow"), "confirmButton")).performClick();
        ((View) field(info, "submitButton")).performClick();
        // Once the editor finishes, a fresh login reads the user info back to show the server
        // stored the nickname.
        await(info::isFinishing);
        ApiClient.USER_INFO.parseFromJson(call(ApiClient.buildLoginUrl("a@b.com", "pw1", false)).data, 0);
        assertEquals("Bo", ApiClient.USER_INFO.getNickName());
    }

    @Test
    public void contactByMailAndOpenTheWebsite() throws Exception {
        ActMyCenter act = open();
        // Contact us starts a chooser for result that wraps an ACTION_SEND intent; its first
        // recipient and the website intent's data are compared as plain strings.
        tap(act, act.getString(R.string.myct_contactUs));
        Intent chooser = shadowOf(act).getNextStartedActivityForResult().intent;
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@shop.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        tap(act, act.getString(R.string.myct_websiteUrl));
        assertEquals("https://www.shop.example", shadowOf(act).getNextStartedActivity().getDataString());
    }

    private void tapLogout(ActMyCenter act) {
        // The header is view group 0, and its last image button in layout order is taken as the
        // logout button.
        List<com.almeDor.lxImg> header = find(act.getViewGroup(0), com.almeDor.lxImg.class, new ArrayList<>());
        tap(header.get(header.size() - 1));
    }

    @Test
    public void logOutGoesBackToLoginWithoutAutoLogin() throws Exception {
        ActMyCenter act = open();
        // ActCtrl is built beside the open ActMyCenter; its my-center event must start ActMyCenter
        // for result, and that intent is kept to hand the result back.
        ActivityController<ActCtrl> ctrl = Robolectric.buildActivity(ActCtrl.class).setup();
        ctrl.get().onEvent(null, false, com.elbelix.lxTheme.ThemeEvent.eBtnEvMct);   // its my-center button
        Intent asked = shadowOf(ctrl.get()).getNextStartedActivityForResult().intent;
        assertEquals(ActMyCenter.class.getName(), asked.getComponent().getClassName());
        // Switch account, then confirm, must finish the screen with RESULT_OK.
        tapLogout(act);
        tap(act, act.getString(R.string.ActMyCenter_SwitchAccount_txt));
        tap(act, act.getString(R.string.promitview_determine));
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // Earlier started intents are cleared so the next one read is what ActCtrl starts on the
        // result.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(ctrl.get()).receiveResult(asked, Activity.RESULT_OK, null);
        assertEquals(ActLogin.class.getName(), shadowOf(ctrl.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ctrl.get().isFinishing());
        ctrl.pause().stop().destroy();
        // A fresh ActLogin must neither start another activity nor finish, so after logout the
        // stored login no longer signs in by itself.
        ActivityController<ActLogin> login = Robolectric.buildActivity(ActLogin.class).setup();
        assertNull(shadowOf(login.get()).getNextStartedActivity());
        assertFalse(login.get().isFinishing());
        login.pause().stop().destroy();
    }

    @Test
    public void deleteAccountAsksThePasswordAndTheServerChecksIt() throws Exception {
        ActMyCenter act = open();
        // Delete account asks for confirmation, then shows a password dialog in view group 2.
        tapLogout(act);
        tap(act, act.getString(R.string.ActMyCenter_DeleteAccount_txt));
        tap(act, act.getString(R.string.promitview_determine));
        EditText pwd = find(act.getViewGroup(2), EditText.class, new ArrayList<>()).get(0);
        // An empty password is refused locally with the test's first toast, so the server's reply
        // to the wrong password is awaited as toast two.
        tap(act, act.getString(R.string.promitview_determine));
        assertEquals(act.getString(R.string.iptPwdIsEmpty), ShadowToast.getTextOfLatestToast());
        pwd.setText("wrong");
        tap(act, act.getString(R.string.promitview_determine));
        await(() -> ShadowToast.shownToastCount() == 2);
        assertNotEquals(act.getString(R.string.rqSuccess), ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        // The right password finishes the screen with RESULT_OK and a success toast and stores
        // IsLoginKey as false (true is the default read, so an absent key fails), after which the
        // server refuses the login.
        pwd.setText("pw1");
        tap(act, act.getString(R.string.promitview_determine));
        await(act::isFinishing);
        assertEquals(act.getString(R.string.rqSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals(Boolean.FALSE, PrefsUtil.get(app, "IsLoginKey", true));
        assertNotEquals(0, call(ApiClient.buildLoginUrl("a@b.com", "pw1", false)).retCode);
    }
}
