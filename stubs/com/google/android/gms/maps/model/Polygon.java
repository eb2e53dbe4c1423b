/* Stand-in for the Google Maps SDK's Polygon: an area kept in its GoogleMap's list; a click inside a clickable
   one goes to the map's OnPolygonClickListener. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    public final GoogleMap map;
    public final List<LatLng> points;
    public final boolean clickable, geodesic;
    public final int fillColor, strokeColor;
    public final float strokeWidth, zIndex;
    public Object tag;

    public Polygon(GoogleMap map, PolygonOptions options) {
        this.map = map;
        points = new ArrayList<>(options.points);
        clickable = options.clickable;
        geodesic = options.geodesic;
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
        zIndex = options.zIndex;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        map.polygons.remove(this);
    }
}
