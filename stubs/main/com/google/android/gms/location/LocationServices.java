/* Stand-in for Google Play services' LocationServices. Its fused location hands on to the
 * platform LocationManager: GPS and network fixes, delivered on the main looper while the
 * client is connected. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new PlatformLocation();

    private static final class PlatformLocation implements FusedLocationProviderApi {
        private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            removeLocationUpdates(client, listener);
            LocationManager lm = manager(client);
            android.location.LocationListener l = location -> {
                // Fixes that come while the client is not connected are dropped.
                if (client.isConnected()) listener.onLocationChanged(location);
            };
            listeners.put(listener, l);
            for (String p : PROVIDERS) {
                if (lm.getProvider(p) != null) {
                    // Only the request's interval is used here; its priority and fastest interval
                    // are ignored, and a provider the LocationManager lacks is skipped.
                    lm.requestLocationUpdates(p, request.getInterval(), 0f, l, Looper.getMainLooper());
                }
            }
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener l = listeners.remove(listener);
            if (l != null) manager(client).removeUpdates(l);
        }

        @Override
        public LocationAvailability getLocationAvailability(GoogleApiClient client) {
            LocationManager lm = manager(client);
            boolean on = false;
            for (String p : PROVIDERS) on |= lm.isProviderEnabled(p);
            return new LocationAvailability(on);
        }

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            Location best = null;
            for (String p : PROVIDERS) {
                Location l = manager(client).getLastKnownLocation(p);
                // The newest platform fix by time wins, not a fused one.
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            return best;
        }
    }
}
