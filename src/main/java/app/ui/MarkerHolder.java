/*
 * Pairs a fixed map position with a marker that may be set later.
 */
package app.ui;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MarkerHolder {
    public MarkerHolder(LatLng latLng) {
        this.latLng = latLng;
    }
    private final LatLng latLng;
    public Marker marker;
}
