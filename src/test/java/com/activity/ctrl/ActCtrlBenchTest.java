/*
 * Drives ActCtrlTest, the bench screen, against a StandInCar from ActCtrlTripTest.carAt. That
 * class's helpers also set the phone's location, find views by label and run the app's threads
 * together with the looper. One test scans, connects, renames the car by long press and
 * disconnects; the other reads raw telemetry and checks that logged positions are drawn on the map
 * and then cleared. Buttons are found by their Chinese labels, so changing a label breaks click().
 */
package com.activity.ctrl;

import static com.activity.ctrl.ActCtrlTripTest.carAt;
import static com.activity.ctrl.ActCtrlTripTest.phoneAt;
import static com.activity.ctrl.ActCtrlTripTest.run;
import static com.activity.ctrl.ActCtrlTripTest.withText;
import static com.activity.login.LoginJobsTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almeDor.lxInputView;
import com.almeDor.lxIptWindows;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.car.StandInCar;
import unnamed.BleUtil;
import unnamed.MapManager;

/** The developer bench screen with the stand-in car. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land-xhdpi")
public class ActCtrlBenchTest {
    /**
     * The car and the phone are both placed at this coordinate.
     */
    private static final double LAT = 48.1372, LON = 11.5756;
    private final BleUtil ble = BleUtil.getInstance();
    private StandInCar car;
    private ActCtrlTest act;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        car = carAt(LAT, LON);
        act = Robolectric.buildActivity(ActCtrlTest.class).setup().get();
        // deviceList is the scan-result ListView, and its parent is the panel that the list button
        // makes visible.
        list = field(act, "deviceList");
        phoneAt(LAT, LON);   // the phone's fix
    }

    @After
    public void tearDown() {
        ble.disconnect();   // the link goes down before the next test's car comes
        run(300);
    }

    /**
     * Finds the button by its label anywhere under the first page, clicks it and gives the app 50
     * ms to react.
     */
    private void click(String label) {
        withText(act.getViewGroup(0), label).performClick();
        run(50);
    }

    @Test
    public void scanListsTheCarThenConnectRenameByLongPressAndDisconnect() throws Exception {
        car.advertise();
        click("列表");
        assertEquals(View.VISIBLE, ((View) list.getParent()).getVisibility());
        // One advertising car gives exactly one row. The row view is built through the adapter so
        // that the click and the long press have a view to pass.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        run(500);
        assertTrue(ble.isReady());
        assertTrue(((TextView) field(act, "connectBtn")).getText().toString().contains("已连接"));

        // A long press opens the rename input filled in with the car's current name. Confirming
        // sends the new name to the car from another thread, hence the poll of car.name for up to
        // 2 s (200 × 10 ms).
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        lxIptWindows input = field(act, "inputWindow");
        lxInputView edit = field(input, "inputView");
        assertEquals("RC-Car", edit.getText());
        edit.getEditView().setText("Bench");
        ((View) field(input, "confirmButton")).performClick();
        for (int i = 0; i < 200 && !"Bench".equals(car.name); i++) Thread.sleep(10);
        assertEquals("Bench", car.name);

        ((View) field(act, "connectBtn")).performClick();
        // Clicking the connect button while connected drops the link, and its label changes to the
        // disconnected text.
        run(300);
        assertFalse(ble.isConnected());
        assertEquals("断开", ((TextView) field(act, "connectBtn")).getText().toString());
    }

    @Test
    public void rawDataFollowsTheCarAndItsPositionsArePlottedThenCleared() throws Exception {
        // Connects straight through BleUtil, skipping the scan list.
        ble.connectDevice(new BleUtil.BleDevice(car.device, -60, new byte[0]));
        run(500);
        click("信息");
        TextView info = field(act, "infoText");
        assertEquals(View.VISIBLE, info.getVisibility());
        car.carVolt = 8.1f;
        car.gpsFix = true;
        // Six latitude steps of 1e-5, 100 ms apart, give the screen fresh fixes. The info text
        // prints latitude as %11.7f, so 48.1372 + 6e-5 appears as " 48.1372600".
        for (int i = 0; i < 6; i++) {
            car.lat += 1e-5;
            run(100);
        }
        assertTrue(info.getText().toString(), info.getText().toString().contains(String.format(java.util.Locale.ENGLISH, "%11.7f", car.lat)));
        MapManager maps = field(act, "mapController");
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) field(act, "mapView")).getMapAsync(m -> map[0] = m);
        run(10);
        // At least five of the six positions must be logged, and the map must draw them as a
        // single polyline.
        assertTrue(maps.getPathPointCount() >= 5);
        assertEquals(1, map[0].polylines.size());

        ((View) field(act, "clearBtn")).performClick();
        ((View) field(act.getPromptView(), "okButton")).performClick();
        // Clearing asks for confirmation through the prompt view; after OK both the logged points
        // and the map's polylines are gone.
        assertEquals(0, maps.getPathPointCount());
        assertEquals(0, map[0].polylines.size());
    }
}
