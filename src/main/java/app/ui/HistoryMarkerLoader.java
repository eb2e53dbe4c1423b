/*
 * Once the map has loaded, drops a gray pin for every history entry in the activity's adapter. It
 * records each pin so markers map back to their history data, then zooms to fit all markers.
 */
package app.ui;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renrovel.mobile_terminal_4.activities.ExploitationMap_Activity;
import com.renrovel.mobile_terminal_4.model.ControllerLines;

import java.util.HashMap;

import pl.renrovel.seris_smart_gps.R;

public class HistoryMarkerLoader implements GoogleMap.OnMapLoadedCallback {

 public final ExploitationMap_Activity activity;

 public HistoryMarkerLoader(ExploitationMap_Activity activity) {
  this.activity = activity;
 }

 @Override
 public void onMapLoaded() {

  // Without history no markers are made and markersById keeps its earlier value, but
  // zoomToAllMarkers still runs.
  if (activity.line.history != null) {

   activity.markersById = new HashMap<>();

   // Every marker starts with this same placeholder address string.
   String address = activity.getString(
           R.string.addressDetermination_dotDotDot
   );

   for (ExploitationMapAdapter.HistoryEntry entry :
           activity.historyAdapter.items) {

    ControllerLines.History history =
            (ControllerLines.History) entry.tag;

    ExploitationMap_Activity.MarkerInfo markerInfo =
            activity.new MarkerInfo();

    // Anchor 0.5, 1 places the bottom centre of the pin image on the coordinate.
    markerInfo.marker =
            activity.map.addMarker(
                    new MarkerOptions()
                            .position(
                                    new LatLng(
                                            history.lat,
                                            history.lon
                                    )
                            )
                            .icon(
                                    BitmapDescriptorFactory.fromResource(R.drawable.pin_gray)
                            )
                            .anchor(0.5f, 1f)
            );

    // The long literal makes the product long, so a seconds value such as 1 becomes 1000
    // milliseconds without int overflow.
    markerInfo.marker.setTitle(
            activity.mapHelper.formatDateTime(
                    history.when * 1000L
            )
    );

    markerInfo.marker.setSnippet(
            activity.mapHelper.formatDurationFull(
                    history.howLong,
                    "",
                    activity.getString(R.string.day_shortcut),
                    activity.getString(R.string.hour_shortcut),
                    activity.getString(R.string.minute_shortcut),
                    activity.getString(R.string.second_shortcut)
            )
    );

    markerInfo.history = history;
    markerInfo.address = address;

    // The adapter entry keeps the same marker, so list rows and pins link both ways with
    // markersById.
    Marker marker = entry.marker = markerInfo.marker;

    activity.markersById.put(
            marker.getId(),
            markerInfo
    );
   }
  }

  activity.zoomToAllMarkers();
 }
}
