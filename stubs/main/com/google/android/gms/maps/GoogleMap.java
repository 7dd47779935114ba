/* Stand-in for the Google Maps SDK's GoogleMap. Google Maps is a renderer on Play services and
 * does not run here; this map keeps what the app adds to it (markers, polylines, circles), the
 * map type and the camera, runs the my-location source, and its MapView draws them plainly. */
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
        void onMarkerDragStart(Marker marker);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    /** What is on the map, in the order added; the stand-in's view draws these. Markers are
     * never dragged here (the app adds none draggable); a tap on the view is a map click. */
    public final List<Marker> markers = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    public final List<Circle> circles = new ArrayList<>();

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private float minZoom = 2, maxZoom = 21;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean buildings, myLocationEnabled;
    private LocationSource locationSource;
    private Location myLocation;
    private OnMapClickListener clickListener;
    private OnMarkerDragListener dragListener;
    private OnCameraMoveListener cameraMoveListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void setOnMapClickListener(OnMapClickListener l) {
        clickListener = l;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener l) {
        dragListener = l;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener l) {
        cameraMoveListener = l;
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
        moveCamera(CameraUpdateFactory.zoomTo(camera.zoom));
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
        moveCamera(CameraUpdateFactory.zoomTo(camera.zoom));
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, minZoom, maxZoom, view.getWidth(), view.getHeight());
        view.postInvalidate();
        if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options, markers, view);
        markers.add(m);
        view.postInvalidate();
        return m;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(options, polylines, view);
        polylines.add(p);
        view.postInvalidate();
        return p;
    }

    public Circle addCircle(CircleOptions options) {
        Circle c = new Circle(options, view);
        circles.add(c);
        view.postInvalidate();
        return c;
    }

    /**
     * The type is kept and returned, but every type draws the same, with no tiles.
     */
    public void setMapType(int type) {
        mapType = type;
        view.postInvalidate();
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * Kept only; this stub draws no buildings.
     */
    public void setBuildingsEnabled(boolean enabled) {
        buildings = enabled;
    }

    /** A source set while my-location is on is activated at once; the one it replaces stops. */
    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) locationSource.deactivate();
        locationSource = source;
        if (myLocationEnabled && source != null) activate();
    }

    /**
     * No location permission is checked here, unlike Google Maps, which throws a SecurityException
     * without it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        // With no source set, nothing is shown, whereas Google Maps would fall back on its own
        // location provider.
        if (locationSource == null) return;
        if (enabled) activate();
        else locationSource.deactivate();
    }

    private void activate() {
        locationSource.activate(location -> {
            myLocation = location;
            view.postInvalidate();
        });
    }

    void onTap(float x, float y) {
        if (clickListener != null) clickListener.onMapClick(getProjection().fromScreenLocation(new Point((int) x, (int) y)));
    }

    void draw(Canvas c, Paint paint) {
        Projection p = getProjection();
        for (Circle circle : circles) circle.draw(c, p, paint);
        for (Polyline line : polylines) line.draw(c, p, paint);
        for (Marker m : markers) m.draw(c, p, view.getResources(), paint);
        if (myLocationEnabled && myLocation != null) {
            Point s = p.toScreenLocation(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xff1e88e5);
            c.drawCircle(s.x, s.y, 14, paint);
        }
    }
}
