/* Stand-in for the Google Maps SDK's UiSettings. The stand-in map has no buttons or gestures, so
 * the settings are only kept. */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean myLocationButton = true, compass = true, rotate = true, scroll = true, tilt = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scroll = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tilt = enabled;
    }
}
