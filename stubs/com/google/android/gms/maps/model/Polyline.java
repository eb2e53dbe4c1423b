/* Stand-in for the Google Maps SDK's Polyline: a line kept in its GoogleMap's list. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    public final GoogleMap map;
    public final List<LatLng> points;
    public int color;
    public final float width;
    public final boolean geodesic;

    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
        geodesic = options.geodesic;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void remove() {
        map.polylines.remove(this);
    }
}
