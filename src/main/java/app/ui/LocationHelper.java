/*
 * Bundles a Context and a LocationManager with one mutable LocationSnapshot, and exposes a static
 * slot for a shared instance.
 */
package app.ui;

import android.content.Context;
import android.location.LocationManager;

public class LocationHelper {
    public static LocationHelper instance;
    public final Context context;
    public final LocationManager locationManager;
    public final LocationSnapshot state;

    public LocationHelper(Context context, LocationManager locationManager) {
        // state is final, so the snapshot object is never replaced and only its fields change.
        state = new LocationSnapshot();
        this.context = context;
        this.locationManager = locationManager;
    }

    public static class LocationSnapshot {
        public boolean available;
        public long timestamp;
    }
}
