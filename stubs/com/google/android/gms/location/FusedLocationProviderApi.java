/* Stand-in for Google Play services' FusedLocationProviderApi: last location and updates come from the
   platform's LocationManager (GPS for high accuracy, else the network provider), on the main thread. */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Only interval reaches the platform in requestLocationUpdates; fastestInterval is ignored. Only
 * PRIORITY_HIGH_ACCURACY selects GPS, and every other priority uses the network provider, whereas
 * the real fused provider blends its sources.
 */
@SuppressLint("MissingPermission")
public class FusedLocationProviderApi {
    /** The newest last-known fix of the enabled providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    }

    /** Asking again for the same listener replaces its earlier request. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager lm = (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
        android.location.LocationListener old = client.locationUpdates.remove(listener);
        if (old != null) lm.removeUpdates(old);
        android.location.LocationListener platform = listener::onLocationChanged;
        client.locationUpdates.put(listener, platform);
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        lm.requestLocationUpdates(provider, request.interval, 0f, platform, Looper.getMainLooper());
    }
}
