/*
 * Routes map operations to one active provider, taken from a map of BaseMapView instances keyed by
 * MapType, and saves that choice in SharedPreferences. init must run first: it stores the context,
 * container and scale, creates every provider, restores the saved type and switch index, and
 * attaches that type's view. It also starts the orientation sensor whose azimuth sets the bearing.
 * setMapType attaches the chosen provider, detaches the rest and gives only the chosen one the
 * listener. Drawing, camera and query calls reach only the active provider and return false, 0,
 * -1, null or an empty value when it has none.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.MapView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapManager implements SensorEventListener {
    private static final String TAG = "lxMapUtil";
    private static final String PREFS_NAME = "prefsData";
    private static final String KEY_MAP_TYPE = "mapType";
    private static final String KEY_MAP_SWITCH = "mapSwitch";
    public static final int DEFAULT_INTERVAL = 6000;
    public static final float DEFAULT_RADIUS = 30.0F;
    private Context context = null;
    private SharedPreferences prefs  = null;
    /**
     * 0 is automatic mode, the only mode in which onLocationChanged picks a type; in
     * switchMapType, 1 selects Gaoder and 2 selects Google.
     */
    private int mapSwitchIndex  = 0;
    /**
     * Key into providers for the active view; Null has no provider, so every forwarding call does
     * nothing until init or setMapType picks a registered type.
     */
    private MapType mapType = MapType.Null; //地图类型
    /**
     * Passed to attachToView with the container; init replaces it with its last argument.
     */
    private float scale = 1024.f;
    /**
     * View group the providers attach to and detach from; null until init.
     */
    private ViewGroup container = null;


    /**
     * Null marks the state before init and after onDestroy.
     */
    public enum MapType { Null, Gaoder, Google }

    /**
     * Only Google is registered, so size() is 1: switchMapType returns early, and a Gaoder choice
     * in onLocationChanged falls back to getDefaultMapType, which gives Google.
     */
    private final Map<MapType, BaseMapView> providers = new HashMap<MapType, BaseMapView >(){{
         put(MapType.Google, new MapController());

    }};

    public interface ResultCallback {
         void onResult(int code, int count, CoordTransform.LatLng2 ...params);
    }
    /**
     * Only the active provider's mapListener holds this listener; setMapType and setOnMapListener
     * set it to null on every other provider.
     */
    public interface MapListener {
         void onStatus(int code);
         void onMapTypeChanged(MapType mapType);
         void onLocation(double lat, double lon);
         void onUpdate(double lat, double lon, float zoom, float bearing);
         void onReady();
         void onRecord(double lat, double lon, boolean hasData, String address);
    }

    private MapListener listener = null;
    /**
     * Updated in place by updateLocation, and getLastPoint returns this same instance, so callers
     * holding it see later updates.
     */
    private final CoordTransform.LatLng2 center = new CoordTransform.LatLng2();

    private MapManager() {}

    /**
     * The constructor is private, so instances come only from this factory.
     */
    public static MapManager create() {
        return new MapManager();
    }
    /**
     * Fans out to every provider, attached or not.
     */
    public void onResume() {
        synchronized (providers){
            for(MapType e : providers.keySet()){
                BaseMapView mapView = providers.get(e);
                if(mapView != null) {
                    mapView.onResume();
                }
            }
        }


    }

    /**
     * Every provider writes into the same Bundle.
     */
    public void onSaveInstanceState(Bundle outState) {
        synchronized (providers){
            for(MapType e : providers.keySet()){
                BaseMapView mapView = providers.get(e);
                if(mapView != null) {
                    mapView.onSaveInstanceState(outState);
                }
            }
        }
    }

    public void onPause() {
        synchronized (providers){
            for(MapType e : providers.keySet()){
                BaseMapView mapView = providers.get(e);
                if(mapView != null) {
                    mapView.onPause();
                }
            }
        }
    }


    public void onStop() {
        synchronized (providers){
            for(MapType e : providers.keySet()){
                BaseMapView mapView = providers.get(e);
                if(mapView != null) {
                    mapView.onStop();
                }
            }
        }
    }

    /**
     * Unlike onResume, onPause and onStop, only the active provider is started.
     */
    public void onStart() {
        synchronized (providers){
            BaseMapView mapView = providers.get(mapType);
            if(mapView != null) {
                mapView.onStart();
            }
        }
    }

    /**
     * Passes the flight record to the active provider's updateAircraftInfo.
     */
    public void onRecord(FlightLogStore.FlightRecord recInFo) {
        synchronized (providers){
            BaseMapView mapView = providers.get(mapType);
            if(mapView != null) {
                mapView.updateAircraftInfo(recInFo);
            }
        }
    }

    public void updateLocation(double lat, double lon, float disten, float ag) {
        // Stored before the provider check, so getLastPoint stays current even when no map is
        // active.
        center.setLatLng(lat, lon);
        synchronized (providers){
            BaseMapView mapView = providers.get(mapType);
            if(mapView != null) {
                mapView.updateCarPosition(lat, lon, disten, ag);
            }
        }
    }

    /**
     * Clears path markers; clearOverlay below clears point markers instead.
     */
    public void clearOverlays() {
        synchronized (providers){
            BaseMapView mapView = providers.get(mapType);
            if(mapView != null) {
                mapView.clearPathMarkers();
            }
        }
    }

    public void showOverlays() {
        synchronized (providers){
            BaseMapView mapView = providers.get(mapType);
            if(mapView != null) {
                mapView.redrawPoints();
            }
        }
    }

    public void setFollowMode(boolean isFollow) {
        synchronized (providers){
            BaseMapView mapView = providers.get(mapType);
            if(mapView != null) {
                mapView.setFollowMode(isFollow);
            }
        }
    }
    public void setSatelliteMode(boolean satellite) {
        synchronized (providers){
            BaseMapView mapView = providers.get(mapType);
            if(mapView != null) {
                mapView.setSatelliteMode(satellite);
            }
        }
    }
    public void setMapType(MapType mtype) {
        // Returns early for null, for the current type and, below, for any type without a
        // provider, so no listener callback fires in those cases.
        if(mtype == null || mapType == mtype){
            return;
        }
        if(!providers.containsKey(mtype)){
            return;
        }
         // Assigned before the loop so the comparisons below select the new type.
         mapType = mtype;
        synchronized (providers){
            for(MapType e : providers.keySet()){
                BaseMapView mapView = providers.get(e);
                if(mapView != null) {
                    mapView.mapListener = (e == mapType) ? listener : null;
                    if(e == mapType){
                        // Attached with the container and scale stored by init, while every other
                        // provider is detached from that container.
                        mapView.attachToView(container, scale);
                    } else {
                        mapView.detachFromView(container);
                    }
                }
            }
            // The listener hears the change only after the views have been swapped.
            if(listener != null){
                listener.onMapTypeChanged(mapType);
            }

        }

        // prefs is null before init, so a type set then is not saved; commit writes synchronously.
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_MAP_TYPE, mapType.toString());
            editor.commit();
        }
    }


    public void drawPolygon(List<PointF> ptList) {
        synchronized (providers){
            BaseMapView mapView = providers.get(mapType);
            if(mapView != null ) {
                mapView.onPathTouch(ptList);
            }
        }
    }

    /**
     * Returns the count from the active provider's iteratePoints, or 0 when it has none.
     */
    public int queryCount(int maxCount, ResultCallback cbk) {
        synchronized (providers){
            BaseMapView mapView = providers.get(mapType);
            if(mapView != null ) {
                return mapView.iteratePoints(maxCount, cbk);
            }
        }
        return 0;
    }


    public int switchMapType() {
        // With fewer than two providers there is nothing to cycle, so the stored index is returned
        // unchanged.
        if(providers.size() < 2){
            return mapSwitchIndex;
        }
        // Cycles through 0 to size(); with two providers the modulus is 3, giving 0 to 1 (Gaoder),
        // 1 to 2 (Google) and 2 back to 0 (automatic).
        mapSwitchIndex = (mapSwitchIndex + 1) % (providers.size() + 1 );
        // Saved before the type changes, so init restores the same mode later.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_MAP_SWITCH, mapSwitchIndex);
        editor.commit();

        switch (mapSwitchIndex){
            case 1:
                setMapType(MapType.Gaoder);
                break;
            case 2:
                setMapType(MapType.Google);
                break;
            // Index 0 keeps the current type until the next onLocationChanged selects one.
            default:
                break;
        }
        return mapSwitchIndex;
    }

    /**
     * addPoint, drawPoint and drawLine forward to addPoint, addStartPoint and addPathPoint, and
     * return false when no provider is active.
     */
    public boolean addPoint(double lat, double lon) {
        synchronized (providers) {
            BaseMapView mapView = providers.get(mapType);
            if (mapView != null) {
               return mapView.addPoint(lat, lon);
            }
        }
        return false;
    }
    public boolean drawPoint(double lat, double lon, int color) {
        synchronized (providers) {
            BaseMapView mapView = providers.get(mapType);
            if (mapView != null) {
                return mapView.addStartPoint(lat, lon, color);
            }
        }
        return false;
    }

    public boolean drawLine(double lat, double lon, int color) {
        synchronized (providers) {
            BaseMapView mapView = providers.get(mapType);
            if (mapView != null) {
                return mapView.addPathPoint(lat, lon, color);
            }
        }
        return false;
    }

    public void clearOverlay() {
        synchronized (providers) {
            BaseMapView mapView = providers.get(mapType);
            if (mapView != null) {
                mapView.clearPointMarkers();
            }
        }
    }

    public void onLocationChanged(double lat, double lon) {
        if(mapSwitchIndex != 0){ // 地图切换不是自动模式
            return;
        }
        CoordTransform.LatLng2 point = new CoordTransform.LatLng2(lat, lon);
        // Points flagged by isZero or isOutOfRange leave the current map as it is.
        if(point.isZero() || point.isOutOfRange()) {
            return;
        }

        boolean outOfChina = CoordTransform.isOutOfChina(lat, lon);
        // Google is chosen when isOutOfChina is true and Gaoder otherwise; an unregistered choice
        // falls back to the first registered type, and setMapType ignores a choice equal to the
        // current type.
        MapType defType = outOfChina ? MapType.Google : MapType.Gaoder;
        if(!providers.containsKey(defType)){
            defType = getDefaultMapType();
        }
        setMapType(defType);
    }
    public void init(@NonNull Context cntx, Bundle savedInstanceState, ViewGroup v, MapView googleMapView, float y) {
        this.context = cntx;
        this.container = v;
        this.scale = y;
        // prefs must exist before the restore below and before setMapType persists the type.
        prefs = cntx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        synchronized (providers) {
            for(MapType e : providers.keySet()){
                BaseMapView mapView1 = providers.get(e);
                if(mapView1 != null){
                    // The Google MapView is handed over before that provider's onCreate runs.
                    if(mapView1 instanceof MapController) { // 特别处理
                        ((MapController)mapView1).setMapView(googleMapView);
                    }
                    mapView1.onCreate(cntx, savedInstanceState);
                    // 与View的关联与setMapType有关。
                }
            }
        }
        MapType defaultMt = getDefaultMapType();
        mapSwitchIndex = prefs.getInt(KEY_MAP_SWITCH, 0);
        // The saved name defaults to the first registered type; for example, a saved "Gaoder" that
        // matches no registered key leaves defaultMt as Google.
        String kvMapType = prefs.getString(KEY_MAP_TYPE, defaultMt.toString());
        for(MapType e: providers.keySet()){
            if(e.toString().equals(kvMapType)){
                defaultMt = e;
                break;
            }
        }
        // mapType is still Null on a first init, so a registered type here is attached and saved.
        setMapType(defaultMt);

        // 注册传感器，获取方向角
        mSensorManager = (SensorManager)this.context.getSystemService(Context.SENSOR_SERVICE);
        // This sensor reports azimuth in degrees in values[0], which onSensorChanged reads.
        mSensor = mSensorManager.getDefaultSensor (Sensor.TYPE_ORIENTATION);
        // This object is the listener, and onDestroy unregisters it.
        mSensorManager.registerListener ( this, mSensor, SensorManager.SENSOR_DELAY_UI );
    }

    /**
     * Detaches and destroys every provider and unregisters the sensor listener. After this, calls
     * that target the active view do nothing, because the Null type has no view.
     */
    public void onDestroy() {
        // mSensorManager is null if init never ran.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        synchronized (providers) {
            for(MapType e : providers.keySet()){
                BaseMapView mapView = providers.get(e);
                if(mapView != null){
                    // Each provider is detached from the container before it is destroyed.
                    mapView.detachFromView(container);
                    mapView.onDestroy();
                }
            }
            mapType = MapType.Null; // 标识已经销毁
        }
    }
    /**
     * Sends onLowMemory to every provider; onLowMemory at the end of the class calls this.
     */
    public void hide() {
        synchronized (providers) {
            for(MapType e : providers.keySet()){
                BaseMapView mapView = providers.get(e);
                if(mapView != null){
                    mapView.onLowMemory();
                }
            }
        }
    }
    /**
     * Sends onPause to every provider, attached or not.
     */
    public void show() {
        synchronized (providers) {
            for(MapType e : providers.keySet()){
                BaseMapView mapView = providers.get(e);
                if(mapView != null){
                    mapView.onPause();
                }
            }
        }
    }

    public boolean isMapType(MapType type) {
        return type == mapType;

    }

    /**
     * Returns -1 when no provider is active, as before init or after onDestroy.
     */
    public float getZoom() {
        synchronized (providers) {
            BaseMapView mapView = providers.get(mapType);
            if(mapView != null){
                return mapView.zoom;
            }
        }
        return -1.f;
    }

    /**
     * Comes from the active provider; getLastPoint instead returns the last position passed to
     * updateLocation.
     */
    public CoordTransform.LatLng2 getCenterPoint() {
        synchronized (providers) {
            BaseMapView mapView = providers.get(mapType);
            if (mapView != null) {
                return mapView.getCurrentPoint();
            }
        }
        return new CoordTransform.LatLng2();

    }

    public MapType getDefaultMapType() {
        // Returns the first key in HashMap iteration order, which is Google with the single
        // registered provider, or Null when the map is empty.
        for(Map.Entry<MapType, BaseMapView> entry : providers.entrySet()){
            return entry.getKey();
        }
        return MapType.Null;
    }

    public CoordTransform.LatLng2 getLastPoint() {
        return center;
    }

    /**
     * Returns null when no provider is active.
     */
    public CoordTransform.LatLng2 getPointAt(int idnx) {
        synchronized (providers) {
            BaseMapView mapView = providers.get(mapType);
            if(mapView != null){
                return mapView.getPointAt(idnx);
            }
        }
        return null;
    }
    public MapType getMapType() {
        return mapType;
    }

    /**
     * Returns the active provider's layout, or null when there is none.
     */
    public FrameLayout getMapView() {
        synchronized (providers) {
            BaseMapView mapView = providers.get(mapType);
            if(mapView != null){
                return mapView.getMapView();
            }
        }
        return null;
    }

    public  int getPathPointCount() {
        synchronized (providers) {
            BaseMapView mapView = providers.get(mapType);
            if(mapView != null){
                return mapView.getPathPointCount();
            }
        }
        return 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // Each reading sets the active map's bearing; readings are dropped when no provider is
            // active.
            float azimuth = event.values[0];

            synchronized (providers) {
                BaseMapView mapView = providers.get(mapType);
                if(mapView != null){
                    mapView.setMapBearing(azimuth);
                }
            }
        }
    }

    public int getPointCount() {
        synchronized (providers) {
            BaseMapView mapView = providers.get(mapType);
            if(mapView != null){
                return mapView.getPointCount();
            }
        }
        return 0;
    }

    private SensorManager mSensorManager;

    private Sensor mSensor;

    /**
     * Accuracy changes are ignored; only the azimuth value is used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Returns an empty string when no provider is active.
     */
    public String getMapName() {

        synchronized (providers) {
            BaseMapView mapView = providers.get(mapType);
            if(mapView != null){
                return mapView.getMapName();
            }
        }
        return "";
    }

    /**
     * Returns the active provider's timeEndStamp, or 0 when there is none.
     */
    public long getTimestamp() {
        synchronized (providers) {
            BaseMapView mapView = providers.get(mapType);
            if(mapView != null){
                return mapView.timeEndStamp;
            }
        }
        return 0;
    }

    public boolean moveToCar() {
        synchronized (providers) {
            BaseMapView mapView = providers.get(mapType);
            if(mapView != null){
                return mapView.moveToCar();
            }
        }
        return false;
    }

    public void setOnMapListener(MapListener cbk) {
        // Stored so that later setMapType calls can hand it to the new active provider, so the
        // listener may be set before or after init.
        listener = cbk;
        synchronized (providers) {
            for(MapType e : providers.keySet()){
                BaseMapView mapView = providers.get(e);
                if(mapView != null){
                    mapView.mapListener = (e == mapType) ? listener : null;
                }
            }
        }

    }

    /**
     * These camera moves return the provider's result, or false when no provider is active.
     */
    public boolean moveToCurrentLocation() {
        synchronized (providers) {
            BaseMapView mapView = providers.get(mapType);
            if(mapView != null){
                return mapView.moveToCurrentLocation();
            }
        }
       return false;
    }

    public boolean moveToLastPathPoint() {
        synchronized (providers) {
            BaseMapView mapView = providers.get(mapType);
            if(mapView != null){
                return mapView.moveToLastPathPoint();
            }
        }

        return false;
    }
    public boolean moveToAircraft() {
        synchronized (providers) {
            BaseMapView mapView = providers.get(mapType);
            if(mapView != null){
                return mapView.moveToAircraft();
            }
        }

        return false;
    }

    public boolean setCameraToSpan() {
        synchronized (providers) {
            BaseMapView mapView = providers.get(mapType);
            if(mapView != null){
                return mapView.moveToSpan();
            }
        }

        return false;
    }
    /**
     * Both methods delegate: the default camera is the current location, and low memory is handled
     * by hide.
     */
    public boolean setCameraToDefault() { return moveToCurrentLocation(); }
    public void onLowMemory() { hide(); }
}
