/*
 * NoteRecord extended with a map marker and its LatLng position.
 */
package app.ui;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapMarkerItem extends NoteRecord {

    public Marker marker;
    public LatLng position;
}
