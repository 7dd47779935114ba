/* Stand-in for Google Play services' FusedLocationProviderApi (see LocationServices). */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    /**
     * Returns nothing here; Play services returns a PendingResult.
     */
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);
    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
    LocationAvailability getLocationAvailability(GoogleApiClient client);
    Location getLastLocation(GoogleApiClient client);
}
