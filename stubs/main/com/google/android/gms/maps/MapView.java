/* Stand-in for the Google Maps SDK's MapView. Google Maps needs Play services, which do not run
 * here: this view draws no tiles, only its plain background and what was added to its map
 * (see GoogleMap), and keeps the camera across a saved state. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class MapView extends FrameLayout {
    private static final String CAMERA = "camera";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GoogleMap map;
    private double[] savedCamera;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void onCreate(Bundle savedInstanceState) {
        savedCamera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(CAMERA);
    }

    /** The map is handed over on the main looper, as the real view does once it is ready. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (map == null) {
                map = new GoogleMap(this);
                if (savedCamera != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(savedCamera[0], savedCamera[1]), (float) savedCamera[2]));
                }
            }
            callback.onMapReady(map);
        });
    }

    public void onSaveInstanceState(Bundle outState) {
        if (map != null) {
            CameraPosition c = map.getCameraPosition();
            outState.putDoubleArray(CAMERA, new double[]{c.target.latitude, c.target.longitude, c.zoom});
        }
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map != null && event.getAction() == MotionEvent.ACTION_UP) map.onTap(event.getX(), event.getY());
        return map != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map != null) map.draw(canvas, paint);
    }
}
