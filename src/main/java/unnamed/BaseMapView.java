package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * A map provider that MapManager drives: the map view, the phone location in center, the car,
 * track and point overlays and the camera. MapController is the Google one.
 */
public abstract class BaseMapView {
    protected Context context;
    public float zoom;
    protected float scale;
    protected MapManager.MapListener mapListener;
    /** Phone position in GCJ-02; also the lock for it. */
    protected final CoordTransform.LatLng2 center = new CoordTransform.LatLng2();
    protected float accuracy;
    protected float radius;
    protected float carHeading;
    protected boolean followMode;
    protected float mapBearing;
    /** The first accepted fix centres the camera or reports onReady, then clears this. */
    protected boolean pendingInit = true;
    /** Reverse-geocoded place of the phone. */
    protected String addressText;
    protected long updateInterval;
    public long timeEndStamp;

    /** The place of the phone, which callers keep as the region of a trip. */
    public String getMapName() {
        return addressText;
    }

    public abstract void onCreate(Context context, Bundle savedInstanceState);
    public abstract void onStart();
    public abstract void onResume();
    public abstract void onPause();
    public abstract void onStop();
    public abstract void onDestroy();
    public abstract void onLowMemory();
    public abstract void onSaveInstanceState(Bundle outState);
    public abstract void attachToView(ViewGroup parent, float scale);
    public abstract void detachFromView(ViewGroup parent);
    public abstract FrameLayout getMapView();

    public abstract void setFollowMode(boolean follow);
    public abstract void setSatelliteMode(boolean satellite);
    public abstract void setMapBearing(float degrees);
    public abstract CoordTransform.LatLng2 getCurrentPoint();
    public abstract CoordTransform.LatLng2 getPointAt(int index);
    public abstract int getPathPointCount();
    public abstract int getPointCount();

    public abstract void updateAircraftInfo(FlightLogStore.FlightRecord record);
    public abstract void removeAircraftMarker();
    public abstract void updateCarPosition(double lat, double lon, float accuracyRadius, float heading);
    public abstract void removeCarMarker();
    public abstract void drawCarPath();
    public abstract void updateAccuracyCircle(double lat, double lng, double radiusMeters);
    public abstract boolean addPoint(double lat, double lng);
    public abstract boolean addPathPoint(double lat, double lng, int color);
    public abstract boolean addStartPoint(double lat, double lng, int color);
    public abstract void clearPathMarkers();
    public abstract void clearPointMarkers();
    public abstract void redrawPoints();
    public abstract void onPathTouch(List<PointF> points);
    public abstract int iteratePoints(int batchSize, MapManager.ResultCallback callback);

    public abstract boolean moveToCar();
    public abstract boolean moveToCurrentLocation();
    public abstract boolean moveToLastPathPoint();
    public abstract boolean moveToSpan();
    public abstract boolean moveToAircraft();
}
