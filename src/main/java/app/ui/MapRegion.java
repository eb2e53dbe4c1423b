/*
 * Plain holder for a named, coloured map region, with its point lists and map polygons.
 */
package app.ui;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;

import java.util.List;

public class MapRegion {
    public List<List<LatLng>> mulitPolyList;
    public String id;
    public int color;
    public List<Polygon> multiPoly;
    public String name;


}
