/* Stand-in for the Google Maps SDK's Projection: Web Mercator between the map view's pixels and
 * latitude/longitude, 256 px round the world at zoom 0, camera target at the view's centre. */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Camera tilt and bearing are ignored here, and the world does not wrap, unlike Google Maps.
 */
public final class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    private double worldSize() {
        return 256 * Math.pow(2, camera.zoom);
    }

    static double x(double lon) {
        return (lon + 180) / 360;
    }

    static double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    public LatLng fromScreenLocation(Point p) {
        double x = x(camera.target.longitude) + (p.x - width / 2.0) / worldSize();
        double y = y(camera.target.latitude) + (p.y - height / 2.0) / worldSize();
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    public Point toScreenLocation(LatLng ll) {
        double w = worldSize();
        return new Point((int) Math.round((x(ll.longitude) - x(camera.target.longitude)) * w + width / 2.0),
                (int) Math.round((y(ll.latitude) - y(camera.target.latitude)) * w + height / 2.0));
    }
}
