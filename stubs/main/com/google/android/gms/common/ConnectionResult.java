/* Stand-in for Google Play services' ConnectionResult: the failure a GoogleApiClient reports.
 * The stand-in client never fails, so nothing creates one. */
package com.google.android.gms.common;

public final class ConnectionResult {
}
