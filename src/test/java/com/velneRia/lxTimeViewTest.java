/*
 * Checks the timer rules and lap bookkeeping of lxTimeView. The time mode decides whether
 * car-state calls to setTimeOnOff may start or stop the timer, and a recording forces it on. Each
 * lap takes its distance and top speed from the lxTheme.TripState values passed to setThemeInfo.
 * The timer runs on its own clock, so the tests wait on getPtsTms and read private state through
 * reflection. JUnit builds a new view for each test, and the timer is stopped after each one.
 */
package com.velneRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.almeDor.lxImg;
import com.elbelix.lxTheme;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class lxTimeViewTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final lxTimeView tv = new lxTimeView(ctx);
    private final List<lxTimeView.TimeEvent> events = new ArrayList<>();

    @After
    public void stop() {
        // Stops the timer so it does not keep running once the test is over.
        tv.setRunning(false);
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        java.lang.reflect.Field f = lxTimeView.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(tv);
    }

    private void runAtLeast(long ms) throws InterruptedException {
        // Waits on the view's own elapsed time rather than the wall clock, so the wait spans at
        // least ms of timer time; it polls every 2 ms.
        long until = tv.getPtsTms() + ms;
        while (tv.getPtsTms() < until) Thread.sleep(2);
    }

    @Test
    public void modeDecidesWhatTheCarStateMayStartOrStopAndRecordingForcesTheTimer() {
        tv.listener = (v, ev) -> events.add(ev);
        tv.setTimeMode(0);                        // manual: only the buttons
        tv.setTimeOnOff(true);
        assertFalse(tv.getTimeOnOff());
        tv.setTimeMode(1);                        // semi-auto: starts, never stops
        tv.setTimeOnOff(true);
        tv.setTimeOnOff(false);
        assertTrue(tv.getTimeOnOff());
        tv.setTimeMode(2);                        // full auto: starts and stops
        assertFalse(tv.getTimeOnOff());
        tv.setTimeOnOff(true);
        assertTrue(tv.getTimeOnOff());
        tv.setTimeOnOff(false);
        assertFalse(tv.getTimeOnOff());

        tv.setRecState(true);                     // a recording runs the timer, whatever the car says
        tv.setTimeOnOff(false);
        assertTrue(tv.getTimeOnOff());
        tv.setRecState(false);
        assertFalse(tv.getTimeOnOff());
        // Across all these switches only one event, Reset, is reported.
        assertEquals(Arrays.asList(lxTimeView.TimeEvent.Reset), events);
    }

    @Test
    public void lapTakesDistanceAndMaxSpeedFromTheTripStateAndFlagsAnAverageAboveTheMax() throws Exception {
        tv.listener = (v, ev) -> events.add(ev);
        lxTheme.TripState trip = new lxTheme.TripState();
        trip.hasGps = true; trip.totalDist = 100; trip.speed = 500;
        tv.setThemeInfo(trip);
        tv.resetTimer();
        tv.setRunning(true);
        runAtLeast(200);
        trip.totalDist = 110; trip.speed = 6000;   // 10 m driven, 6000 cm/s at most
        tv.setThemeInfo(trip);
        // A lower reading afterwards must not lower the lap's maximum.
        trip.speed = 3000;
        tv.setThemeInfo(trip);
        lxImg lapBtn = field("resetButton");
        lapBtn.performClick();                     // running: the reset button counts a lap

        List<lxTimeView.TimeItem> laps = field("itemList");
        lxTimeView.TimeItem lap = laps.get(0);
        // The distance at reset, 100, is where the first lap is measured from: 110 − 100 = 10 m.
        assertEquals(10.0, lap.segmentDist, 1e-9);
        assertEquals(6000.0, lap.maxSpeed, 1e-9);
        assertEquals("0.01km", lap.formatSegmentDist(ctx));
        // 10 m is 0.01 km, and 6000 cm/s × 0.036 = 216 km/h.
        assertEquals("216km/h", lap.formatMaxSpeed(ctx));
        assertTrue(lap.isValid());
        assertTrue(events.isEmpty());

        runAtLeast(5);
        trip.totalDist = 2110;                     // 2 km in a few ms at 30 m/s: impossible average
        tv.setThemeInfo(trip);
        lapBtn.performClick();
        assertEquals(2, laps.size());
        // The newest lap is at index 0; it covers 2110 − 110 = 2000 m.
        assertEquals(2000.0, laps.get(0).segmentDist, 1e-9);
        assertEquals("--km/h", laps.get(0).formatAvgSpeed(ctx));
        assertEquals(Arrays.asList(lxTimeView.TimeEvent.AvgSpErr), events);

        runAtLeast(5);                             // the timer reads the trip distance as it ticks
        tv.setRunning(false);
        assertEquals(2010.0, tv.getTolDst(), 1e-9);
        // The total runs from the 100 m at reset to 2110, which is 2010 m. The average is metres
        // times 100 over seconds, that is, cm/s.
        assertEquals(2010.0 * 100 / (tv.getPtsTms() / 1000.0), tv.getAvgSp(), 1e-6);
    }
}
