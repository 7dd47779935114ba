/* Stand-in for the Google Maps SDK's CameraUpdate: a new target and/or zoom for the camera. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    /** A null target or a NaN zoom keeps the camera's own. */
    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition from, float minZoom, float maxZoom) {
        float z = Math.max(minZoom, Math.min(maxZoom, Float.isNaN(zoom) ? from.zoom : zoom));
        return new CameraPosition(target != null ? target : from.target, z, from.tilt, from.bearing);
    }
}
