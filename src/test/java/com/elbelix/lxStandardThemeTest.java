/*
 * Feeds raw car frames into the lxMjxCarPro parser and checks that lxStandardTheme.updateFromPro
 * turns the parsed state into speed digits, battery images and the lamp button. When not
 * connected, the theme must fall back to defaults. It also checks that lxTheme.TripState leaves a
 * frame without a fix out of its distance, and that lxTextImg lays out text set after its size.
 * Frames come from lxMjxCarProTest.frame, and private views are read with LoginJobsTest.field.
 */
package com.elbelix;

import static com.activity.login.LoginJobsTest.field;
import static com.velbeRel.lxMjxCarProTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.almeDor.lxImg;
import com.mjx.hyper4wd.R;
import com.velbeRel.lxMjxCarPro;
import com.velneRia.lxTextImg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CoordTransform.LatLng2;

@RunWith(RobolectricTestRunner.class)
public class lxStandardThemeTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** RC/device info: lamp bit, neutral sticks, car online, car battery in 0.1 V. */
    static byte[] devInfo(boolean lamp, int carBat10) {
        // Only the first and last of these fifteen payload bytes vary. frame adds the mark,
        // checksum, length and command around them.
        return frame(1, lamp ? 0x80 : 0, 0, 40, 125, 125, 0, 0, 0, 0, 0, 0, 0, 0, 0, carBat10);
    }

    /** Car GPS info: module present with 7 satellites, north velocity in cm/s. */
    static byte[] carInfo(int velN) {
        // The velocity goes out low byte first: 1600 is 0x0640, sent as 0x40 then 0x06.
        return frame(2, 0x07, velN & 0xFF, (velN >> 8) & 0xFF, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x80);
    }

    private boolean shows(ImageView v, int res) {
        // Drawables loaded from one resource share a ConstantState, so an identity comparison
        // tells which image the view holds without comparing pixels.
        return v.getDrawable().getConstantState() == ctx.getDrawable(res).getConstantState();
    }

    @Test
    public void showsSpeedDigitsBatteryAndLampOfTheParsedCarState() throws Exception {
        lxStandardTheme theme = new lxStandardTheme(ctx);
        theme.setLayoutParams(new FrameLayout.LayoutParams(1600, 720));
        lxMjxCarPro pro = lxMjxCarPro.getInstance();
        pro.onPressCbkData(devInfo(true, 74));               // 7.4 V on a 2-cell pack: index 5
        // 57.6 km/h is shown as a tens digit 5 and a ones digit 7; the fraction is dropped.
        for (int i = 0; i < 5; i++) pro.onPressCbkData(carInfo(1600)); // 1600 cm/s = 57.6 km/h
        theme.updateFromPro(true, pro);

        ImageView tens = field(theme, "spTens"), ones = field(theme, "spOnes");
        assertTrue(shows(tens, R.mipmap.nb_5));
        assertTrue(shows(ones, R.mipmap.nb_7));
        assertTrue(shows(field(theme, "batteryIcon"), R.mipmap.battery0_5));
        assertEquals(2, ((lxTextImg) field(theme, "battaryBtn")).getStateIndex());
        lxImg lamp = field(theme, "lightBtn");
        assertTrue(lamp.getSel());

        pro.onPressCbkData(devInfo(false, 65));              // lamp off, 6.5 V: index 1
        // Raising the checksum byte makes this frame fail its check. The lamp-off, 6.5 V state
        // from the frame before must therefore survive.
        byte[] bad = devInfo(true, 80); bad[1]++;
        pro.onPressCbkData(bad);                             // dropped
        theme.updateFromPro(true, pro);
        assertFalse(lamp.getSel());
        assertTrue(shows(field(theme, "batteryIcon"), R.mipmap.battery0_1));
        assertEquals(0, ((lxTextImg) field(theme, "battaryBtn")).getStateIndex());

        theme.updateFromPro(false, pro);                     // disconnected: defaults
        // With no connection the lamp button is selected again, even though the last parsed frame
        // had the lamp off.
        assertTrue(lamp.getSel());
        assertTrue(shows(tens, R.mipmap.nb_n));
        assertTrue(shows(field(theme, "batteryIcon"), R.mipmap.battery0_0));
        assertEquals(2, ((lxTextImg) field(theme, "battaryBtn")).getStateIndex());
    }

    @Test
    public void aFrameWithoutAFixKeepsTheTripsLastPoint() {
        lxTheme.TripState trip = new lxTheme.TripState();
        trip.update(300, true, new LatLng2(48.0, 11.0), 0, true);
        trip.update(300, true, new LatLng2(), 0, false);          // the fix is lost for one frame
        trip.update(300, true, new LatLng2(48.00001, 11.0), 0, true);
        // 1e-5 degrees of latitude is about 1.11 m, the single leg between the two fixes; the
        // point without a fix adds nothing.
        assertEquals(1.11, trip.totalDist, 0.01);
    }

    @Test
    public void textButtonMakesRoomForTextSetAfterItsSize() {
        lxTextImg btn = new lxTextImg(ctx);
        btn.setContent(null, 0xffffffff, 0xffffffff, R.mipmap.btn_gps_nor);
        btn.setLayoutParams(new FrameLayout.LayoutParams(200, 100));
        btn.setContent("12", 0xffffffff, 0xffffffff, R.mipmap.btn_gps_nor);
        ImageView icon = field(btn, "imageView");
        // The expected offsets come from the 200x100 size given before the text. The second
        // setContent must recompute them for the new text rather than keep the text-less layout.
        assertEquals(30, ((FrameLayout.LayoutParams) icon.getLayoutParams()).leftMargin); // left of centre
        assertEquals(115, ((android.view.View) field(btn, "textView")).getPaddingLeft()); // text past the icon
    }
}
