/* Stand-in for the Google Maps SDK's CameraUpdate: a new target and/or zoom for the camera, or
 * bounds to fit in the map view. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    /** A null target or a NaN zoom keeps the camera's own. */
    CameraUpdate(LatLng target, float zoom) {
        this(target, zoom, null, 0);
    }

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** Bounds: the target is their Mercator centre, the zoom the largest at which they fit in the
     * view's width and height less the padding on each side (256 px round the world at zoom 0);
     * a single point gets the largest zoom, a view with no room left keeps the zoom. */
    CameraPosition apply(CameraPosition from, float minZoom, float maxZoom, int width, int height) {
        if (bounds != null) {
            double x0 = Projection.x(bounds.southwest.longitude), x1 = Projection.x(bounds.northeast.longitude);
            double y0 = Projection.y(bounds.northeast.latitude), y1 = Projection.y(bounds.southwest.latitude);
            double y = (y0 + y1) / 2, fit = Math.min((width - 2 * padding) / (x1 - x0), (height - 2 * padding) / (y1 - y0)) / 256;
            return new CameraUpdate(new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), (x0 + x1) / 2 * 360 - 180),
                    (float) (Math.log(fit) / Math.log(2))).apply(from, minZoom, maxZoom, width, height);
        }
        float z = Math.max(minZoom, Math.min(maxZoom, Float.isNaN(zoom) ? from.zoom : zoom));
        return new CameraPosition(target != null ? target : from.target, z, from.tilt, from.bearing);
    }
}
