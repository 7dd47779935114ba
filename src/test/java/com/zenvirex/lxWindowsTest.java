/*
 * Drives four of the car screen's popup windows under Robolectric by feeding protocol frames into
 * the shared lxMjxCarPro instance and checking what each window shows. devInfo and carInfo build
 * the two frame kinds through frame, and onPressCbkData parses them into the instance. Each window
 * then reads that instance through show or its update method, so the frames have to be fed before
 * the window is shown or updated. The settings test also checks that choices survive into a fresh
 * lxSetUpWds by way of stored preferences. Private widgets are read by name through field.
 */
package com.zenvirex;

import static com.activity.login.LoginJobsTest.field;
import static com.velbeRel.lxMjxCarProTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mjx.hyper4wd.R;
import com.velbeRel.lxMjxCarPro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.LanguageUtil;

@RunWith(RobolectricTestRunner.class)
public class lxWindowsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The instance is a singleton, so state fed by one test is still there in the next; each test
     * therefore sends its own frames before reading anything.
     */
    private final lxMjxCarPro pro = lxMjxCarPro.getInstance();

    /** Device info: car online, battery use time in seconds, car battery in 0.1 V. */
    static byte[] devInfo(int batTms, int carBat10) {
        // The use time goes out as three bytes, high byte first: 3725 s is 0x000E8D, sent as 0,
        // 14, 141. carBat10 fills the last byte alone, so it has to stay within 0..255.
        return frame(1, 0, 0, 40, 125, 125, 0, 0, 0, batTms >> 16, (batTms >> 8) & 0xFF, batTms & 0xFF, 0, 0, 0, carBat10);
    }

    /** Car info: GPS byte (bit 7 set = no module, low bits satellites), battery byte (bit 7 = genuine). */
    static byte[] carInfo(int gps, int battery) {
        return frame(2, gps, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, battery);
    }

    /**
     * Compares ConstantState rather than the Drawable objects, because every getDrawable call
     * returns a new Drawable while drawables loaded from one resource share their constant state.
     */
    private boolean shows(ImageView v, int res) {
        return v.getDrawable().getConstantState() == ctx.getDrawable(res).getConstantState();
    }

    private static String text(Object tv) {
        return ((TextView) tv).getText().toString();
    }

    /**
     * Depth-first search that clicks every Button whose text equals label; the return only stops
     * descending into a matched button, so its siblings are still visited.
     */
    private static void click(View v, String label) {
        if (v instanceof Button && label.equals(((Button) v).getText().toString())) { v.performClick(); return; }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) click(((ViewGroup) v).getChildAt(i), label);
    }

    @Test
    public void batteryWindowShowsLevelVoltageAndUseTimeOrTheNonGenuineWarning() throws Exception {
        lxBatteryWds w = new lxBatteryWds(ctx);
        w.setLayoutParams(new FrameLayout.LayoutParams(1600, 720));
        pro.onPressCbkData(devInfo(3725, 84));             // 8.4 V on a 2-cell pack, 1 h 2 min
        pro.onPressCbkData(carInfo(0x07, 0x80));           // genuine battery
        w.show(pro, null);

        // 84 tenths gives 8.4 V, which the window maps to icon 8; the 7.4 V frame below maps to
        // icon 5.
        assertTrue(shows(field(w, "batteryIcon"), R.mipmap.wds_battery_8));
        assertEquals("8.4V", text(field(w, "voltageView")));
        TextView time = field(w, "usageTimeView"), hint = field(w, "usageHintView"), err = field(w, "errorTipView");
        assertEquals(View.VISIBLE, time.getVisibility());
        // 3725 s is 62 min 5 s, shown as whole hours plus the remaining whole minutes, so the 5 s
        // are dropped: 1H 2M.
        assertEquals("Battery use time 1H 2M", text(time));
        assertEquals(View.GONE, err.getVisibility());

        pro.onPressCbkData(devInfo(3725, 74));             // 7.4 V: index 5
        pro.onPressCbkData(carInfo(0x07, 0x00));           // not genuine: no time, a warning
        // updateBattery re-reads the instance without a second show, so the views fetched earlier
        // (time, hint, err) are the same objects checked afterwards.
        w.updateBattery(pro);
        assertTrue(shows(field(w, "batteryIcon"), R.mipmap.wds_battery_5));
        assertEquals("7.4V", text(field(w, "voltageView")));
        // With the genuine bit clear, the real time view hides, and the hint view shows dashes in
        // its place next to the warning.
        assertEquals(View.GONE, time.getVisibility());
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("Battery use time --H --M", text(hint));
        assertEquals(View.VISIBLE, err.getVisibility());
        assertEquals("(Not a genuine battery)", text(err));
    }

    @Test
    public void gpsWindowFollowsTheFourGpsStates() throws Exception {
        lxGpsStateWds w = new lxGpsStateWds(ctx);
        w.setLayoutParams(new FrameLayout.LayoutParams(1600, 720));
        ImageView image = field(w, "gpsImage");
        View prev = field(w, "prevBtn");
        pro.onPressCbkData(devInfo(0, 74));
        pro.onPressCbkData(carInfo(0x80, 0x80));           // no module
        w.show(pro, null);
        // 0x80 sets bit 7, so gpsState reports NoModule even though the satellite bits are zero.
        assertEquals(lxMjxCarPro.GpsState.NoModule, pro.gpsState());
        assertEquals("No GPS module found in the car.", text(field(w, "titleText")));
        assertTrue(shows(image, R.mipmap.gpswds_nogps1));
        // prevBtn is visible in the no-module state and goes away once a module reports.
        assertEquals(View.VISIBLE, prev.getVisibility());

        pro.onPressCbkData(carInfo(0x03, 0x80));           // module, 3 satellites
        w.updateGpsState(pro);
        assertEquals("Searching for satellites…", text(field(w, "titleText")));
        assertTrue(shows(image, R.mipmap.gps_scaning));
        assertEquals(View.GONE, prev.getVisibility());

        // mSearchPtsTms is private, so it is set by reflection. Moving it 91 s into the past makes
        // the next update see a search longer than 90 s without the test waiting.
        java.lang.reflect.Field started = lxMjxCarPro.class.getDeclaredField("mSearchPtsTms");
        started.setAccessible(true);
        started.setLong(pro, System.currentTimeMillis() - 91000); // still searching after 90 s
        w.updateGpsState(pro);
        assertEquals(lxMjxCarPro.GpsState.TimeOut, pro.gpsState());
        assertTrue(shows(image, R.mipmap.gps_error));

        // Seven satellites leave the timeout state; the ready title carries the count taken from
        // the low bits.
        pro.onPressCbkData(carInfo(0x07, 0x80));           // 7 satellites
        w.updateGpsState(pro);
        assertEquals("*1 GPS ready: 7 satellites", text(field(w, "titleText")));
        assertTrue(shows(image, R.mipmap.gps_ok));

        // Returning to NoModule after the other states must restore its image and button, not only
        // on the first showing.
        pro.onPressCbkData(carInfo(0x80, 0x80));           // module gone again: its picture is back
        w.updateGpsState(pro);
        assertTrue(shows(image, R.mipmap.gpswds_nogps1));
        assertEquals(View.VISIBLE, prev.getVisibility());
    }

    @Test
    public void batteryHelpRowsStayInsideTheBodyWhenLaidOutAgain() throws Exception {
        lxBatHelpWds w = new lxBatHelpWds(ctx);
        w.setLayoutParams(new FrameLayout.LayoutParams(1600, 720));
        // A second identical setLayoutParams must not shift the rows again. The tip's bottom edge
        // (top margin plus height) has to stay within the body's height.
        w.setLayoutParams(new FrameLayout.LayoutParams(1600, 720)); // the screen laid out once more
        ViewGroup.MarginLayoutParams tip = (ViewGroup.MarginLayoutParams) ((View) field(w, "tipView")).getLayoutParams();
        assertTrue(tip.topMargin + tip.height <= ((View) field(w, "bodyLayer")).getLayoutParams().height);
    }

    @Test
    public void settingsChoicesAreStoredAndReadBackByANewPanel() throws Exception {
        lxSetUpWds panel = new lxSetUpWds(ctx);
        panel.setLayoutParams(new FrameLayout.LayoutParams(1600, 720));
        List<lxSetUpWds.SetUpAction> events = new ArrayList<>();
        // The listener records each action in order. For Language it also saves the chosen locale,
        // which is what lets the new panel read the language back.
        panel.listener = (v, a) -> {
            events.add(a);
            // what the control screen does with a language choice (ActBasic.setAppLanguage)
            if (a == lxSetUpWds.SetUpAction.Language) LanguageUtil.saveLocale(ctx, v.getLanguageSel());
        };
        panel.setVisibility(View.VISIBLE);
        click(panel, "Imperial");
        click(panel, "Full auto");
        click(panel, "中文");
        // Clicking the panel itself, outside its buttons, reports SetUpAction.Null and hides the
        // panel.
        panel.performClick();                              // tap beside the panel closes it
        assertEquals(Arrays.asList(lxSetUpWds.SetUpAction.SwUnit, lxSetUpWds.SetUpAction.TimeMode,
                lxSetUpWds.SetUpAction.Language, lxSetUpWds.SetUpAction.Null), events);
        assertEquals(View.GONE, panel.getVisibility());
        // getSpeedUnit is static, so it reads the class-wide unit that the Imperial click set.
        assertEquals("mph", lxSetUpWds.getSpeedUnit());

        // a restart: the statics start over and a new panel reads the preferences back
        for (String f : new String[]{"kmhUnit", "timeMode"}) {
            java.lang.reflect.Field sf = lxSetUpWds.class.getDeclaredField(f);
            sf.setAccessible(true);
            sf.setInt(null, f.equals("kmhUnit") ? 1 : 0);
        }
        lxSetUpWds again = new lxSetUpWds(ctx);
        again.setLayoutParams(new FrameLayout.LayoutParams(1600, 720));
        assertEquals("mi", lxSetUpWds.getDistanceUnit());
        assertEquals(lxSetUpWds.TIME_MODE_FULL_AUTO, lxSetUpWds.getTimeMode());
        assertEquals(Locale.CHINESE, again.getLanguageSel());
        // Checking the selected button text of unitItem shows that the restored choice reached the
        // widget, not only the static getters.
        assertEquals("Imperial", text(((com.almeDor.lxITBtnsView) field(again, "unitItem")).getSelItem()));
    }
}
