/*
 * Shows one saved record on a map and a one-line summary of it above the map. onAfterCreate builds
 * the header text, back button, map holder and centring button. onSizeChanged sizes them from the
 * window height. onCreate hands the map view to a MapManager and reads the record path from the
 * launching Intent. It then loads the record on a worker thread and returns to the UI thread to
 * fill the summary and plot the points. The remaining lifecycle callbacks pass each event on to
 * the MapManager.
 */
package com.activity.ctrl;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.activity.ActBasic;
import com.google.android.gms.maps.MapView;
import com.velbeRel.lxMjxCarPro;
import com.almeDor.lxImg;
import com.mjx.hyper4wd.R;
import com.zenvirex.lxSetUpWds;

import java.util.Locale;

import unnamed.LxUtil;
import unnamed.MapManager;
import unnamed.ViewFactory;

public class ActRecMap extends ActBasic implements View.OnClickListener {
    private static final String logTag = "ActFlyRec";
    /**
     * Intent extra key holding the record path; when it is missing or empty, onCreate loads
     * nothing and the map stays blank.
     */
    public static final String EXTRA_RECORD_PATH = "eRecrdPathKey";

    private ViewGroup rootView = null;
    private lxImg backBtn = null;

    private FrameLayout mapLayout;
    private FrameLayout mapContainer;

    private MapView mapView;

    private lxImg mapCenterBtn;


    private TextView infoText = null;


    /**
     * Owns the MapView and all overlays; it must get every lifecycle event forwarded below.
     */
    private MapManager mapManager = MapManager.create();

    /**
     * The centring button's selected state mirrors the camera mode: selected means the camera
     * spans all drawn points, unselected means the manager's default view.
     */
    private void onSetMapCamera(final boolean fitToPoints) {
        mapCenterBtn.setSel(fitToPoints);

        if (fitToPoints) mapManager.setCameraToSpan();
        else mapManager.setCameraToDefault();
    }


    @Override
    public void onAfterCreate() {
        // Without view group 0 the method returns at once, and every later view field stays null.
        rootView = getViewGroup(0);
        if (rootView == null) return;

        rootView.setVisibility(View.VISIBLE);
        rootView.setBackgroundResource(R.mipmap.bgimg);

        // Text colour 0xfffefefe is nearly opaque white; the background is set to 0, fully
        // transparent, so the page image shows behind the header text.
        infoText = ViewFactory.createColorTextView(this, rootView, null, 0xfffefefe, 0, null);
        infoText.setBackgroundColor(0);

        backBtn = ViewFactory.createImg(this, rootView, false, R.mipmap.returnbtn_nor, R.mipmap.returnbtn_sel, this);

        mapLayout = ViewFactory.createFrameLayout(this, rootView, 0);
        // The map sits in its own container inside mapLayout, so the centring button, added to
        // mapLayout afterwards, is drawn above the map.
        mapContainer = ViewFactory.createFrameLayout(this, mapLayout, 0);

        mapView = new MapView(this);
        mapContainer.addView(mapView);

        mapCenterBtn = ViewFactory.createImg(this, mapLayout, false,
                R.mipmap.map_center_nor,
                R.mipmap.map_center_sel,
                this);


    }


    @Override
    public void onSizeChanged(float newWidth, float newHeight) {

        // Every size comes from the height. For example, height 1000 and width 2000 give topH 110,
        // btnSize 90 and clientHeight 890.
        float topH = newHeight * 0.11f;
        float btnSize = newHeight * 0.09f;
        float clientHeight = newHeight - topH;


        ViewFactory.setViewFrame(0f, 0f, topH, topH, backBtn);
        ViewFactory.setViewFrame(0f, 0f, newWidth, topH, infoText);
        ViewFactory.setViewFrame(0f, topH, newWidth, clientHeight, mapLayout);
        ViewFactory.setViewFrame(0f, 0f, newWidth, clientHeight, mapContainer);

        // Places the button one button-width in from the right and bottom edges of the map area;
        // with the numbers above it sits at x 1820, y 710.
        ViewFactory.setViewFrame(newWidth - btnSize * 2, clientHeight - btnSize * 2, btnSize, btnSize, mapCenterBtn);

        infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnSize * 0.45f);
        // The horizontal padding equals the header height, so text clears the square back button
        // at the left (topH by topH).
        infoText.setPadding((int) topH, 0, (int) topH, 0);
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        }else if (v == mapCenterBtn) {
            // Each tap flips between fitting all points and the default camera.
            onSetMapCamera(!mapCenterBtn.getSel());
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Receives mapContainer and mapView, so onAfterCreate must have created them before this
        // line; otherwise null is passed in.
        mapManager.init(this, savedInstanceState, mapContainer, mapView, getScreenHeight());

        mapManager.setOnMapListener(new MapManager.MapListener() {
            @Override
            public void onReady() {
                Handler handler = new Handler();
                // Fits the camera to the points 500 ms after the map is ready.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        onSetMapCamera(true);

                    }
                }, 500);
            }

            @Override
            public void onMapTypeChanged(MapManager.MapType maptype) {

            }

            @Override
            public void onStatus(int count) {

            }

            @Override
            public void onLocation(double lat, double lon) {

            }

            @Override
            public void onRecord(double lat, double lon, boolean state, String region) {

            }

            @Override
            public void onUpdate(double lat, double lon, float zoom, float ag) {

            }
        });

        // With follow mode off, the camera stays on the plotted record.
        mapManager.setFollowMode(false);

        String recrdPath = getIntent().getStringExtra(EXTRA_RECORD_PATH);

        if(!TextUtils.isEmpty(recrdPath)){
            // Building a Record from a path is done off the UI thread. Its results are then used
            // only inside runOnUiThread, because views and map overlays must be touched on the UI
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final lxMjxCarPro.Record record = new lxMjxCarPro.Record(recrdPath, true);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Hour 9 and minute 5 format as "09:05". Speeds are rounded to whole
                            // numbers, and distance keeps two decimals. Units come from
                            // lxSetUpWds.
                            String summary = String.format(Locale.ENGLISH,
                                    "%02d:%02d %s %s:%.0f%s, %s:%.0f%s, %s:%.2f%s",
                                    record.getHour(), record.getMinute(), record.getRegion(),
                                    getString(R.string.timeView_avgspeed),
                                    lxSetUpWds.convertSpeed(ActRecMap.this, record.getAvgSpeed()),
                                    lxSetUpWds.getSpeedUnit(),

                                    getString(R.string.timeView_maxspeed),
                                    lxSetUpWds.convertSpeed(ActRecMap.this, record.getMaxSpeed()),
                                    lxSetUpWds.getSpeedUnit(),

                                    getString(R.string.timeView_distance),
                                    lxSetUpWds.convertDistance(ActRecMap.this, record.getTotalDist()),
                                    lxSetUpWds.getDistanceUnit()
                            );
                            // When the stored average is greater than the maximum, the average
                            // figure is replaced by "--" and the other fields stay the same.
                            if (record.getAvgSpeed() > record.getMaxSpeed()) {

                                summary = String.format(Locale.ENGLISH,
                                        "%02d:%02d %s %s:--%s, %s:%.0f%s, %s:%.2f%s",
                                        record.getHour(), record.getMinute(), record.getRegion(),
                                        getString(R.string.timeView_avgspeed),
                                        lxSetUpWds.getSpeedUnit(),

                                        getString(R.string.timeView_maxspeed),
                                        lxSetUpWds.convertSpeed(ActRecMap.this, record.getMaxSpeed()),
                                        lxSetUpWds.getSpeedUnit(),

                                        getString(R.string.timeView_distance),
                                        lxSetUpWds.convertDistance(ActRecMap.this, record.getTotalDist()),
                                        lxSetUpWds.getDistanceUnit()
                                );
                            }
                            infoText.setText(summary);
                            int i = 0;
                            // Clears old overlays before drawing, so points are not drawn twice.
                            mapManager.clearOverlays();
                            // alternate the point colour between green and red
                            for (lxMjxCarPro.RecordItem recordItem : record.getReclist()) {
                                mapManager.drawPoint(recordItem.lat, recordItem.lon,i==0? 0xd800ff00:0xd8ff0000);
                            // XOR with 1 flips i between 0 and 1, so points 0, 1 and 2 get colours
                            // A, B, A.
                            i^=1;}

                            // Fits the camera to the points just drawn, as onReady also does.
                            onSetMapCamera(true);
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On start and resume, the map is called after super; on pause, stop and destroy, it is
        // called before super, so the map starts after the activity and stops before it.
        mapManager.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapManager.onResume();
    }

    @Override
    public void onStop() {
        mapManager.onStop();
        super.onStop();
    }

    @Override
    public void onPause() {
        mapManager.onPause();
        LxUtil.hideKeyboard(this);
        super.onPause();
    }


    @Override
    public void onLowMemory() {
        mapManager.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        mapManager.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the map's own state into the same Bundle that onCreate later passes to init.
        mapManager.onSaveInstanceState(outState);
    }


    /**
     * Static accessor that returns the header TextView of the given activity; it is null before
     * onAfterCreate has run.
     */
    public static TextView getInfoText(ActRecMap act){
        return act.infoText;
    }

}
