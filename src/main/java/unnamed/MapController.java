/*
 * Drives a Google Maps MapView behind the BaseMapView interface, forwarding host lifecycle calls
 * to it and drawing a car marker, an aircraft marker, numbered waypoint markers, path markers,
 * polylines and an accuracy circle. Device location comes from the fused provider through
 * GoogleApiClient: accepted fixes update the inherited center, feed the map's own location layer
 * and trigger a background reverse geocode. Incoming latitude/longitude pairs pass through
 * CoordTransform.wgs84ToGcj02 before drawing, and positions handed back out pass through
 * gcj02ToWgs84. The needed order is onCreate, then attachToView to connect the client. Location
 * only starts once both the map is ready and the client is connected. pointMarkers, pathMarkers
 * and center each serve as their own lock.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mjx.hyper4wd.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * One instance is registered as the client's connection callbacks, the map-ready callback and the
 * fused-location listener; toggleLocationUpdates passes `this` when requesting and removing
 * updates.
 */
public class MapController extends BaseMapView
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        OnMapReadyCallback,
        LocationListener {

    private static final String title = "谷歌地图";
    /**
     * Key under which the MapView's own state is nested inside the host's saved-state bundle;
     * onCreate reads it back and onSaveInstanceState writes it, so both must use this same key.
     */
    private static final String mapViewBundleKey = "MapViewBundleKey";

    /**
     * Built in onCreate, connected in attachToView and disconnected in detachFromView and
     * onDestroy; its connection triggers onConnected.
     */
    private GoogleApiClient apiClient;
    /**
     * Null until onMapReady and again after onDestroy. Several helpers (drawPolyline,
     * updateAccuracyCircle, enableMyLocation, the create*Marker methods) use it without a check,
     * so they may only run once the map is ready.
     */
    private GoogleMap googleMap;
    /**
     * Created lazily by updateCarPosition and removed by removeCarMarker, updateAircraftInfo and
     * detachFromView; its position starts the line in drawCarPath and, when requested, in
     * drawPolyline.
     */
    private Marker carMarker;
    /**
     * Created lazily by updateAircraftInfo and then only moved; removed by removeAircraftMarker
     * and detachFromView.
     */
    private Marker aircraftMarker;
    private UiSettings uiSettings;

    /**
     * Numbered waypoint markers, capped at 6000; each marker's tag is its zero-based index at
     * creation. The list itself is the lock, and because it is public, outside code touching it
     * should hold that lock as well.
     */
    public final List<Marker> pointMarkers = new ArrayList<>();
    /**
     * Holds at most two markers: index 0 is the start icon and index 1 is the car icon, which
     * addPathPoint moves to each newest point; guarded by locking this list.
     */
    public final List<Marker> pathMarkers = new ArrayList<>();
    /**
     * Only cleared here, together with the other path lists, in clearPathMarkers.
     */
    public final List<Integer> pathIndexes = new ArrayList<>();
    /**
     * Every path position in map coordinates, in arrival order; the blue path line and
     * moveToSpan's bounds are built from it.
     */
    public final List<LatLng> pathPoints = new ArrayList<>();

    /**
     * Shared by the red waypoint line and the blue path line; whichever is drawn last replaces the
     * other, and either clear method removes it.
     */
    public Polyline markerPolyline;
    /**
     * The blue two-point segment from drawCarPath; each call removes the previous one before
     * drawing.
     */
    public Polyline carPolyline;
    /**
     * Created on the first updateAccuracyCircle call, then only moved and resized.
     */
    private Circle accuracyCircle;
    /**
     * Remembered so onConnected can reapply the map type even if setSatelliteMode ran before the
     * map existed.
     */
    private boolean satelliteMode = false;
    /**
     * Created in onCreate; while it is null, toggleLocationUpdates does not request updates.
     */
    private LocationRequest locationRequest = null;
    /**
     * Set by the map's location layer through locationSource; handleLocation pushes each accepted
     * fix to it so the layer's dot follows the converted position.
     */
    private LocationSource.OnLocationChangedListener locationChangedListener = null;
    private MapView mapView = null;

    /**
     * Installed on the map in onConnected. Enabling the my-location layer makes the map call
     * activate, which starts fused updates; deactivate stops them, so the layer's state drives the
     * update subscription.
     */
    private LocationSource locationSource = new LocationSource() {
        @Override
        public void activate(LocationSource.OnLocationChangedListener listener) {
            locationChangedListener = listener;
            toggleLocationUpdates(true);
        }

        @Override
        public void deactivate() {
            locationChangedListener = null;
            toggleLocationUpdates(false);
        }
    };

    /**
     * Assigned the center object itself rather than a copy, so once set it follows every later
     * setLatLng on center.
     */
    private CoordTransform.LatLng2 previousPoint = null;
    private long lastUpdateTime = 0;
    /**
     * True until the first handled fix after attachToView; that first fix is accepted whether or
     * not it is flagged as GPS.
     */
    private boolean firstFix = true;
    /**
     * Last raw fix, used for the 25 m jump check. It is updated before the check, so a dropped
     * jump still becomes the new reference: fixes A, then B 40 m away (dropped), then C 5 m from
     * B, and C is accepted.
     */
    private final CoordTransform.LatLng2 lastRawPoint = new CoordTransform.LatLng2();
    /**
     * Time of the previous onLocationChanged callback; 0 means none yet, and attachToView resets
     * it.
     */
    private long lastLocationTime = 0;

    /**
     * Set under synchronized(this) in reverseGeocode before a lookup thread starts; the thread
     * clears or keeps it.
     */
    private boolean geocoding = false;

    /**
     * The inherited zoom of 18 is applied in onMapReady and by every moveTo* call; it lies inside
     * the 3 to 19 range set on the map.
     */
    public MapController() {
        zoom = 18;
    }

    /**
     * Same as addPoint but without redrawing the line, so onPathTouch can add many markers and
     * draw once. The listener is told the count even when the cap blocked the add, and the result
     * is true once 6000 markers exist.
     */
    private boolean addPointWithLimit(double lat, double lng) {
        synchronized (pointMarkers) {
            if (pointMarkers.size() < 6000) {
                pointMarkers.add(createNumberedMarker(lat, lng, pointMarkers.size()));
            }
        }
        if (null != mapListener) {
            mapListener.onStatus(pointMarkers.size());
        }
        return pointMarkers.size() >= 6000;
    }

    /**
     * Recurses through view groups; turning off horizontal scrolling lets each TextView measure to
     * its text under the unconstrained measure used in captureView.
     */
    private static void disableTextScrolling(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                disableTextScrolling(vg.getChildAt(i));
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setHorizontallyScrolling(false);
        }
    }

    /**
     * Reverses convertToLatLng: a map position goes through gcj02ToWgs84, so waypoints leave this
     * class (getPointAt, iteratePoints) in the same coordinate form callers supplied.
     */
    private LatLng normalizeLatLng(LatLng pos) {
        CoordTransform.LatLng2 pt = CoordTransform.gcj02ToWgs84(
                new CoordTransform.LatLng2(pos.latitude, pos.longitude));
        return new LatLng(pt.latitude, pt.longitude);
    }

    /**
     * Copies the fields without any coordinate conversion.
     */
    private CoordTransform.LatLng2 toCoordinate(LatLng pos) {
        return new CoordTransform.LatLng2(pos.latitude, pos.longitude);
    }

    /**
     * Icon side is 7% of scale, so with scale 1080 the side is 75.6 px, the font 30.24 px and the
     * top padding (int)4.914 = 4 px. The view is rendered to a bitmap by createMarkerIcon, and the
     * tag records the drawable id.
     */
    private Marker createResourceMarker(double lat, double lng, int resId) {
        float sz = scale * 0.07f;
        float fontSize = sz * 0.4f;
        int verticalOffset = (int) (sz * 0.065f);
        int horizontalPadding = 0;
        int textColor = 0xFF0091FF;

        TextView lblMarker = new TextView(context);
        lblMarker.setText("");
        lblMarker.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        lblMarker.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        lblMarker.setPadding(horizontalPadding, verticalOffset, horizontalPadding, 0);
        lblMarker.setTextColor(textColor);
        lblMarker.setBackgroundResource(resId);
        LxUtil.setViewSize(sz, sz, lblMarker);

        LatLng position = new LatLng(lat, lng);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(position);
        markerOptions.draggable(false);
        markerOptions.icon(createMarkerIcon(lblMarker));

        Marker marker = googleMap.addMarker(markerOptions);
        marker.setTag(resId);
        return marker;
    }

    /**
     * Uses the drawable directly as the icon, with title "Path" and the position text as snippet.
     */
    private Marker createPathMarker(double lat, double lng, Object tag) {
        LatLng position = new LatLng(lat, lng);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(position);
        markerOptions.title("Path").snippet(position.toString());
        markerOptions.draggable(false);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker_0));
        Marker marker = googleMap.addMarker(markerOptions);
        marker.setTag(tag);
        return marker;
    }

    /**
     * Label shows index + 1, so the first waypoint reads "1" while its tag stays 0; sizing follows
     * createResourceMarker.
     */
    private Marker createNumberedMarker(double lat, double lng, int index) {
        float sz = scale * 0.07f;
        float fontSize = sz * 0.4f;
        int verticalOffset = (int) (sz * 0.065f);
        int horizontalPadding = 0;
        int textColor = 0xFF0091FF;

        TextView lblMarker = new TextView(context);
        lblMarker.setText(String.valueOf(index + 1));
        lblMarker.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        lblMarker.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        lblMarker.setPadding(horizontalPadding, verticalOffset, horizontalPadding, 0);
        lblMarker.setTextColor(textColor);
        lblMarker.setBackgroundResource(R.mipmap.map_marker_0);
        LxUtil.setViewSize(sz, sz, lblMarker);

        LatLng position = new LatLng(lat, lng);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(position);
        markerOptions.draggable(false);
        markerOptions.icon(createMarkerIcon(lblMarker));

        Marker marker = googleMap.addMarker(markerOptions);
        marker.setTag(index);
        return marker;
    }

    /**
     * Does nothing before the map is ready. The listener gets the requested position, not the
     * camera target, with the camera's current zoom and bearing.
     */
    private void moveCameraTo(LatLng pos, float zoom) {
        GoogleMap map = googleMap;
        if (map == null) {
            return;
        }
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(pos.latitude, pos.longitude), zoom));
        if (null != mapListener) {
            CameraPosition camera = googleMap.getCameraPosition();
            mapListener.onUpdate(pos.latitude, pos.longitude, camera.zoom, camera.bearing);
        }
    }

    /**
     * At most one geocoding thread runs at a time. The flag stays true once the last returned
     * address has a locality, so no further lookups are made. An IOException, an empty or null
     * result or a last address without a locality clears it, and the next fix tries again.
     */
    private void reverseGeocode(Location location) {
        synchronized (this) {
            if (geocoding) return;
            geocoding = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean valid = false;
                    try {
                        Geocoder geocoder = new Geocoder(context);
                        double[] coords;
                        // The coordinates are copied under the center lock so the lookup uses one
                        // consistent pair while handleLocation may be updating center.
                        synchronized (center) {
                            coords = new double[]{center.latitude, center.longitude};
                        }
                        // Asks for up to 10 results; Geocoder.getFromLocation blocks on I/O, which
                        // is why it runs on its own thread.
                        List<Address> addresses = geocoder.getFromLocation(coords[0], coords[1], 10);
                        if (addresses == null) addresses = new ArrayList<>();
                        // addressText is overwritten for every address, so the last one wins.
                        // Parts are joined with no separator, for example country, admin area and
                        // locality back to back.
                        for (Address addr : addresses) {
                            String country = addr.getCountryName();
                            String admin = addr.getAdminArea();
                            String locality = addr.getLocality();
                            String feature = addr.getFeatureName();
                            valid = !TextUtils.isEmpty(locality);
                            StringBuffer sb = new StringBuffer();
                            if (!TextUtils.isEmpty(country)) sb.append(country);
                            // The feature name is used only when both admin area and locality are
                            // empty.
                            if (!TextUtils.isEmpty(admin) || !TextUtils.isEmpty(locality)) {
                                if (!TextUtils.isEmpty(admin)) sb.append(admin);
                                if (!TextUtils.isEmpty(locality)) sb.append(locality);
                            } else if (!TextUtils.isEmpty(feature)) {
                                sb.append(feature);
                            }
                            addressText = sb.toString();
                        }
                        // 取得城市名后不再重复解析
                        geocoding = valid;
                    } catch (IOException e) {
                        geocoding = false;
                    }
                }
            }).start();
        }
    }

    /**
     * Updates are requested at a 100 ms interval with a 1000 ms fastest interval and high
     * accuracy; onLocationChanged separately drops callbacks that arrive within 100 ms of the
     * previous one.
     */
    @SuppressLint("RestrictedApi")
    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(100);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Filters and applies one fix. After the first fix only GPS-flagged fixes pass; the fix is
     * then dropped if it lies over 25 m from the previous raw fix. An accepted fix is converted,
     * stored in center and pushed to the layer and listener, and then a geocode is started.
     */
    private void handleLocation(Location rawLocation, boolean isGpsFix) {
        Location location;
        if (!firstFix) {
            if (!isGpsFix) {
                return;
            }
        }
        firstFix = false;

        location = rawLocation;
        // The inherited accuracy is set before the jump check, so even dropped fixes update it.
        accuracy = location.getAccuracy();
        double dist = CoordTransform.distanceBetween(lastRawPoint,
                new CoordTransform.LatLng2(location.getLatitude(), location.getLongitude()));
        lastRawPoint.setLatLng(location.getLatitude(), location.getLongitude());
        // 与上一次原始定位相距超过 25 米的点丢弃
        if (dist > 25.0) {
            return;
        }
        // Listener callbacks below run while the center lock is held, so they must not wait on
        // another thread that needs center.
        synchronized (center) {
            CoordTransform.LatLng2 gcjPoint = CoordTransform.wgs84ToGcj02(
                    new CoordTransform.LatLng2(location.getLatitude(), location.getLongitude()));
            center.setLatLng(gcjPoint.latitude, gcjPoint.longitude);
            // The Location object is rewritten in place so the map's own dot sits at the converted
            // position, matching the overlays.
            location.setLongitude(center.longitude);
            location.setLatitude(center.latitude);
            if (null != locationChangedListener) {
                locationChangedListener.onLocationChanged(location);
            }
            if ((null != mapListener)) {
                mapListener.onRecord(center.latitude, center.longitude, true, addressText);
            }

            // One-shot on the first accepted fix after pendingInit is set: without a listener the
            // camera centres on the fix; otherwise the listener is told the map is ready.
            if (pendingInit) {
                pendingInit = false;
                if (mapListener == null) {
                    moveToCurrentLocation();
                } else {
                    mapListener.onReady();
                }
            }
            long currentTime = System.currentTimeMillis();
            if (lastUpdateTime == 0) {
                lastUpdateTime = currentTime;
            }
            if (previousPoint == null) {
                previousPoint = center;
            }
            CoordTransform.distanceBetween(previousPoint, center);
            previousPoint = center;
            lastUpdateTime = currentTime;
            // The radius comes from the last updateCarPosition call.
            updateAccuracyCircle(center.latitude, center.longitude, radius);
            // In follow mode the camera recentres on each accepted fix and keeps its current zoom.
            if (followMode) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(center.latitude, center.longitude)));
            }
        }
        // reverseGeocode reads center, which now holds this fix's converted position.
        reverseGeocode(location);
    }

    /**
     * Does nothing unless the client is connected. Enabling also needs fine or coarse location
     * permission and a built request. Exceptions from the provider are printed and swallowed, so a
     * failed request leaves updates off without notice.
     */
    private void toggleLocationUpdates(boolean enable) {
        FusedLocationProviderApi api = LocationServices.FusedLocationApi;
        if (api != null && apiClient != null && apiClient.isConnected()) {
            if (enable) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                try {
                    if (locationRequest != null) {
                        api.requestLocationUpdates(apiClient, locationRequest, this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    api.removeLocationUpdates(apiClient, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Always removes the previous shared line first. With includeAircraft and a car marker, the
     * car position is prepended: 3 waypoints plus the car give a 4-vertex red line. With no
     * waypoints no line is drawn, even if the car exists.
     */
    private void drawPolyline(@NonNull List<Marker> markers, boolean includeAircraft) {
        if (markerPolyline != null) {
            markerPolyline.remove();
            markerPolyline = null;
        }
        List<LatLng> positions = new ArrayList<>();
        if (includeAircraft && carMarker != null) {
            positions.add(carMarker.getPosition());
        }
        for (Marker marker : markers) {
            positions.add(marker.getPosition());
        }
        markerPolyline = markers.size() == 0 ? null :
                googleMap.addPolyline(new PolylineOptions()
                        .addAll(positions)
                        .width(6f)
                        .color(Color.argb(255, 255, 0, 0)));
    }

    /**
     * Clears the location source first; without permission it returns after that, leaving the
     * layer's enabled state unchanged.
     */
    private void enableMyLocation(boolean enable) {
        googleMap.setLocationSource(null);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(enable);
    }

    @Override
    public void onLocationChanged(Location location) {
        long now = System.currentTimeMillis();
        if (lastLocationTime == 0) {
            lastLocationTime = now;
        }
        updateInterval = now - lastLocationTime;
        lastLocationTime = now;
        if (updateInterval > 100) {
            handleLocation(location, true);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Taps report the map's own coordinates to the listener, with no conversion back.
        this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng pos) {
                if (null != mapListener) {
                    mapListener.onLocation(pos.latitude, pos.longitude);
                }
            }
        });
        // Each drag step redraws the waypoint line from the markers' current positions; every
        // marker created in this class is made non-draggable.
        this.googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {
                synchronized (pointMarkers) {
                    drawPolyline(pointMarkers, false);
                }
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                synchronized (pointMarkers) {
                    drawPolyline(pointMarkers, false);
                }
            }

            @Override
            public void onMarkerDragStart(Marker marker) {
                Context ctx = context;
                ((Vibrator) ctx.getSystemService(
                        Context.VIBRATOR_SERVICE)).vibrate(70L);
            }
        });
        // Fires on every frame of camera movement and reports the target, zoom and bearing.
        this.googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                LatLng camPos = MapController.this.googleMap.getCameraPosition().target;
                if (null != mapListener) {
                    CameraPosition camera = MapController.this.googleMap.getCameraPosition();
                    mapListener.onUpdate(camPos.latitude, camPos.longitude, camera.zoom, camera.bearing);
                }
            }
        });
        // Zoom is limited to 3 through 19, and the camera starts at the constructor's zoom.
        this.googleMap.setMinZoomPreference(3.0f);
        this.googleMap.setMaxZoomPreference(19.0f);
        this.googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
        uiSettings = this.googleMap.getUiSettings();
        // The built-in location button and compass are hidden, so camera moves come from the
        // moveTo* methods and gestures.
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setTiltGesturesEnabled(true);
        // The client may have connected before the map was ready; location starts once both are.
        if (apiClient != null && apiClient.isConnected()) onConnected(null);
    }

    @Override
    public void updateAircraftInfo(FlightLogStore.FlightRecord flightRecord) {
        if (flightRecord == null) {
            return;
        }
        removeCarMarker();
        CoordTransform.LatLng2 aircraftLocation = flightRecord.droneLocation;
        LatLng position = convertToLatLng(aircraftLocation.latitude, aircraftLocation.longitude);
        String title = LxUtil.formatTime("yyyy-MM-dd HH:mm:ss", flightRecord.getStartTimeMs());
        String distance = String.format(Locale.ENGLISH, "D:%.1fm", flightRecord.distance);
        String altitude = String.format(Locale.ENGLISH, "H:%.1fm", flightRecord.high);
        synchronized (this) {
            if (null == this.aircraftMarker) {
                float sz = scale * 0.07f;
                float fontSize = sz * 0.32f;
                int verticalOffset = 0;
                int horizontalPadding = 0;
                int textColor = 0xFF0091FF;

                TextView lblMarker = new TextView(context);
                lblMarker.setText(null);
                lblMarker.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                lblMarker.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                lblMarker.setPadding(horizontalPadding, verticalOffset, horizontalPadding, 0);
                lblMarker.setTextColor(textColor);
                lblMarker.setBackgroundResource(R.mipmap.aircraft_icon);
                LxUtil.setViewSize(sz, sz, lblMarker);

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(position);
                // Centre anchoring puts the icon's middle on the position, unlike the numbered
                // markers, which use the default bottom-centre anchor.
                markerOptions.anchor(0.5f, 0.5f);
                markerOptions.draggable(false);
                markerOptions.icon(createMarkerIcon(lblMarker));
                this.aircraftMarker = googleMap.addMarker(markerOptions);
            } else {
                this.aircraftMarker.setPosition(position);
            }
            this.aircraftMarker.setTitle(title);
            // The info window displays the record's formatted start time set as the title just
            // above.
            this.aircraftMarker.showInfoWindow();

            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
        }
    }

    /**
     * 将经纬度转换为地图使用的 LatLng 对象
     * @param lat 纬度
     * @param lng 经度
     * @return LatLng 对象
     */
    private LatLng convertToLatLng(double lat, double lng) {
        CoordTransform.LatLng2 gcjPoint = CoordTransform.wgs84ToGcj02(
                new CoordTransform.LatLng2(lat, lng));
        return new LatLng(gcjPoint.latitude, gcjPoint.longitude);
    }

    @Override
    public void updateCarPosition(final double lat, final double lon, float accuracyRadius, float heading) {
        final LatLng position;
        if (googleMap == null) {
            return;
        }
        if (Math.abs(lat - 0.0) > 0.00001 && Math.abs(lon - 0.0) > 0.00001) {
            position = convertToLatLng(lat, lon);
            if (carMarker == null) {
                float sz = scale * 0.07f;
                float fontSize = sz * 0.32f;
                int verticalOffset = 0;
                int horizontalPadding = 0;
                int textColor = 0xFF0091FF;

                TextView lblMarker = new TextView(context);
                lblMarker.setText(null);
                lblMarker.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                lblMarker.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                lblMarker.setPadding(horizontalPadding, verticalOffset, horizontalPadding, 0);
                lblMarker.setTextColor(textColor);
                lblMarker.setBackgroundResource(R.mipmap.icon_car);
                LxUtil.setViewSize(sz, sz, lblMarker);

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(position);
                markerOptions.anchor(0.5f, 0.5f);
                markerOptions.draggable(false);
                markerOptions.icon(createMarkerIcon(lblMarker));
                carMarker = googleMap.addMarker(markerOptions);
            } else {
                carMarker.setPosition(position);
            }
            carHeading = heading;
        } else {
            position = null;
        }
        radius = accuracyRadius;
        if (center.isOutOfRange() || center.isZero()) {
            return;
        }
        updateAccuracyCircle(center.latitude, center.longitude, radius);
    }

    @Override
    public void drawCarPath() {
        if (carMarker == null || googleMap == null) {
            return;
        }
        if (carPolyline != null) {
            carPolyline.remove();
            carPolyline = null;
        }
        List<LatLng> points = new ArrayList<>();
        points.add(carMarker.getPosition());
        points.add(new LatLng(center.latitude, center.longitude));

        carPolyline = googleMap.addPolyline(new PolylineOptions()
                .addAll(points)
                .width(6f)
                .color(Color.argb(255, 0, 0, 255)));
    }

    @Override
    public void clearPathMarkers() {
        synchronized (pathMarkers) {
            for (Marker marker : pathMarkers) {
                marker.remove();
            }
            pathMarkers.clear();
            pathPoints.clear();
            pathIndexes.clear();
            if (markerPolyline != null) {
                markerPolyline.remove();
                markerPolyline = null;
            }
        }
    }

    @Override
    public void clearPointMarkers() {
        synchronized (pointMarkers) {
            for (Marker marker : pointMarkers) {
                marker.remove();
            }
            pointMarkers.clear();
            if (markerPolyline != null) {
                markerPolyline.remove();
                markerPolyline = null;
            }
            if (null != mapListener) {
                mapListener.onStatus(pointMarkers.size());
            }
        }
    }

    @Override
    public void updateAccuracyCircle(double lat, double lng, double radiusMeters) {
        if (accuracyCircle == null) {
            accuracyCircle = googleMap.addCircle(new CircleOptions()
                    .center(new LatLng(lat, lng)).radius(radiusMeters)
                    .fillColor(Color.argb(102, 140, 151, 205))
                    .strokeColor(Color.argb(255, 255, 0, 0))
                    .strokeWidth(2.0f));
        } else {
            accuracyCircle.setCenter(new LatLng(lat, lng));
            accuracyCircle.setRadius(radiusMeters);
        }
    }

    @Override
    public void setFollowMode(boolean follow) {
        followMode = follow;
    }

    @Override
    public void setSatelliteMode(boolean satellite) {
        satelliteMode = satellite;
        if (googleMap != null) {
            googleMap.setMapType(satellite ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_TERRAIN);
        }
    }

    @Override
    public void setMapBearing(float degrees) {
        mapBearing = degrees;
    }

    @Override
    public void onPathTouch(List<PointF> points) {
        if (points == null || googleMap == null) {
            return;
        }
        clearPointMarkers();
        int counter = 0;
        Iterator<PointF> iterator = points.iterator();

        while (true) {
            while (iterator.hasNext()) {
                PointF point = iterator.next();
                int currentIndex = counter++;
                // 每 6 个触摸点取一个
                if (currentIndex % 6 == 0) {
                    Point screenPoint = new Point((int) point.x, (int) point.y);
                    Projection projection = googleMap.getProjection();
                    LatLng pos = projection.fromScreenLocation(screenPoint);
                    boolean full = addPointWithLimit(pos.latitude, pos.longitude);
                    if (full) {
                        // This break only leaves the inner loop; the code after it still draws the
                        // line and returns, so the outer loop body runs once.
                        break;
                    }
                }
            }

            drawPolyline(pointMarkers, false);
            return;
        }
    }

    @Override
    public int iteratePoints(int batchSize, MapManager.ResultCallback callback) {
        int step = Math.max(1, batchSize);
        synchronized (pointMarkers) {
            int total = pointMarkers.size();

            for (int round = 0; round < step; ++round) {
                for (int i = 0; i < total; i += 3) {
                    CoordTransform.LatLng2 p0 = toCoordinate(normalizeLatLng(pointMarkers.get(i).getPosition()));
                    CoordTransform.LatLng2[] batch = {p0};

                    if (i + 2 < total) {
                        CoordTransform.LatLng2 p1 = toCoordinate(normalizeLatLng(pointMarkers.get(i + 1).getPosition()));
                        CoordTransform.LatLng2 p2 = toCoordinate(normalizeLatLng(pointMarkers.get(i + 2).getPosition()));
                        batch = new CoordTransform.LatLng2[]{p0, p1, p2};
                    } else if (i + 1 < total) {
                        CoordTransform.LatLng2 p1 = toCoordinate(normalizeLatLng(pointMarkers.get(i + 1).getPosition()));
                        batch = new CoordTransform.LatLng2[]{p0, p1};
                    }

                    callback.onResult(i, total, batch);
                }
            }
            // Returns the waypoint count; with none, no callback is made.
            return total;
        }
    }

    /**
     * Renders a view off screen at its natural size: it measures with no constraints, lays out at
     * that size and copies the drawing cache. The copy keeps the bitmap valid after the cache is
     * destroyed or rebuilt. Returns null on any throwable or when no cache was produced.
     */
    public Bitmap captureView(View view) {
        try {
            disableTextScrolling(view);
            // Drops any earlier cache so the capture reflects the view's current content and size.
            view.destroyDrawingCache();
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            Bitmap cached = view.getDrawingCache();
            Bitmap result = null;
            if (cached != null) {
                result = cached.copy(Bitmap.Config.ARGB_8888, false);
            }
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The view is wrapped in a FrameLayout with its drawing cache enabled, because captureView
     * reads the wrapper's cache. Any failure returns null instead of a descriptor.
     */
    public BitmapDescriptor createMarkerIcon(View view) {
        try {
            FrameLayout wrapper = new FrameLayout(context);
            wrapper.addView(view);
            wrapper.setDrawingCacheEnabled(true);
            Bitmap markerBitmap = captureView(wrapper);
            return BitmapDescriptorFactory.fromBitmap(markerBitmap);
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public void removeCarMarker() {
        synchronized (this) {
            if (carMarker != null) {
                carMarker.hideInfoWindow();
                carMarker.remove();
                carMarker = null;
            }
        }
    }

    @Override
    public boolean addPoint(double lat, double lng) {
        synchronized (pointMarkers) {
            if (pointMarkers.size() < 6000) {
                pointMarkers.add(createNumberedMarker(lat, lng, pointMarkers.size()));
                drawPolyline(pointMarkers, false);
            }
        }
        if (null != mapListener) {
            mapListener.onStatus(pointMarkers.size());
        }
        return (pointMarkers.size() >= 6000);
    }

    @Override
    public boolean addPathPoint(double lat, double lng, int color) {
        synchronized (pathMarkers) {
            LatLng position = convertToLatLng(lat, lng);
            {
                if (pathMarkers.size() < 2) {
                    pathMarkers.add(createResourceMarker(position.latitude, position.longitude,
                            (pathMarkers.size() == 1) ? R.mipmap.icon_car : R.mipmap.icon_start_path));
                } else {
                    pathMarkers.get(1).setPosition(position);
                }
            }
            pathPoints.add(position);
            if (markerPolyline != null) {
                markerPolyline.remove();
                markerPolyline = null;
            }
            markerPolyline = pathPoints.size() < 2 ? null :
                    googleMap.addPolyline(new PolylineOptions()
                            .addAll(pathPoints)
                            .width(12)
                            .color(0xCC087DFF)
                            .jointType(JointType.ROUND));
        }
        return (pointMarkers.size() >= 2);
    }

    @Override
    public boolean addStartPoint(double lat, double lng, int color) {
        synchronized (pathMarkers) {
            LatLng position = convertToLatLng(lat, lng);
            {
                if (pathMarkers.size() < 1){
                    pathMarkers.add(createResourceMarker(position.latitude, position.longitude,R.mipmap.icon_start_path));
                }
            }
            pathPoints.add(position);
            if (markerPolyline != null) {
                markerPolyline.remove();
                markerPolyline = null;
            }
            markerPolyline = pathPoints.size() < 2 ? null :
                    googleMap.addPolyline(new PolylineOptions()
                            .addAll(pathPoints)
                            .width(12)
                            .color(0xCC087DFF)
                            .jointType(JointType.ROUND));
        }
        return (pointMarkers.size() >= 2);
    }

    @Override
    public void redrawPoints() {
        drawPolyline(pointMarkers, true);
    }

    @Override
    public void detachFromView(ViewGroup parent) {
        if (parent == null) {
            return;
        }
        parent.removeView(mapView);
        if (carMarker != null) {
            carMarker.remove();
            carMarker = null;
        }
        if (aircraftMarker != null) {
            aircraftMarker.remove();
            aircraftMarker = null;
        }
        if (locationSource != null) {
            locationSource.deactivate();
        }
        if (googleMap != null) {
            googleMap.setLocationSource(null);
            // Clears the source again and turns the location layer off when permission is held.
            enableMyLocation(false);
        }
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    /**
     * Lets the host supply a MapView; onCreate builds one only when none has been set.
     */
    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public CoordTransform.LatLng2 getCurrentPoint() {
        synchronized (center) {
            return CoordTransform.gcj02ToWgs84(new CoordTransform.LatLng2(center.latitude, center.longitude));
        }
    }

    @Override
    public CoordTransform.LatLng2 getPointAt(int index) {
        synchronized (pointMarkers) {
            if (index >= 0 && index < pointMarkers.size()) {
                Marker marker = pointMarkers.get(index);
                return toCoordinate(normalizeLatLng(marker.getPosition()));
            }
            return null;
        }
    }

    @Override
    public FrameLayout getMapView() {
        return mapView;
    }

    @Override
    public int getPathPointCount() {
        return pathPoints.size();
    }

    @Override
    public int getPointCount() {
        return pointMarkers.size();
    }

    @Override
    public void attachToView(ViewGroup parent, float pixelDensity) {
        parent.removeView(mapView);
        parent.addView(mapView, 0);
        scale = pixelDensity;
        firstFix = true;
        lastLocationTime = 0;
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    @Override
    public boolean moveToCar() {
        if (googleMap != null && carMarker != null) {
            moveCameraTo(carMarker.getPosition(), zoom);
            return true;
        }
        return false;
    }

    @Override
    public boolean moveToCurrentLocation() {
        synchronized (center) {
            if (googleMap == null || center.isOutOfRange()) {
                return false;
            }
            moveCameraTo(new LatLng(center.latitude, center.longitude), zoom);
        }
        return true;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        double lat = 0;
        double lng = 0;
        Location location = null;
        boolean available = false;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (googleMap != null && LocationServices.FusedLocationApi != null) {
            LocationAvailability availability = LocationServices.FusedLocationApi.getLocationAvailability(apiClient);
            available = availability != null && availability.isLocationAvailable();
            if (available) {
                location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            }
            if (available && location != null) {
                lat = location.getLatitude();
            }
            if (available && location != null) {
                lng = location.getLongitude();
            }
            if (available) {
                synchronized (center) {
                    center.setLatLng(lat, lng);
                }
            }
            googleMap.setLocationSource(locationSource);
            googleMap.setBuildingsEnabled(true);
            googleMap.setMyLocationEnabled(true);
            setSatelliteMode(satelliteMode);
        }
    }

    @Override
    public boolean moveToLastPathPoint() {
        if (pathPoints.size() >= 1 && null != googleMap) {
            moveCameraTo(pathPoints.get(pathPoints.size() - 1), zoom);
        }
        return false;
    }

    /**
     * Frames all the trip's points (drawPoint and drawLine add them to pathPoints), padded by a
     * point icon's side. Refuses when the map is not ready or there are no points.
     */
    @Override
    public boolean moveToSpan() {
        synchronized (pathMarkers) {
            if (pathPoints.isEmpty() || null == googleMap) {
                return false;
            }
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            for (LatLng p : pathPoints) {
                bounds.include(p);
            }
            // The padding is the icon side, for example 75 px at scale 1080; newLatLngBounds with
            // padding only needs the map view to have been laid out.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), (int) (scale * 0.07f)));
        }
        return true;
    }

    @Override
    public boolean moveToAircraft() {
        if (googleMap != null && aircraftMarker != null) {
            moveCameraTo(aircraftMarker.getPosition(), zoom);
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        this.context = context.getApplicationContext();
        Bundle bundle = savedInstanceState != null ? savedInstanceState.getBundle(mapViewBundleKey) : null;
        if (mapView == null) {
            mapView = new MapView(this.context);
        }
        try {
            mapView.onCreate(bundle);
            mapView.getMapAsync(this);
        } catch (Exception ignored) {
        }
        apiClient = new GoogleApiClient.Builder(this.context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Must run before updates are enabled, since toggleLocationUpdates skips requesting while
        // the request is null.
        createLocationRequest();
    }

    @Override
    public void onDestroy() {
        if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting())) {
            apiClient.disconnect();
        }
        googleMap = null;
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        if (apiClient != null && apiClient.isConnected()) {
            toggleLocationUpdates(false);
        }
    }

    @Override
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
        if (apiClient != null && apiClient.isConnected()) {
            toggleLocationUpdates(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Bundle mapState = outState.getBundle(mapViewBundleKey);
        if (mapState == null) {
            mapState = new Bundle();
            outState.putBundle(mapViewBundleKey, mapState);
        }
        if (mapView != null) {
            mapView.onSaveInstanceState(mapState);
        }
    }

    @Override
    public void onStart() {
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onStop() {
        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    public void removeAircraftMarker() {
        synchronized (this) {
            if (aircraftMarker != null) {
                aircraftMarker.hideInfoWindow();
                aircraftMarker.remove();
                aircraftMarker = null;
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
    }

    @Override
    public void onConnectionSuspended(int flag) {
    }
}
