/*
 * Opens every activity the manifest registers, each with the extras its callers pass, and checks
 * that it builds a visible, non-empty first page without finishing. Setup prepares what some
 * screens need first: media info for the splash video, a saved three-point trip whose path
 * ActRecMap receives, and an accelerometer whose listeners must all be gone after each screen is
 * destroyed. A second test drives the country picker's row tap, its JSON result and its lookup by
 * code.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.activity.login.ActCountry;
import com.velbeRel.lxMjxCarPro;
import com.mjx.hyper4wd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.CoordTransform.LatLng2;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land-xhdpi")
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void everyRegisteredScreenInTheBuildOpens() throws Exception {
        Uri video = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.game_start_2);
        // Robolectric's MediaPlayer plays only sources it has media info for; this registers the
        // splash video as 3000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, video), new ShadowMediaPlayer.MediaInfo(3000, 0));
        lxMjxCarPro.Record rec = lxMjxCarPro.getInstance().mRec;   // a trip as ActCtrl saves it, for ActRecMap
        rec.resetInit("RC-Car", "C0:FF:EE:00:00:01");
        // Three points 200 ms apart, with latitude rising by 1e-4 each step, so the third is at
        // 22.5865.
        for (int i = 0; i < 3; i++) rec.add(new LatLng2(22.5862, 113.9661), "Shenzhen", new lxMjxCarPro.RecordItem(1700000000000L + i * 200L, 22.5863 + i * 1e-4, 113.9662, 300));
        String recPath = lxMjxCarPro.getUserRecordPath(app, lxMjxCarPro.getTmsStr(rec.getPts()));
        lxMjxCarPro.initRecord();
        assertEquals(0, rec.saveRecord(recPath));
        lxMjxCarPro.freeRecord();
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);   // lets a landscape screen follow its rotation
        shadowOf(sm).addSensor(accel);
        List<String> opened = new ArrayList<>();
        // Activities come from the package info with GET_ACTIVITIES. A name whose class cannot
        // load is skipped, so only the containsAll at the end proves that the expected screens
        // really ran.
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(info.name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                continue;   // registered, not in the build yet
            }
            // Only four screens get extras; every other one opens with an empty Bundle.
            Bundle extras = new Bundle();   // as the callers give them
            if (cls.getSimpleName().equals("ActSetPwd")) {
                extras.putBoolean("eSetPwdType", true);
                extras.putString("eEmailKey", "a@b.com");
            } else if (cls.getSimpleName().equals("ActHtml")) {
                extras.putBoolean("IsTemsKey", true);
            } else if (cls.getSimpleName().equals("ActMsg")) {
                extras.putString("XXH", "msg");
            } else if (cls.getSimpleName().equals("ActRecMap")) {
                extras.putString("eRecrdPathKey", recPath);
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, new Intent(app, cls).putExtras(extras)).setup();
            // The cast requires every loadable registered activity to extend ActBasic, or the test
            // fails with a ClassCastException.
            ActBasic act = (ActBasic) c.get();
            // The video splash is checked only for the SurfaceView it plays into as the first
            // child of its main view, not for its page or for finishing.
            if (cls.getSimpleName().equals("ActVideoStart")) {
                ViewGroup main = act.findViewById(R.id.act_main_view);
                assertTrue(main.getChildAt(0) instanceof SurfaceView);
            } else if (!cls.getSimpleName().equals("ActStart")) {   // the splash shows the empty frame only
                assertFalse(info.name, act.isFinishing());
                // getViewGroup(0) is the first page; it must be VISIBLE and hold at least one
                // child, and the activity name is the failure message.
                ViewGroup page = act.getViewGroup(0);
                assertEquals(info.name, View.VISIBLE, page.getVisibility());
                assertTrue(info.name, page.getChildCount() > 0);
            }
            c.pause().stop().destroy();
            // After destroy, no listener may still be registered for the accelerometer, so every
            // screen that follows rotation has to unregister during its teardown.
            for (SensorEventListener l : shadowOf(sm).getListeners()) assertFalse(info.name, shadowOf(sm).hasListener(l, accel));
            opened.add(cls.getSimpleName());
        }
        // Twelve simple names must have opened; since unloadable classes are skipped above, this
        // is where a screen dropped from the build or manifest shows up.
        assertTrue(opened.toString(), opened.containsAll(Arrays.asList("ActCountry", "ActHtml", "ActMsg", "ActSetInFo", "ActSetPwd",
                "ActStart", "ActVideoStart", "ActLogin", "ActCtrl", "ActCtrlTest", "ActMyCenter", "ActRecMap")));
    }

    @Test
    public void countryPickerReturnsTheTappedCountryAndFindsItByCode() {
        ActivityController<ActCountry> c = Robolectric.buildActivity(ActCountry.class).setup();
        // The list is reached by position: the first page's fourth child, then that child's first
        // child. Reordering that layout breaks this line.
        ViewGroup list = (ViewGroup) ((ViewGroup) c.get().getViewGroup(0).getChildAt(3)).getChildAt(0);
        View us = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row carries its Country in its tag. The loop keeps the last row whose code is
            // "US", and us stays null if none matches.
            if ("US".equals(((ActCountry.Country) list.getChildAt(i).getTag()).getCode())) us = list.getChildAt(i);
        }
        c.get().onCountryClick((com.almeDor.lxCountryBtn) us);
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        ActCountry.Country got = new ActCountry.Country();
        // The picked country comes back as JSON in the "elxCountryItemKey" extra, and parseJson
        // returns 0 when it succeeds.
        assertEquals(0, got.parseJson(shadowOf(c.get()).getResultIntent().getStringExtra("elxCountryItemKey")));
        assertEquals("United States", got.getName());
        // Lookup by code ignores case here: "us" finds United States, while an unknown code gives
        // null.
        assertEquals("United States", ActCountry.findCountryByCode(app, "us").getName());
        assertNull(ActCountry.findCountryByCode(app, "XX"));
        // A failed parse returns -1 and leaves the fields parsed earlier in place, so the code is
        // still "US".
        assertEquals(-1, got.parseJson("not json"));
        assertEquals("US", got.getCode());
    }
}
