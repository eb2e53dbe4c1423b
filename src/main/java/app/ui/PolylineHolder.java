/*
 * Mutable holder for one map Polyline, which may be null or replaced.
 */
package app.ui;

import com.google.android.gms.maps.model.Polyline;

public class PolylineHolder {
    public Polyline poly;
}
