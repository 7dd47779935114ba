/*
 * Runs MapManager against a real MapView inside an activity under Robolectric, checking phone
 * location updates, overlays, camera framing, sensor registration and the map type. setUp sizes
 * the container to 1000 by 800 so screen projections have a view to work in, and takes the
 * GoogleMap from getMapAsync for the asserts. fix feeds GPS fixes through the shadow
 * LocationManager and advances both clocks first so that each fix is accepted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapManagerTest {
    private static final double LAT = 48.1372, LON = 11.5756; // outside China: no datum shift
    /**
     * A new MapManager per test, so no overlay or listener carries over from another test.
     */
    private final MapManager maps = MapManager.create();
    private MapView mapView;
    private GoogleMap map;
    private int ready;

    /** Set up as ActCtrl does: a MapView in the screen's container, init, then the listener. */
    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(act);
        mapView = new MapView(act);
        container.addView(mapView);
        // The container and MapView are in place before the listener is set. The listener counts
        // onReady calls and asks for the current location from there.
        maps.init(act, null, container, mapView, 1000f);
        maps.setOnMapListener(new MapManager.MapListener() {
            public void onReady() { ready++; maps.moveToCurrentLocation(); }
            public void onStatus(int code) {}
            public void onMapTypeChanged(MapManager.MapType t) {}
            public void onLocation(double lat, double lon) {}
            public void onUpdate(double lat, double lon, float head, float speed) {}
            public void onRecord(double lat, double lon, boolean hasData, String msg) {}
        });
        // onStart and onResume come before layout and getMapAsync, so the map is live when the
        // tests run.
        maps.onStart();
        maps.onResume();
        container.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 1000, 800);
        mapView.getMapAsync(m -> map = m);
        // Idling the main looper delivers the queued map callback, so map and ready are set before
        // any test body runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fix(LocationManager lm, double lat, double lon) throws InterruptedException {
        // The map drops fixes 100 ms or less apart; it reads the wall clock, the platform its own.
        Thread.sleep(120);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        // The time and the elapsed realtime are both set to now, so the fix is current on both
        // clocks.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void phoneLocationReachesTheMapUntilPaused() throws InterruptedException {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The first delivery only starts the map's clock.
        fix(lm, LAT, LON);
        // Only the second fix moves the center; it also brings the camera there at zoom 18.
        fix(lm, LAT + 0.00001, LON);
        assertEquals(1, ready);
        assertEquals(LAT + 0.00001, maps.getCenterPoint().latitude, 1e-9);
        assertEquals(LAT + 0.00001, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(18f, map.getCameraPosition().zoom, 0f);

        maps.onPause();
        // While paused, a fix is ignored and the center stays on the last one; after resume, fixes
        // arrive again.
        fix(lm, LAT + 0.00002, LON);
        assertEquals(LAT + 0.00001, maps.getCenterPoint().latitude, 1e-9);
        maps.onResume();
        fix(lm, LAT + 0.00003, LON);
        assertEquals(LAT + 0.00003, maps.getCenterPoint().latitude, 1e-9);
    }

    @Test
    public void carTrackAndReplayedPointsAreDrawnFramedAndCleared() {
        // The car is one marker that moves: two updates still leave a single marker, placed at the
        // newer point.
        maps.updateLocation(LAT, LON, 0, 0);
        maps.updateLocation(LAT + 0.0001, LON, 0, 0);
        assertEquals(1, map.markers.size());
        assertEquals(LAT + 0.0001, map.markers.get(0).getPosition().latitude, 1e-9);

        maps.clearOverlays();
        // drawLine appends to a single polyline, so three calls give one line of three points and
        // a point count of 3.
        for (int i = 0; i < 3; i++) maps.drawLine(LAT + i * 0.0001, LON, 0xd8ff0000);
        assertEquals(1, map.polylines.size());
        assertEquals(3, map.polylines.get(0).getPoints().size());
        assertEquals(3, maps.getPathPointCount());

        maps.clearOverlays();
        // Points of alternating colours still land in one polyline; they span 0.08 degrees each
        // way, which setCameraToSpan has to fit.
        for (int i = 0; i < 5; i++) maps.drawPoint(LAT + i * 0.02, LON + i * 0.02, i % 2 == 0 ? 0xd800ff00 : 0xd8ff0000);
        assertEquals(1, map.polylines.size());
        assertTrue(maps.setCameraToSpan());
        // The corner points mark the visible area. Latitude falls going down the screen, so every
        // point must lie strictly inside them.
        LatLng nw = map.getProjection().fromScreenLocation(new Point(0, 0));
        LatLng se = map.getProjection().fromScreenLocation(new Point(mapView.getWidth(), mapView.getHeight()));
        for (LatLng p : map.polylines.get(0).getPoints()) {
            assertTrue(p.toString(), p.latitude < nw.latitude && p.latitude > se.latitude
                    && p.longitude > nw.longitude && p.longitude < se.longitude);
        }

        maps.clearOverlays();
        assertEquals(0, map.polylines.size());
        // clearOverlays removes lines and resets the point count but keeps the car's marker.
        assertEquals(1, map.markers.size()); // the car stays
        assertEquals(0, maps.getPathPointCount());
    }

    @Test
    public void destroyUnregistersTheOrientationListener() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The manager itself is the sensor listener, registered by the time setUp ends and removed
        // by onDestroy.
        assertTrue(shadowOf(sensors).hasListener(maps));
        maps.onDestroy();
        assertFalse(shadowOf(sensors).hasListener(maps));
    }

    @Test
    public void mapTypeSwitchesBetweenTerrainAndHybrid() {
        // Satellite mode gives the hybrid type; switching it off gives the terrain type rather
        // than the normal one.
        maps.setSatelliteMode(true);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        maps.setSatelliteMode(false);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
    }
}
